/*
 * Runs block searches and suggestion lookups as background jobs on a supplied executor and reports
 * the results through callbacks. Each create method builds an inner task, submits it and returns
 * it so the caller can later pass it to cancel. Block tasks call the number searcher and hand the
 * list and a status code to an items callback. Query tasks call the suggestion fetcher and hand
 * only non-empty lists to a string-list callback. The loaders, the blocks holder and the bitmap
 * cache are built once in the constructor and shared by all tasks.
 */
package com.evrovan.valdatra.framework.navigation;

import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.search.BitmapCache;
import com.evrovan.valdatra.framework.search.NumberSearcher;
import com.evrovan.valdatra.framework.search.SearchItem;
import com.evrovan.valdatra.framework.search.SuggestFetcher;
import com.evrovan.valdatra.framework.search.TaskDispatcher;
import com.evrovan.valdatra.framework.location.LocationProvider;

import java.util.ArrayList;

/**
 * TaskDispatcher 用来分发调度查询任务、查询提示信息。
 */
public class NavigationService implements TaskDispatcher {
    private NumberSearcher blockLoader = null;
    private SuggestFetcher queryLoader = null;
    private NavigationBlocks blockCache = null;
    private TaskExecutor executor;
    private BitmapCache jobs;

    /**
     * Each provider configures its own component, and the executor is only stored, so tasks run
     * wherever it schedules them.
     */
    public NavigationService(LocationProvider numberLocation, LocationProvider suggestLocation,
                             LocationProvider blocksLocation, TaskExecutor executor) {
        blockLoader = new NumberSearcher(numberLocation);
        queryLoader = new SuggestFetcher(suggestLocation);
        blockCache = new NavigationBlocks(blocksLocation);
        jobs = new BitmapCache();

        this.executor = executor;
    }

    @Override
    public Runnable createTask(int type, String name, String address, String city, ItemsCallback callback, String version, double posX, double posY) {
        // Arguments bind by position: name becomes keyword, address becomes cityName, city becomes
        // district and version becomes address.
        BlockTask task = new BlockTask(type, name, address, city, callback, version, posX, posY);
        executor.submit(task);
        return task;
    }

    @Override
    public Runnable createCallbackTask(String query, String city, StringListCallback callback) {
        QueryTask task = null;
        // If building or submitting the task throws, the error is printed and null is returned,
        // which cancel accepts as a no-op.
        try {
            task = new QueryTask(query, city, callback);
            executor.submit(task);
        } catch (Exception ex) {
            ex.printStackTrace();
            task = null;
        }
        return task;
    }

    @Override
    public void cancel(Runnable task) {
        if (task != null) {
            try {
                executor.cancel(task, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public BitmapCache getCurrent() {
        // Returns the single cache made in the constructor, so all callers share one instance.
        return jobs;
    }

    private class BlockTask extends BackgroundTask {
        private TaskDispatcher.ItemsCallback listener;
        private String keyword;
        private String cityName;
        private int categoryId;
        private double latitude;
        private double longitude;
        private String address;
        private String district;

        /**
         * Stays 1 for non-empty results, while deliver sets 10 for a null list and 20 for an empty
         * one.
         */
        private int status = 1;

        @Override
        protected Object doWork() throws Exception {
            return fetchBlocks();
        }

        @Override
        protected void onCompletion(Object result, Throwable error, boolean cancelled) {
            deliver((ArrayList<SearchItem>) result, error, cancelled);
        }

        public BlockTask(int categoryId, String keyword, String cityName, String district, TaskDispatcher.ItemsCallback listener, String address, double latitude, double longitude) {
            this.categoryId = categoryId;
            this.keyword = keyword;
            this.cityName = cityName;
            this.district = district;
            this.listener = listener;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * A cancel noticed after the search finishes turns its result into null, which deliver
         * then reports as status 10.
         */
        protected ArrayList<SearchItem> fetchBlocks() throws Exception {
            ArrayList<SearchItem> items = blockLoader.searchNumbers(this.categoryId, cityName, district, address, latitude, longitude);
            if (isCancelled()) {
                return null;
            }
            return items;
        }

        protected void deliver(ArrayList<SearchItem> data, Throwable tr, boolean isCancelled) {
            try {
                // For example, an empty list bumps the empty-result counter and reports status 20
                // along with that same empty list.
                if (data == null || data.isEmpty()) {
                    // 搜索返回为空。
                    PingbackService.getInst().increamentPingBackCount("YP_SC_NULL");

                    if (data == null) {
                        status = 10;
                    } else if (data.isEmpty()) {
                        status = 20;
                    }
                }
                if (listener != null) {
                    listener.onItems(data, status, categoryId, cityName);
                }
            } finally {
                // Clearing the listener in finally means a later deliver call, even one after the
                // listener threw, reports nothing.
                listener = null;
            }
        }
    }

    private class QueryTask extends BackgroundTask {
        private String query;
        private String city;
        private StringListCallback callback;

        @Override
        protected Object doWork() throws Exception {
            return fetchNames();
        }

        @Override
        protected void onCompletion(Object result, Throwable error, boolean cancelled) {
            deliver((ArrayList<String>) result, error, cancelled);
        }

        public QueryTask(String query, String city, StringListCallback callback) {
            this.query = query;
            this.city = city;
            this.callback = callback;
        }

        protected ArrayList<String> fetchNames() throws Exception {
            ArrayList<String> items = queryLoader.searchSuggestions(query, city);
            if (isCancelled()) {
                return null;
            }
            return items;
        }

        protected void deliver(ArrayList<String> data, Throwable tr, boolean isCancelled) {
            try {
                // Cancelled, null and empty results end here silently, so the callback only ever
                // sees a non-empty list.
                if (isCancelled || data == null || data.isEmpty()) {
                    return;
                }
                if (callback != null) {
                    callback.onResult(query, data);
                }
            } finally {
                // Runs even on the early return, so the callback is released whether or not it
                // fired.
                callback = null;
            }
        }

    }

}
