/*
 * Turns caller-lookup JSON into one of four CallerInfo subclasses and can persist that JSON,
 * encoded by a CompositeCodec, into NumberInfoStore, from which parseFromRecord rebuilds an equal
 * object later. buildPair wraps parseHandle and adds a flags integer. parseHandle picks the
 * subclass from the type field, fills the shared fields, parses a nested object recursively and,
 * if asked, saves the record. For business entries it can download an avatar over HTTP into a
 * cache directory, naming the file by an MD5 of the URL, and decode it as a Drawable. Checking,
 * reading and writing those files is done under this instance's lock.
 */
package com.evrovan.valdatra.framework.telephony.callstore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.core.util.codec.Codec;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.core.util.codec.HttpCallback;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.network.CompositeCodec;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.model.BusinessCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CacheRecord;
import com.evrovan.valdatra.framework.telephony.model.CallHistoryEntry;
import com.evrovan.valdatra.framework.telephony.model.CallNameInfo;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CountCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.NamedCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.SimpleCallerInfo;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** CallerInfo parsing logics embedded here. */
public class CallerInfoParser {
	/**
	 * Resolved once when the class loads, so ServiceLocator must be ready before this class is
	 * first used; every instance shares this directory.
	 */
	private static final String picDir = FilePaths.joinPath(ServiceLocator.getInstance().getCacheDir(), "employee_pic");

	private NumberInfoStore store;
	private NumberLookup dataSource;
	/**
	 * Encodes JSON before it is stored and decodes it in parseFromRecord, so both directions must
	 * use this same codec.
	 */
	private Codec fileCache;

	public CallerInfoParser(NumberLookup dataSource, NumberInfoStore store) {
		this.fileCache = new CompositeCodec();
		this.dataSource = dataSource;
		this.store = store;
	}
	
	/**
	 * Returns null when json is null or reading status throws. Otherwise flags gets 32 for any
	 * status other than 0: status 0 gives 0, and status 5 gives 32. The CallerInfo in the pair is
	 * null for an unknown type.
	 */
	public Pair<CallerInfo, Integer> buildPair(JSONObject json, String number,
			boolean saveRecord, boolean downloadPic, boolean loadPic, boolean keepRaw, boolean containNested) {
		Pair<CallerInfo, Integer> pair = null;
		if(json != null) {
			int flags = 0;
			try {
				if (JsonUtils.getInt(json, "status", -1) != 0)
					flags |= 32;
			} catch (Exception e) {
				return pair;
			}
			
			CallerInfo callInfo = parseHandle(json, number, saveRecord, downloadPic, loadPic, keepRaw, containNested);
			pair = new Pair<CallerInfo, Integer>(callInfo, flags);
		}
		return pair;
	}
	
	/**
	 * Synchronized like loadPicDrawable and the write in downloadPic, so within one parser a check
	 * never overlaps a file being written.
	 */
	private synchronized boolean isPicCached(String url) {
		return FileUtils.isFile(getPicPath(url));
	}
	
	/**
	 * The file name is the MD5 of the URL's bytes in the default charset, so one URL always maps
	 * to one file.
	 */
	private String getPicPath(String url) {
		String filename = HashUtil.md5(url.getBytes());
		return FilePaths.joinPath(picDir, filename);
	}
	
