/*
 * Serializable value holder for one goods item (business code, item number, goods price and order
 * amount), each kept as a String that its setter stores and its getter returns unchanged, with no
 * parsing or validation of the amounts.
 */
package com.zenbevio.ytmall.domain;

import java.io.Serializable;

/**
 * 商品项信息
 */

public class YTProduct implements Serializable {
	private static final long serialVersionUID = 1L;
	
	//业务编码
	private String busi_code;
	public String getBusi_code() {
		return busi_code;
	}
	public void setBusi_code(String busi_code) {
		this.busi_code = busi_code;
	}
	public String getOid_goodsitem() {
		return oid_goodsitem;
	}
	public void setOid_goodsitem(String oid_goodsitem) {
		this.oid_goodsitem = oid_goodsitem;
	}
	public String getPrice_goods() {
		return price_goods;
	}
	public void setPrice_goods(String price_goods) {
		this.price_goods = price_goods;
	}
	public String getMoney_order() {
		return money_order;
	}
	public void setMoney_order(String money_order) {
		this.money_order = money_order;
	}
	//商品项编号
	private String oid_goodsitem;
	//商品价格
	private String price_goods;
	//订单金额
	private String money_order;

}
