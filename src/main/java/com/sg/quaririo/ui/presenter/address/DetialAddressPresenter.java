/*
 * Shows address tips for a keyword within the current city, fetched with AddressTipsRequest and
 * cached per city plus keyword. Results come back through a ResultCallback into the given adapter.
 * Responses that arrive after a newer search has started are cached but not shown. Picking a city
 * item changes the city used by later searches and lookups.
 */
package com.sg.quaririo.ui.presenter.address;

import android.net.Uri;

import com.callback.ResultCallback;
import com.sg.quaririo.model.CityItem;
import com.sg.quaririo.net.AddressTipsRequest;
import com.sg.quaririo.ui.fragment.PhoneAddressEditFragment;
import com.evrovan.adapter.ListAdapter;
import com.lormetec.apt.service.http.CallbackThreadMode;
import com.lormetec.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DetialAddressPresenter implements IAddressPresenter {
    private String mCity;
    /**
     * LinkedHashMap keeps insertion order, so the first key is the oldest entry; the constructor
     * argument is only an initial capacity, and the size bound is enforced by addCache.
     */
    private Map<String, List> mCacheMap = new LinkedHashMap<>(MAX_CACHE_SIZE);
    private static final int MAX_CACHE_SIZE = 20;
    private String mLastSearchKey;

    public void setCity(String city) {
        mCity = city;
    }

    /**
     * The first key in insertion order is removed before adding, so the map never grows past
     * MAX_CACHE_SIZE entries.
     */
    private void addCache(String key, List list) {
        if (mCacheMap.size() >= MAX_CACHE_SIZE) {
            String lastKey = mCacheMap.keySet().iterator().next();
            mCacheMap.remove(lastKey);
        }
        mCacheMap.put(key, list);
    }

    private String getCacheKey(String key) {
        // With mCity "Paris" and key "rue", the cache key is "Parisrue".
        return mCity + key;
    }

    private void searchTips(final ListAdapter adapter, final String key) {
        // Nothing happens for a null adapter or context, or an empty key. mLastSearchKey records
        // the newest key so late responses can be recognised.
        if (adapter != null && adapter.getContext() != null && !StringUtils.isEmpty(key)) {
            mLastSearchKey = key;
            List cacheList = mCacheMap.get(getCacheKey(key));
            // A cache hit refreshes the list with no network request.
            if (cacheList != null) {
                adapter.clear();
                adapter.appendList(cacheList);
                adapter.notifyDataSetChanged();
            } else {
                AddressTipsRequest request = new AddressTipsRequest();
                request.setCity(mCity);
                // The keyword is URI-encoded; the city is passed as is.
                request.setKeyword(Uri.encode(key));
                request.setCallback(new ResultCallback() {
                    @Override
                    public void onSuccess(Object... objs) {
                        if (objs != null && objs[0] instanceof List && adapter != null) {
                            // Only the response for the most recent key updates the list, but
                            // every successful response is cached.
                            if (key.equals(mLastSearchKey)) {
                                adapter.clear();
                                adapter.appendList((List) objs[0]);
                                adapter.notifyDataSetChanged();
                            }
                            addCache(getCacheKey(key), (List) objs[0]);
                        }
                    }

                    @Override
                    public void onFailure(Object... objs) {
                    }
                });
                request.get(CallbackThreadMode.MAIN, adapter.getContext());
            }
        }
    }

    @Override
    public void searchInfo(final ListAdapter adapter, final String key) {
        searchTips(adapter, key);
    }

    @Override
    public void searchInfo(final ListAdapter adapter, final List list, final String key) {
        // The list argument is ignored, so both forms behave the same.
        searchTips(adapter, key);

    }

    @Override
    public void clickItem(int type, int what, Object obj) {
        // For a CityItem the city is switched before the event is posted, so later searches and
        // cache keys use the new name.
        if (what == 4101) {
            PhoneAddressEditFragment.AddressEvent event = new PhoneAddressEditFragment.AddressEvent();
            event.type = 4101;
            event.msg = obj;
            if (event.msg instanceof CityItem) {
                setCity(((CityItem) event.msg).getName());
            }

            EventBus.getDefault().post(event);
        }
    }
}
