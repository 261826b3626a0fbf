/*
 * Loads a JSON list of city groups from a raw resource into one process-wide instance and answers
 * substring searches over city names and codes. loadCities builds a flat list of CityItem objects
 * and a character index that maps each character of a name or code to the items containing it.
 * search uses that index to narrow candidates before a full substring check, and caches recent
 * multi-character results. A volatile loading flag links the two: searches during a load get an
 * empty list, so results appear only once loadCities has finished.
 */
package com.sg.quaririo.data;

import android.content.Context;
import android.os.SystemClock;

import com.sg.quaririo.R;
import com.sg.quaririo.model.CityItem;
import com.lormetec.util.Logger2;
import com.lormetec.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressDataManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile AddressDataManager instance = null;
    /**
     * Maps a character to every item whose code or name contains it; it stays the shared empty map
     * until a load parses a non-empty array.
     */
    private Map<Character, List<CityItem>> charIndex = Collections.EMPTY_MAP;
    private List<CityItem> allCities = Collections.EMPTY_LIST;
    /**
     * Insertion-ordered, so the first key is always the oldest cached query, which cacheSearch
     * evicts.
     */
    private LinkedHashMap<String, List<CityItem>> searchCache = new LinkedHashMap<String, List<CityItem>>();
    /**
     * Set for the whole of loadCities; a second call during a load returns at once, and search
     * answers empty meanwhile.
     */
    private volatile boolean loading = false;

    public static AddressDataManager getInstance() {
        if (instance == null) {
            synchronized (AddressDataManager.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each building an instance.
                if (instance == null) {
                    instance = new AddressDataManager();
                }
            }
        }
        return instance;
    }

    public void clear() {
        searchCache.clear();
        allCities.clear();
        searchCache.clear();
        // Dropping the instance makes the next getInstance build a fresh, empty manager.
        instance = null;
    }

    public void loadCities(Context context) {
        long startTime = SystemClock.uptimeMillis();
        if (context == null || loading) {
            return;
        }
        loading = true;
        InputStream in = null;
        String jsonString = null;
        try {
            in = context.getResources().openRawResource(R.raw.cities);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            // Bytes are decoded with the platform default charset.
            jsonString = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A failed read leaves jsonString null; the flag is cleared so a later call can retry.
        if (jsonString == null) {
            loading = false;
            return;
        }
        try {
            // Expects an array of objects, each mapping one name to an array of code strings;
            // {"X":["a","b"]} gives two items named X with codes a and b.
            JSONArray jsonArray = new JSONArray(jsonString);
            if (jsonArray != null && jsonArray.length() > 0) {
                CityItem cityItem;
                int length = jsonArray.length();
                allCities = new ArrayList<>();
                charIndex = new HashMap<>();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        Iterator iterator = jsonObject.keys();
                        // Only the first key of each object is read; any further keys are ignored.
                        String key = (String) iterator.next();
                        // Every item in the group shares one hot flag, computed once from the
                        // name.
                        boolean match = CityItem.matchesCity(key);
                        JSONArray cities = jsonObject.optJSONArray(key);
                        if (cities != null && cities.length() > 0) {
                            List<CityItem> items = new ArrayList<>(cities.length());
                            for (int j = 0; j < cities.length(); j++) {
                                String str = cities.getString(j);
                                cityItem = new CityItem();
                                cityItem.setCode(str);
                                cityItem.setName(key);
                                cityItem.setHot(match);
                                allCities.add(cityItem);
                                items.add(cityItem);
                                // Each code is indexed character by character as its item is made;
                                // the group's name is indexed once, after all its items are
                                // collected.
                                indexCity(str, cityItem);
                            }
                            indexCities(key, items);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error stops the loop, keeping whatever items and index entries were already
            // added.
            e.printStackTrace();
        }
        // The message is built only when Logger2.DEBUG is set; otherwise an empty string is
        // logged.
        Logger2.log("CityDataHandler", Logger2.DEBUG ? "END INIT : TIME = " + (SystemClock.uptimeMillis() - startTime) + ", city size = " + allCities.size() : "");
        loading = false;
    }

    /**
     * Adds the item under each character of str, creating a list on first sight; the contains
     * check keeps a repeated character, as in "aa", from adding the item twice.
     */
    private void indexCity(String str, CityItem cityItem) {
        if (!StringUtils.isEmpty(str) && cityItem != null) {
            int length = str.length();
            for (int i = 0; i < length; i++) {
                char ch = str.charAt(i);
                List<CityItem> items = charIndex.get(ch);
                if (items != null) {
                    if (!items.contains(cityItem)) {
                        items.add(cityItem);
                    }
                } else {
                    items = new ArrayList<>();
                    items.add(cityItem);
                    charIndex.put(ch, items);
                }
            }
        }
    }

    /**
     * Like indexCity but for a whole group: each character of the name maps to every item of the
     * group. A new list copies the group, so later additions under one character do not appear
     * under another.
     */
    private void indexCities(String str, List<CityItem> list) {
        if (!StringUtils.isEmpty(str) && list != null && list.size() != 0) {
            int length = str.length();
            for (int i = 0; i < length; i++) {
                char ch = str.charAt(i);
                List<CityItem> items = charIndex.get(ch);
                if (items != null) {
                    for (CityItem cityItem : list) {
                        if (!items.contains(cityItem)) {
                            items.add(cityItem);
                        }
                    }
                } else {
                    items = new ArrayList<>();
                    items.addAll(list);
                    charIndex.put(ch, items);
                }
            }
        }
    }

    public List<CityItem> search(String value) {
        if (loading) {
            return Collections.EMPTY_LIST;
        }
        Logger2.log("CityDataHandler", Logger2.DEBUG ? "searchCity value = " + value : "");

        List<CityItem> list = null;
        if (StringUtils.isEmpty(value)) {
            // Returns the internal allCities list itself, not a copy.
            list = allCities;
        } else if (value.length() == 1) {
            // A single character is answered straight from the index: the shared list, or null
            // when no name or code contains it.
            list = charIndex.get(value.charAt(0));
        } else {
            // A cache hit returns the same list object that an earlier search returned.
            list = searchCache.get(value);
            if (list == null) {
                list = new ArrayList<>();
                CityItem cityItem = null;
                // Candidates are the union of the index lists of each character in value; for "ab"
                // that is every item with an a or a b.
                for (int i = 0; i < value.length(); i++) {
                    char ch = value.charAt(i);
                    List<CityItem> value2 = charIndex.get(ch);
                    if (value2 != null) {
                        for (Iterator iterator = value2.iterator(); iterator.hasNext(); ) {
                            cityItem = (CityItem) iterator.next();
                            if (!list.contains(cityItem)) {
                                list.add(cityItem);
                            }
                        }
                    }
                }
                Logger2.log("CityDataHandler", Logger2.DEBUG ? "list.size = " + list.size() : "");
                // Only items whose name or code holds the whole value survive; for "ab" an item
                // coded "ba" was a candidate but is removed here.
                for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                    cityItem = (CityItem) iterator.next();
                    if (!cityItem.getName().contains(value)
                            && !cityItem.getCode().contains(value)) {
                        iterator.remove();
                    }
                }
                // Empty results are cached too, so a repeated miss skips the scan.
                cacheSearch(value, list);
            }
        }
        return list;
    }

    /**
     * Narrows an earlier result without the index: keeps items of orgCities whose name or code
     * contains value, or all of them when value is empty, in a new list. A null orgCities falls
     * back to search.
     */
    public List<CityItem> searchFiltered(List<CityItem> orgCities, String value) {
        if (orgCities == null) {
            return search(value);
        }
        List<CityItem> list = new ArrayList<>();
        for (CityItem cityItem : orgCities) {
            if (StringUtils.isEmpty(value) || cityItem.getName().contains(value)
                    || cityItem.getCode().contains(value)) {
                list.add(cityItem);
            }
        }
        return list;
    }


    // keeps at most a few recent results, dropping the oldest entry first
    private void cacheSearch(String key, List<CityItem> list) {
        // Eviction runs before insertion, so the cache tops out at 21 keys: at 21 one key is
        // removed, and the new one brings it back to 21.
        if (searchCache.size() > 20) {
            String item = searchCache.keySet().iterator().next();
            searchCache.remove(item);
        }
        searchCache.put(key, list);
    }
}
