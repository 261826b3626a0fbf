/*
 * Runs contact searches on a dedicated HandlerThread and turns each new query text into
 * incremental engine calls. sendQuery posts message 1. The thread's callback compares the text
 * with the previous one, rolls the engine back with searchAfterDelete for each removed character,
 * then feeds only the new characters through searchWithLabel. Results reach the listener through
 * TaskExecutor. Message 2, sent at most once by cancel, re-runs engine initialization, and quit2
 * stops the looper.
 */
package com.evrovan.valdatra.framework.bigram;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.app.util.TaskExecutor;

public class SearchDispatcher {

    private class QueryThread extends HandlerThread {

        private SearchResultListener listener;
        private SearchEngine engine;

        public QueryThread(SearchResultListener listener, SearchEngine engine) {
            super("queryContact");
            this.engine = engine;
            this.listener = listener;
        }

        private boolean initializeEngine() {
            return engine.initialize();
        }

        private void notifyResult(final SearchResult result) {
            // The check is repeated inside the task because quit2 may null the handler in between.
            // A result is dropped when another query message is already pending, so the listener
            // only gets results for the newest query.
            if (null != listener && null != SearchDispatcher.this.handler) {
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener && null != SearchDispatcher.this.handler) {
                            if (SearchDispatcher.this.handler.hasMessages(1)) {
                                return;
                            }
                            listener.onResult(result);
                        }
                    }
                });
            }
        }

        private QueryCallback callback;

        private QueryCallback createCallback() {
            if (callback == null) {
                callback = new QueryCallback();
            }
            return callback;
        }

        public Handler createHandler() {
            return new Handler(getLooper(), createCallback());
        }

        private class QueryCallback implements Handler.Callback {

            /**
             * Both queries start empty, so the first query shares no prefix and is searched in
             * full.
             */
            private String lastQuery = "";
            private String currentQuery = "";

            @Override
            public boolean handleMessage(Message msg) {
                SearchResult result = null;
                switch (msg.what) {
                    // Case 1 falls through into default, so its result is posted; any other
                    // unknown code posts null. Case 2 only reinitializes the engine and posts
                    // nothing.
                    case 1:
                        result = search((String) msg.obj);
                    default:
                        notifyResult(result);
                        break;
                    case 2:
                        if (!initializeEngine()) {
                            Log.e("contact search", "query thread init failed");
                        }
                        break;
                }
                return true;
            }

            public SearchResult search(String query) {
                SearchResult result = null;
                // If initialization fails, the plain search is used and lastQuery is left
                // unchanged.
                if (!initializeEngine()) {
                    Log.e("contact search", "query thread init failed");
                    result = engine.search(query);
                } else {
                    lastQuery = currentQuery;
                    if (query == null) {
                        currentQuery = "";
                    } else {
                        currentQuery = query;
                    }
                    result = searchCurrentQuery();
                }
                return result;
            }

            private SearchResult searchCurrentQuery() {
                SearchResult result = null;
                if (TextUtils.isEmpty(currentQuery)) {
                    // An empty query resets all workers, then falls back to the engine's plain
                    // search for the result.
                    resetEngine();
                } else {
                    result = searchIncrementally();
                }
                if (result == null) {
                    result = engine.search(currentQuery);
                }
                return result;
            }

            // Rolls back the characters of the last query past the common prefix,
            // then searches the new suffix if there is one.
            private SearchResult searchIncrementally() {
                SearchResult result = null;
                // With last "125" and current "13", the common length is 1, so two characters are
                // rolled back and "3" is searched with the label "13". When one query is a prefix
                // of the other, commonPrefixLength gives 0, so going from "12" to "123" rolls back
                // both characters and searches all of "123".
                int commonLength = commonPrefixLength(lastQuery,
                        currentQuery);
                String fragmentA = this.lastQuery.substring(commonLength);
                String fragmentB = this.currentQuery.substring(commonLength);
                int backCount = fragmentA.length();

                if (!TextUtils.isEmpty(fragmentB)) {
                    // The rollback results are discarded here because the suffix search supplies
                    // the result; forcing is used only when nothing new was typed.
                    stepBackAndSearch(backCount, false);
                    result = searchSuffix(fragmentB);
                } else {
                    result = stepBackAndSearch(backCount, true);
                }

                return result;
            }

            private SearchResult stepBackAndSearch(int rollbackSize,
                                                   boolean forceRefresh) {
                SearchResult result = null;
                if (rollbackSize != 0) {
                    // Every rollback step but the last passes false; only the final step uses
                    // forceRefresh, and its result is returned. Zero steps return null.
                    for (int i = 1; i < rollbackSize; i++) {
                        fetchAfterDelete(false);
                    }
                    result = fetchAfterDelete(forceRefresh);
                }
                return result;
            }

            private SearchResult searchSuffix(String suffix) {
                return TextUtils.isEmpty(suffix) ? null : searchFull(suffix);
            }

            private SearchResult fetchAfterDelete(boolean isEmpty) {
                return engine.searchAfterDelete(isEmpty, currentQuery);
            }

            private void resetEngine() {
                engine.reset();
            }

            private SearchResult searchFull(String query) {
                return engine.searchWithLabel(query, currentQuery);
            }
        }
    }

    private QueryThread queryThread;
    private volatile Handler handler;
    /**
     * Ensures that cancel sends message 2 at most once.
     */
    private boolean cancelled;

    public SearchDispatcher(SearchResultListener listener, SearchEngine result) {
        // The thread must start before createHandler, since getLooper returns null for a thread
        // that has not started and waits until the looper exists.
        queryThread = new QueryThread(listener, result);
        queryThread.start();
        handler = queryThread.createHandler();
    }

    public void sendQuery(String query) {
        if (null != handler) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = query;
            handler.sendMessage(msg);
        }
    }

    public void cancel() {
        if (!cancelled) {
            if (null != handler) {
                cancelled = true;
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "";
                handler.sendMessage(msg);
            }
        }
    }

    public void quit2() {
        try {
            if (null != handler) {
                Handler oldHandler = handler;
                // Pending queries are removed first so that none runs after quitting. Nulling the
                // volatile handler turns later sendQuery and cancel calls, and any pending result
                // posts, into no-ops.
                oldHandler.removeMessages(1);
                Looper looper = queryThread.getLooper();
                looper.quit();
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Index of the first differing character, or 0 if none differs.
    private static int commonPrefixLength(String lhs, String rhs) {
        int size = Math.min(lhs.length(), rhs.length());
        for (int i = 0; i < size; i++) {
            char l1 = lhs.charAt(i);
            char l2 = rhs.charAt(i);
            if (l1 != l2) {
                return i;
            }
        }
        return 0;
    }
}
