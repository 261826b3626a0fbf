/*
 * Persists analytics events in a local table so they can be sent later, oldest first. Callers
 * insert a title, a parameter map flattened to one string, and a timestamp. The drain side reads
 * the row with the smallest time, maps it back through rowMapper, and deletes it by id once sent.
 * Keys and values must not contain ' or ^, because those characters separate pairs and entries.
 */
package com.evrovan.valdatra.app.flurry;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class FlurryEventStore extends BaseDatabase {
	
	/**
	 * 将Cursor从数据库中读出东西
	 */
	private final RowMapper rowMapper = new RowMapper() {
		@Override
		public Object map(Cursor cursor) {
			FlurryEvent event = new FlurryEvent();
			event.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			event.title = cursor.getString(cursor.getColumnIndexOrThrow("flurry_title"));
			String encodedParams = cursor.getString(cursor.getColumnIndexOrThrow("flurry_params"));
			// An empty or null params column leaves params null instead of an empty map.
			if(!TextUtils.isEmpty(encodedParams)){
				event.params = decodeParams(encodedParams);
			}
			return event;
		}

	};
	
	/**
	 * IF NOT EXISTS leaves an existing table and its queued rows untouched when the store is built
	 * again.
	 */
	public FlurryEventStore(DatabaseProvider databaseProvider){
		super(databaseProvider);
		String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS flurrytable("
			+ "_id INTEGER PRIMARY KEY,"
			+ "flurry_title TEXT,"
			+ "flurry_params INTEGER,"
			+ "flurry_time INTEGER)";
		execute(SQL_TABLE_CREATE);
	}
	
	/**
	 * flurry_time is the column getOldestEvent sorts on, so it sets this event's place in the send
	 * order.
	 */
	public long insertEvent(String title, String params, long time) {
		ContentValues values = new ContentValues();
		values.put("flurry_title", title);
		values.put("flurry_params", params);
		values.put("flurry_time", time);
		return database.insert("flurrytable", "_id", values);	//返回识别的ID，如果失败则为-1
	}
	
	/**
	 * A null map is stored as a null column, which rowMapper reads back as null params.
	 */
	public long insertEvent(String title, Map<String,String> params, long time){		
		String encodedParams = null;
		if(params != null){
			encodedParams = encodeParams(params);
		}
		return insertEvent(title, encodedParams, time);
	}
	
	/**
	 * Returns null when queryFirst yields nothing, which the drain loop treats as an empty queue.
	 */
	FlurryEvent getOldestEvent(){
		 String sql = String.format("SELECT * FROM %s ORDER BY %s ASC LIMIT 1", "flurrytable", "flurry_time");
		 Object obj = queryFirst(sql, rowMapper);
		 return obj == null ? null : (FlurryEvent)obj;
 	}
	
	/**
	 * Deletes by the row id read into the event, so the event should come from getOldestEvent.
	 */
	void deleteEvent(FlurryEvent event){
		execute(String.format("DELETE FROM %s WHERE %s='%d'", "flurrytable", "_id", event.id));
	}
	
	/**
	 * Example: a map of source=home and k=v becomes source'home^k'v, in the map's iteration order;
	 * a null value writes nothing after the quote, and ^ goes only between entries.
	 */
	public static String encodeParams(Map<?, ?> params){
		StringBuffer stringBuffer = new StringBuffer();
		for (Iterator<?> iterator = params.entrySet().iterator(); iterator.hasNext();) {
			java.util.Map.Entry<?, ?> entry = (java.util.Map.Entry<?,?>)iterator.next();
			stringBuffer.append(entry.getKey().toString()).append("'").append(entry.getValue() != null ? entry.getValue().toString() : "").append(iterator.hasNext() ? "^" : "");
		}
		return stringBuffer.toString();
	}
	
	/**
	 * Reverses encodeParams; a token like k' has no second part, so k maps to null, and an empty
	 * value therefore comes back as null.
	 */
	public static Map<String,String> decodeParams(String encodedString){
		Map<String, String> result = new HashMap<String, String>();
		StringTokenizer entries = new StringTokenizer(encodedString, "^");
		for(; entries.hasMoreTokens();){
			StringTokenizer entryTokenizer = new StringTokenizer(entries.nextToken(), "'");
			result.put(entryTokenizer.nextToken(), entryTokenizer.hasMoreTokens() ? entryTokenizer.nextToken() : null);
		}
		return result;
	}
	
	public int countEvents(){
		String sql = "SELECT COUNT(_id) FROM flurrytable";
		return queryInt(sql);
	}
}
