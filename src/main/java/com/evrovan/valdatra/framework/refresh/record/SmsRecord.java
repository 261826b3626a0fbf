/*
 * Value holder for a keyed record with an amount string, a date and extra text.
 */
package com.evrovan.valdatra.framework.refresh.record;

import android.text.TextUtils;

import java.util.Date;

public class SmsRecord {
	private String key;
    private String amount;
    private Date date;
    private String data;
    private String extra;
    
    /**
     * A key-only record has a null amount, a Date of 0 milliseconds and an empty extra.
     */
    public SmsRecord(String key){
    	this(key,null,new Date(0));
    }
    
    public SmsRecord(String key,String amount,Date date){
    	this(key,amount,date,"");
    }
    
    public SmsRecord(String key,String amount,Date date,String extra){
    	this.key = key;
    	this.amount = amount;
    	this.date = date;
    	this.extra = extra;
    }

	public String getKey() {
		return key;
	}

	public String getAmount() {
		return amount;
	}
	
	public Date getDate() {
		return date;
	}
	
	/**
	 * Trims, removes every dot and parses as a long, so "12.50" gives 1250 and "1.2.3" gives 123;
	 * an empty or unparsable amount gives 0.
	 */
	public long amountValue(){
		if(!TextUtils.isEmpty(amount)){
			try{
				return Long.parseLong(amount.trim().replace(".", ""));
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return 0l;
	}

	public void setData(String data){
		this.data = data;
	}
	
	public String getExtra() {
		return extra;
	}

	@Override
	public String toString() {
		return String.format("%s[%s--%s--%s]", key,amount,date.toLocaleString(),extra);
	}
    
}
