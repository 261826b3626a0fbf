/*
 * Serializable container that pairs a set of String header fields with a list of YTProduct items.
 * Every field starts null and is set and read without conversion, and counts is a String that is
 * never compared with the size of productlist.
 */
package com.zenbevio.ytmall.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 商品
 */
public class YtGoods implements Serializable{
	private static final long serialVersionUID = 1L;
	private String counts;
	private String ret_code;
	private String ret_msg;
	private String transcode;
	private String code_prv;
	private String prv_mb;
	private String code_belong;
	private String name_belong;
	private List<YTProduct> productlist;
	
	public String getCounts() {
		return counts;
	}
	public void setCounts(String counts) {
		this.counts = counts;
	}
	public String getRet_code() {
		return ret_code;
	}
	public void setRet_code(String ret_code) {
		this.ret_code = ret_code;
	}
	public String getRet_msg() {
		return ret_msg;
	}
	public void setRet_msg(String ret_msg) {
		this.ret_msg = ret_msg;
	}
	public String getTranscode() {
		return transcode;
	}
	public void setTranscode(String transcode) {
		this.transcode = transcode;
	}
	public String getCode_prv() {
		return code_prv;
	}
	public void setCode_prv(String code_prv) {
		this.code_prv = code_prv;
	}
	public String getPrv_mb() {
		return prv_mb;
	}
	public void setPrv_mb(String prv_mb) {
		this.prv_mb = prv_mb;
	}
	public String getCode_belong() {
		return code_belong;
	}
	public void setCode_belong(String code_belong) {
		this.code_belong = code_belong;
	}
	public String getName_belong() {
		return name_belong;
	}
	public void setName_belong(String name_belong) {
		this.name_belong = name_belong;
	}
	public List<YTProduct> getProductlist() {
		return productlist;
	}
	/**
	 * The setter keeps the caller's list reference and the getter hands back that same list, so
	 * changes made through either reference show up in this object.
	 */
	public void setProductlist(List<YTProduct> productlist) {
		this.productlist = productlist;
	}
}
