/*
 * Holds helpers for the express screens: mapping company names to icon resources, building a
 * display address, converting order times from UTC to local time, and storing per-company contact
 * strings in SharedPrefs. It is used through one lazily created instance. The icon map is built
 * once from two parallel resource arrays on first lookup and then kept.
 */
package com.evrovan.valdatra.app.search.express_send.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.order.ExpressContact;
import com.evrovan.valdatra.app.search.order.ExpressProduct;
import com.evrovan.valdatra.app.util.CallLabelResolver;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ExpressCompanyHelper{
	
	private static ExpressCompanyHelper instance = null;
	private Map<String, Integer> companyIcons;
		
	public synchronized static ExpressCompanyHelper getInstance(){
		if(instance == null){
			instance = new ExpressCompanyHelper();
		}
		
		return instance;
	}
	
	/**
	 * Builds the name-to-icon map on first call; entry i of express_company is paired with entry i
	 * of express_company_icon.
	 */
	public int getCompanyIconRes(String company){
		if(companyIcons == null){
			companyIcons = new HashMap<String, Integer>();
			Context context = ServiceLocator.getInstance().getContext();
			TypedArray icons = context.getResources().obtainTypedArray(R.array.express_company_icon);
			String[] companies = context.getResources().getStringArray(R.array.express_company);
			for(int i=0;i<companies.length;i++){
				// An icon slot that cannot be resolved is stored as 0.
				companyIcons.put(companies[i], icons.getResourceId(i, 0));
			}
			icons.recycle();
		}
		
		// An unknown name, or one missing from the arrays, returns 0, which the list adapter shows
		// as the default logo.
		if(companyIcons.containsKey(company)){
			return companyIcons.get(company);
		}
		
		return 0;
	}
	
	/**
	 * 处理地址，为空不处理
	 */
	public String buildFullAddress(ExpressContact contact){
		// A null contact returns null; otherwise the province is prefixed only when it differs
		// from the city.
		String region = null;
		if(contact != null){
			region = contact.city+contact.district+contact.address;
			if(!TextUtils.equals(contact.city, contact.province)){
				region = contact.province+region;
			}
		}
		
		return region;
	}
	/**
	 * 处理时间，服务器时间转本地时间
	 */
	public String formatOrderTime(String time){
	    try{
    	    // The server time is parsed as UTC and reformatted in the device zone, so 08:00 parsed
    	    // becomes 16:00 on a device at UTC+8.
    	    SimpleDateFormat f = new SimpleDateFormat(CallLabelResolver.getString(R.string.send_express_order_time_format), Locale.getDefault());
    	    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    	    Date d = f.parse(time);
    	    f = new SimpleDateFormat(CallLabelResolver.getString(R.string.send_express_order_time_show), Locale.getDefault());
    	    f.setTimeZone(TimeZone.getDefault());
    	    time = f.format(d);
	    }catch (Exception e) {
		e.printStackTrace();
	    }
	    
	    return time;
	}
	
	
	/**
	 * The key for each contact is this prefix followed by the company name.
	 */
	private final String contactPrefix = "send_express_comcontact";
	
	/**
	 * A null or empty list writes nothing; a later product with the same name overwrites an
	 * earlier one.
	 */
	public void saveContacts(List<ExpressProduct> contacts){
		if(contacts != null && contacts.size() != 0){
			for(ExpressProduct ce : contacts){
				String key = contactPrefix + ce.name;
				SharedPrefs.getInstance().putString(key, ce.contact);
			}
		}
	}
	
	/**
	 * Returns null when no contact was saved for that company.
	 */
	public String getContact(String company){
		String key = contactPrefix + company;
		return SharedPrefs.getInstance().getString(key, null);
	}
}
