/*
 * Region lookups by mobile number, area code and prefix, plus province names and name-prefix
 * search.
 */
package com.evrovan.valdatra.framework.telephony.region;

import java.util.ArrayList;

/**
 * 归属地查询接口
 */
public interface RegionQuery {
	RegionCity lookupPhone(String phoneNum);

	RegionCity lookupAreaCode(String area);

	String getRegionName(String phoneNum);

	String[] getProvinceNames();

	ArrayList<RegionCity> searchByName(String name);
}
