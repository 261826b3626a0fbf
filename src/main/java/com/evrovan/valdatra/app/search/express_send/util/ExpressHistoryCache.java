/*
 * Keeps persistent, de-duplicated recent histories of phone numbers (4 slots) and regions (3
 * slots) in a KeyValueStore, plus the last chosen express and arbitrary string values. Each
 * history is a ring buffer: a stored cursor chooses the slot the next write goes into, so new
 * entries overwrite the oldest. The public getters and adders reload from storage first, so
 * duplicates are checked against what is actually stored. The in-memory set and list are the ones
 * returned to callers and are refilled on each load.
 */
package com.evrovan.valdatra.app.search.express_send.util;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpressHistoryCache
{	
	private static ExpressHistoryCache instance = null;
	private KeyValueStore storage;
	
	private final String historyKey1 = "history_1";
	private final String historyKey2 = "history_2";
	private final String historyKey3 = "history_3";
	private final String historyKey4 = "history_4";
	/**
	 * Stores the number ring cursor; it counts every write and is never reset.
	 */
	private final String numberHistoryFlagKey = "number_hitory_flag";
	private final String regionHistoryFlagKey = "region_hitory_flag";
	private final String lastExpressKey = "last_express";
	

	/**
	 * Private so that getInstance is the only way to create the cache.
	 */
	private ExpressHistoryCache()
	{
		storage = ServiceLocator.getInstance().getService(KeyValueStore.class);
		this.numberHistory = new HashSet<String>();
		this.regionHistory = new ArrayList<String>();
	}
	
	public synchronized static ExpressHistoryCache getInstance()
	{
		if(instance == null)
			instance = new ExpressHistoryCache();
		
		return instance;
	}
	/*
	 * 一、号码历史记录，去重，最多保存4，次序不重要。
	 * 
	 */
	private boolean numbersLoaded = false;
	Set<String> numberHistory = null;
	private String[] numberKeys = new String[]{ "history_1_number" , "history_2_number" , "history_3_number", "history_4_number"};
	private final int numberKeyCount = 4;
	
	/**
	 * Refills the set from storage; an empty string marks an unused slot.
	 */
	private void loadNumberHistory()
	{
		numberHistory.clear();
		for(int i = 0 ; i < numberKeyCount ; i++)
		{
			String item = storage.getString(numberKeys[i], "");
			
			if(!"".equals(item))
				numberHistory.add(item);
		}
		
		numbersLoaded = true;
	}
	
	private int readNumberCursor()
	{
		return storage.getInt(numberHistoryFlagKey, 0);
	}
	private void writeNumberCursor(int value)
	{
		storage.putInt(numberHistoryFlagKey, value);
	}
	/**
	 * The cursor modulo 4 picks the slot, so cursor 5 writes slot 1 and becomes 6, and the fifth
	 * distinct number replaces the first.
	 */
	private void saveNumber(String number)
	{	
		int cursor = readNumberCursor();
		int rc = cursor % numberKeyCount;
		storage.putString(numberKeys[rc], number);
		writeNumberCursor(cursor + 1);
	}
	
	/*
	 * 返回的是当前已保存的所有历史号码记录。
	 * @FIXME:返回coreObject而不是引用更安全，但开销较打。
	 */
	public Set<String> getNumberHistory()
	{
		// Returns the cache's own set, which the next load clears and refills.
		loadNumberHistory();
		return numberHistory;
	}
	
	public void addNumber(String number)
	{
		// Reloading first makes the duplicate check see stored numbers, not a stale set.
		loadNumberHistory();
		if(numberHistory.contains(number) == false)
			saveNumber(number);
	}
	
	public void clearNumberHistory()
	{
		// Only the slots are removed; the cursor keeps counting, so the next write goes to slot
		// cursor % 4, not necessarily slot 0.
		for(int i = 0 ; i < numberKeyCount ; i++)
			storage.remove(numberKeys[i]);
		numberHistory.clear();
	}
	
	/*
	 * 二、区间历史记录，去重，最多保存3，次序不重要。
	 * 
	 */
	private boolean regionsLoaded = false;
	/**
	 * A list rather than a set, so regions keep slot order while duplicates are still dropped on
	 * load.
	 */
	List<String> regionHistory = null;
	private String[] regionKeys = new String[] {"history_1_region","history_2_region","history_3_region"};
	private final int regionKeyCount = 3;
	
	private int readRegionCursor()
	{
		return storage.getInt(regionHistoryFlagKey, 0);
	}
	private void writeRegionCursor(int value)
	{
		storage.putInt(regionHistoryFlagKey, value);
	}
	private void saveRegion(String region)
	{
		int cursor = readRegionCursor();
		// Same ring scheme as numbers with 3 slots: cursor 4 writes slot 1.
		int rc = cursor % regionKeyCount;
		storage.putString(regionKeys[rc], region);
		writeRegionCursor(cursor + 1);
	}
	private void loadRegionHistory()
	{
		regionHistory.clear();
		for(int i = 0 ; i < regionKeyCount ; i++)
		{
			String item = storage.getString(regionKeys[i], "");
			// Skips empty slots and any region already read from an earlier slot.
			if("".equals(item) == false && regionHistory.contains(item) == false)
				regionHistory.add(item);
		}
		regionsLoaded = true;
	}
	
	public List<String> getRegionHistory()
	{
		loadRegionHistory();
		return regionHistory;
	}
	public void addRegion(String region)
	{
		loadRegionHistory();
		// Stored only when absent from the freshly loaded list.
		if(regionHistory.contains(region) == false)
			saveRegion(region);
	}
	public void clearRegionHistory()
	{
		for(int i = 0 ; i < regionKeyCount ; i++)
			storage.remove(regionKeys[i]);
		regionHistory.clear();
	}
	
	public void setLastExpress(String expressName){
		storage.putString(lastExpressKey, expressName);
	}
	
	public String getLastExpress(){
		// Returns null when nothing was saved.
		return storage.getString(lastExpressKey, null);
	}
	
	public void putValue(String key, String value){
	    	storage.putString(key, value);
	    }
	
	public String getValue(String key){
	    	// A missing key returns the key itself, so getValue("foo") gives "foo" when nothing is
	    	// stored under it.
	    	return storage.getString(key, key);
	    }
}
