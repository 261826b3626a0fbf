/*
 * A RecordCache that also hands out its items as a JSONArray.
 */
package com.evrovan.valdatra.framework.search;

import com.evrovan.valdatra.framework.refresh.record.RecordCache;

import org.json.JSONArray;

public interface ItemsProvider extends RecordCache {
	JSONArray getItems();
}