	/**
	 * Returns null when the file is missing or cannot be decoded, because decodeFile then yields
	 * null.
	 */
	private synchronized Drawable loadPicDrawable(String url) {
		Bitmap bitmap = BitmapFactory.decodeFile(getPicPath(url));
		Drawable drawable = null;
		if (bitmap != null) {
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;
	}

	/**
	 * Does nothing when offline. The fetch runs outside the lock so a slow download does not block
	 * other picture access. A failure or an empty body writes no file, so a later call tries
	 * again.
	 */
	private void downloadPic(String url) {
		boolean connected = ServiceLocator.getInstance().get(NetworkMonitor.class).getNetworkStatus().isConnected();
		if (!connected) {
			return;
		}
		HttpClient2 httpClient = ServiceLocator.getInstance().get(HttpClient2.class);
		byte[] bytes = null;
		try {
			bytes = httpClient.getBytesWithTimeout(new URI(url), 7000, new HttpCallback());
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (this){
			if(bytes != null && bytes.length != 0) {
				FileUtils.makeDirs(picDir);
				FileUtils.writeBytes(getPicPath(url), bytes);
			} 	
		}
	}
	
	/**
	 * The type is stored as the record's count and sets the priority: type 2 gives 1 and any other
	 * type gives 2, so type 3 gives priority 2. json is already encoded when it arrives here.
	 */
	private void saveCallRecord(String number, int type, String json) {
		CacheRecord record = new CacheRecord(dataSource.lookupByNumber(number));
		record.setCount(type);
		record.setPriority(type == 2 ? 1 : 2);
		record.setSubtitle(json);
		store.saveInfo(record);
	}

	/**
	 * Types 0 to 3 select simple, named, count or business info. Any other type returns null
	 * before the shared fields are set, and nothing is saved.
	 */
	public CallerInfo parseHandle(JSONObject json, String number, boolean saveRecord, boolean downloadPic, boolean loadPic, boolean keepRaw, boolean containNested) {
		final PhoneNumberInfo handle = dataSource.lookupByNumber(number);
		CallerInfo result = null;
		
		int type = JsonUtils.getInt(json, "type", -1);
		String name = JsonUtils.getString(json, "name", "");

		String title = JsonUtils.getString(json, "title", "");
		double rating = JsonUtils.getDouble(json, "score", -1d);

		JSONObject featsJSON = JsonUtils.getJsonObject(json, "feats", (JSONObject)null);
		
		switch (type) {
		case 0:
			SimpleCallerInfo sci = new SimpleCallerInfo(handle);
			result = sci;
			sci.setName(name);
			break;
		case 1:
			NamedCallerInfo nci = new NamedCallerInfo(handle);
			nci.setName(name);
			nci.setSecondaryName(title);
			result = nci;
			break;
		case 2:
			CountCallerInfo cci = new CountCallerInfo(handle);
			cci.setMarkCount(JsonUtils.getInt(json, "count", 0));
			cci.setMarkLabel(name);
			result = cci;
			break;
		case 3:
			BusinessCallerInfo bci = new BusinessCallerInfo(handle);
			JSONObject employeeJSON = JsonUtils.getJsonObject(json, "employee", (JSONObject)null);
			if (employeeJSON != null) {
				bci.setCompany(JsonUtils.getString(employeeJSON, "company", ""));
				bci.setVoicePrint(JsonUtils.getInt(employeeJSON, "voiceprint", -1));
				bci.setSyncCompany(JsonUtils.getString(employeeJSON, "sync_company", ""));
				bci.setLogo(JsonUtils.getString(employeeJSON, "logo", ""));
				bci.setRatingDesc(JsonUtils.getString(employeeJSON, "rating_desc", ""));
				bci.setStar(JsonUtils.getInt(employeeJSON, "star", -1));
			}
			
			JSONObject vcardJSON = JsonUtils.getJsonObject(json, "vcard", (JSONObject)null);
			if (vcardJSON != null) {
				bci.setName(JsonUtils.getString(vcardJSON, "name", ""));
				bci.setTitle(JsonUtils.getString(vcardJSON, "title", ""));
				String picUrl = JsonUtils.getString(vcardJSON, "pic", "");
				if (!TextUtils.isEmpty(picUrl)) {
					// The download runs on the calling thread, and only when the picture is not
					// cached; if it fails, loadPic finds no file and the avatar is null.
					if (downloadPic && !isPicCached(picUrl)) {
						downloadPic(picUrl);
					}
					if (loadPic) {
						bci.setAvatar(loadPicDrawable(picUrl));
					}
				}
				// The URL is stored even when it is empty or when no picture was loaded.
				bci.setPicUrl(picUrl);
			}
			
			// For business entries the top-level title becomes the description, and the score is
			// narrowed from double to float, with -1 when it is absent.
			bci.setDescription(title);
			bci.setScore((float) rating);
			bci.setRating(JsonUtils.getInt(featsJSON, "rating", 0));
			result = bci;
			break;
		default:
			break;
		}

		if (result == null) {
			return null;
		}
		
		// mini is true only when feats.mini equals 1.
		result.setMini(JsonUtils.getInt(featsJSON, "mini", -1) == 1);

		result.setTimestamp(JsonUtils.getLong(json, "update_time", 0l));
		
		// The presence of name_source alone turns on contact permission, even when all of its
		// fields are empty.
		JSONObject nameSourceJSON = JsonUtils.getJsonObject(json, "name_source", (JSONObject)null);
		if (nameSourceJSON != null) {
			result.setContactAllowed(true);
			CallNameInfo nameInfo = new CallNameInfo(JsonUtils.getString(nameSourceJSON, "desc", ""), JsonUtils.getString(nameSourceJSON, "url", ""),
					JsonUtils.getString(nameSourceJSON, "location", ""), JsonUtils.getString(nameSourceJSON, "carrier", ""));
			result.setContact(nameInfo);
		}

		JSONArray operationsJSON = JsonUtils.getJsonArray(json, "operations", (JSONArray)null);
		if (operationsJSON != null) {
			List<CallHistoryEntry> entryItems = new ArrayList<CallHistoryEntry>();
			// One bad array element ends the loop but keeps the entries already parsed; an empty
			// list is stored as null.
			try {
				for (int j = 0; j < operationsJSON.length(); ++j) {
					JSONObject callHistoryItemJSON = operationsJSON.getJSONObject(j);
					String descTxt = JsonUtils.getString(callHistoryItemJSON, "desc", "");
					String iconId = JsonUtils.getString(callHistoryItemJSON, "icon_id", "");
					String iconUrl = JsonUtils.getString(callHistoryItemJSON, "icon_url", "");
					String detailId = JsonUtils.getString(callHistoryItemJSON, "detail_id", "");
					String itemName = JsonUtils.getString(callHistoryItemJSON, "name", "");
					// s_param counts as set only for the exact string "1".
					boolean hasSparams = "1".equals(JsonUtils.getString(callHistoryItemJSON, "s_param", "0"));
					String operationsType = JsonUtils.getString(callHistoryItemJSON, "type", "-1");
					String operationsPageUrl = JsonUtils.getString(callHistoryItemJSON, "page_url", "");

					CallHistoryEntry chi = new CallHistoryEntry(descTxt, detailId,
							iconId, iconUrl, itemName, operationsType,
							hasSparams, operationsPageUrl);
					entryItems.add(chi);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			result.setChildren(entryItems.size() > 0 ? entryItems : null);
		}

		if (containNested) {
			JSONObject nestedJSON = JsonUtils.getJsonObject(json, "nested", (JSONObject)null);
			if (nestedJSON != null) {
				// The nested object is parsed with saveRecord false, so only the outer JSON,
				// nested part included, is persisted; recursion goes on while each level holds
				// another nested object.
				result.setParent(parseHandle(nestedJSON, number, false, downloadPic, loadPic, keepRaw, containNested));
			}
		}
		if (keepRaw) {
			result.setRawJson(json);
		}

		if (saveRecord) {
			// The number is resolved again through dataSource in saveCallRecord, and
			// store.saveInfo then inserts or updates.
			saveCallRecord(number, type, fileCache.encodeString(json.toString()));
		}
		
		return result;
	}
	
	/**
	 * Reverses the save path and reparses with saveRecord false, so reading a cached entry never
	 * writes it back. Returns null for a null record, undecodable data, bad UTF-8 or invalid JSON.
	 */
	public CallerInfo parseFromRecord(CacheRecord record, boolean downloadPic, boolean loadPic, boolean keepRaw, boolean containNested) {
		CallerInfo result = null;
		
		if (record != null) {
			//将记录中存储的二进制信息解码并转换成json对象
			byte[] jsonBytes = fileCache.decode(record.getSubtitle());
			if (jsonBytes != null) {
				String jsonStr = null;
				try {
					jsonStr = new String(jsonBytes, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return result;
				}
				JSONObject json = null;
				try {
					json = new JSONObject(jsonStr);
				} catch (Exception e) {
					e.printStackTrace();
					return result;
				}
				// The owner's original number is passed to parseHandle, not the number string used
				// as the table key.
				result = parseHandle(json, record.getOwner().getOriginalNumber(), false, downloadPic, loadPic, keepRaw, containNested);
			}
		}
		
		return result;
	}
}
