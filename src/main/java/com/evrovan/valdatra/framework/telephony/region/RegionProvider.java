/*
 * Answers region queries by mobile number, area code and name from assets named
 * region/mob_region_<name>.data. Initialization loads an index file that maps codes to pairs of
 * strings. A mobile lookup picks a data file by the first three digits, caching it once read, and
 * uses the next four digits as a record number. The three bytes at that record form the code
 * looked up in the index. Area codes and names resolve through DataIndex. Names can be overridden
 * by a supplement file that a second Initializer loads on demand.
 */
package com.evrovan.valdatra.framework.telephony.region;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.LineParser;
import com.evrovan.valdatra.framework.init.AbstractInitializable;
import com.evrovan.valdatra.framework.refresh.InitCallback;
import com.evrovan.valdatra.framework.refresh.Initializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegionProvider extends AbstractInitializable implements RegionQuery {
	/**
	 * Bytes per prefix file; a file that cannot be read is not cached, so the next lookup reads it
	 * again.
	 */
	private Map<String, byte[]> dataCache = new HashMap<String, byte[]>();
	/**
	 * From the index file: first field to the pair of second and third fields; a repeated first
	 * field keeps its last line.
	 */
	private Map<String, Pair<String, String>> prefixIndex = new HashMap<String, Pair<String, String>>();
	// key -> name
	private Map<String, String> supplements;
	private DataReader dataReader = new CachedDataReader(new DefaultByteSource());
	/**
	 *  区号索引
	 */
	private DataIndex dataIndex = new DataIndex();
	/**
	 * Runs through ensureLoaded. It fills supplements from the "sup" file, key then name per line,
	 * and later lines overwrite earlier ones.
	 */
	private Initializer dataLoader = new Initializer(new InitCallback() {
		@Override
		public void onInitialize() {
			supplements = new HashMap<String, String>();
			new LineParser(2).parseStream(openDataStream("sup"), dataReader,
					new LineParser.LineCallback() {

						@Override
						public void onLines(String[] line) {
							supplements.put(line[0], line[1]);
						}

					});
		}

		@Override
		public void onClearInitedState() {
		}
		
	}, this);
	
	public RegionProvider() {
	}

	@Override
	public void onInitialize() {
		loadIndex();
	}
	
	private InputStream openDataStream(String name) {
		// "index" opens region/mob_region_index.data; a missing asset gives null rather than an
		// exception.
		String filename = String.format("%s_%s.data", "region/mob_region", name);
		try {
			return ServiceLocator.getInstance().getContext().getAssets()
					.open(filename);
		} catch (IOException e) {
			return null;
		}
	}
	
	private void loadIndex() {
		new LineParser(3).parseStream(openDataStream("index"), dataReader, new LineParser.LineCallback() {
			@Override
			public void onLines(String[] line) {
				prefixIndex.put(line[0], new Pair<String, String>(line[1], line[2]));
			}
		});
	}

	private byte[] readData(String file) {
		InputStream stream = openDataStream(file);
		return dataReader.readBytes(stream);
	}

	/**
	 * Prefix "138" reads region/mob_region_138.data once, then serves later lookups from memory.
	 */
	private byte[] getCachedData(String code) {
		byte[] data = dataCache.get(code);
		if (data == null) {
			data = readData(code);
			if (data != null) {
				dataCache.put(code, data);
			}
		}
		return data;
	}

	private String readKeyAt(byte[] data, String index) {
		// Records are three bytes wide, so index "0012" starts at byte 36. A start outside the
		// data gives null, and so does a non-numeric index.
		int pos;
		try {
			pos = Integer.parseInt(index) * 3;
		} catch (NumberFormatException e) {
			return null;
		}
		String key = null;
		if (pos >= 0 && pos < data.length) {
			try {
				key = new String(data, pos, 3, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return key;
	}

	/**
	 * Null when the prefix file is unavailable or the code read there has no index entry.
	 */
	private RegionCity lookupEntry(String file, String key) {
		byte[] data = getCachedData(file);
		if (data == null)
			return null;
		String code = readKeyAt(data, key);
		Pair<String, String> result = null;
		result = prefixIndex.get(code);
		return result == null ? null : new RegionCity(result.first, result.second);
	}

	/**
	 * When only the three-character fallback matches, the result carries that shorter code, not
	 * the input. An empty name also gives null.
	 */
	private RegionCity lookupByCode(String code) {
		String city = dataIndex.lookup(code);
		// 查不到时退回前三位
		if (city == null && code.length() > 3) {
			code = code.substring(0, 3);
			city = dataIndex.lookup(code.substring(0, 3));
		}
		return !TextUtils.isEmpty(city) ? new RegionCity(code, city) : null;
	}

	@Override
	public RegionCity lookupPhone(String phoneNum) {
		RegionCity city = null;

		// Fewer than seven characters gives null. "1381234" reads file "138", record "1234", bytes
		// 3702 to 3704. Lookups run under this object's lock and only when checkInit() returns
		// true.
		if (phoneNum == null || phoneNum.length() < 7)
			return city;
		synchronized (this) {
			if(checkInit()){
				String file = phoneNum.substring(0, 3);
				String key = phoneNum.substring(3, 7);
				city = lookupEntry(file, key);
			}
		}

		return city;
	}

	/**
	 * 查固定电话
	 */
	@Override
	public RegionCity lookupAreaCode(String areaCode) {
		RegionCity city = null;

		// Shorter input returns null. At most the first four characters are looked up.
		if (areaCode == null || areaCode.length() < 3)
			return city;

		// Exactly three characters uses all three; "12345" uses "1234".
		int count = 4;
		if (areaCode.length() <= 3)
			count = 3;
		synchronized (this) {
			if(checkInit()){
				city = lookupByCode(areaCode.substring(0, count));
			}
		}
		return city;
	}

	@Override
	public void onClearInitedState() {
	}
	
	/**
	 * An InitException is printed and reported as false, so callers return null or an empty list.
	 */
	private synchronized boolean ensureLoaded() {
		try {
			dataLoader.load();
			return true;
		} catch (Initializer.InitException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 根据城市代码查询城市名
	 */
	public String queryRegionName(String prefix, boolean hasSupplement) {
		// Prefixes DataIndex rejects give null. With hasSupplement, a failed supplement load gives
		// null, and a supplement name wins over the DataIndex name.
		if (!DataIndex.isValid(prefix))
			return null;
		
		if (hasSupplement && !ensureLoaded())
			return null;

		String name = null;
		if (hasSupplement  && null != (name = getSupplement(prefix)))
			return name;
		
		return dataIndex.lookup(prefix);
	}
	
	@Override
	public String getRegionName(String prefix) {
		return queryRegionName(prefix, false);
	}
	
	private String getSupplement(String prefix) {
		return supplements != null ? supplements.get(prefix) : "";
	}
	
	/**
	 * Null becomes "", and one trailing 省 or 市 is removed, so "X市" searches as "X".
	 */
	private String stripSuffix(String text) {
		text = text == null ? "" : text;
		if (text.endsWith("省") || text.endsWith("市")) {
			return text.substring(0, text.length() - 1);
		}
		return text;
	}
	
	/**
	 * 按名称（城市或者省份）搜索，只支持前缀
	 */
	@Override
	public ArrayList<RegionCity> searchByName(String name) {
		// Each DataIndex name, or its supplement when present, is tested for the input as a
		// prefix; the remainder becomes the result name. Input "AB" against "ABCD" yields "CD",
		// against "AB" yields "AB". Empty input or a failed supplement load gives an empty list.
		ArrayList<RegionCity> items = new ArrayList<RegionCity>();
		name = stripSuffix(name);
		int inputLen = name.length();
		if (inputLen == 0)
			return items;
		if (!ensureLoaded())
			return items;
		
		for (Pair<String, String> item : dataIndex.getEntries()) {
			String prefix = item.first;
			String regionName = item.second;
			String supplement = getSupplement(prefix);
			if (null != supplement)
				regionName = supplement;
			if (regionName.startsWith(name)) {
				String subName = regionName.substring(inputLen, regionName.length());
				if (TextUtils.isEmpty(subName))
					subName = name;
				items.add(new RegionCity(prefix, subName));
			}
		}
		return items;
	}
	
	@Override
	public String[] getProvinceNames() {
		return dataIndex.getNames();
	}
	
}
