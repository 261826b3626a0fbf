/*
 * Holds one bank card's details as a mutable Serializable bean. It covers the card number and its
 * short form, type, issuing bank, owner, bound phone, backup flag, amount, agreement number,
 * credit-card validity and CVV, SMS code, ID card and payment password. Every field is a String
 * except id and is_backup. Each field has a plain getter and setter with no validation or
 * conversion.
 */
package com.zenbevio.secure.custom.domain;

import java.io.Serializable;

/**
 * No field is transient, so Java serialization writes every field, including the card number, CVV
 * and password.
 */
public class BankCard implements Serializable {

	/**
	 * Kept at 1L so serialized instances stay readable after fields are added or removed; unknown
	 * fields are skipped and absent ones take default values.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String card_no;
	private String card_no_short;
	private String card_type;
	private String bank_code;
	private String bank_name;
	private String user_id;
	private String bind_phone;
	/**
	 * A primitive boolean, so it reads false until set; its getter is named isIs_backup by the
	 * bean rule for boolean properties.
	 */
	private boolean is_backup;
	/**
	 * The amount is kept as text exactly as set; nothing here parses or rounds it.
	 */
	private String pay_money;
	private String agreementno;
	/** 信用卡属性 */
	private String credit_valid;
	private String credit_cv2_code;
	private String sms_code;
	/** 用户身份证信息 */
	private String id_card;
	/** 交易密码 */
	private String pay_passwd;

	public String getSms_code() {
		return sms_code;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getCard_no_short() {
		return card_no_short;
	}

	public void setCard_no_short(String card_no_short) {
		this.card_no_short = card_no_short;
	}

	public String getBank_code() {
		return bank_code;
	}

	public void setBank_code(String bank_code) {
		this.bank_code = bank_code;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getCard_type() {
		return card_type;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getBind_phone() {
		return bind_phone;
	}

	public void setBind_phone(String bind_phone) {
		this.bind_phone = bind_phone;
	}

	public String getPay_money() {
		return pay_money;
	}

	public void setPay_money(String pay_money) {
		this.pay_money = pay_money;
	}

	public String getAgreementno() {
		return agreementno;
	}

	public void setAgreementno(String agreementno) {
		this.agreementno = agreementno;
	}

	public boolean isIs_backup() {
		return is_backup;
	}

	public void setIs_backup(boolean is_backup) {
		this.is_backup = is_backup;
	}

	public String getCredit_valid() {
		return credit_valid;
	}

	public void setCredit_valid(String credit_valid) {
		this.credit_valid = credit_valid;
	}

	public String getCredit_cv2_code() {
		return credit_cv2_code;
	}

	public void setCredit_cv2_code(String credit_cv2_code) {
		this.credit_cv2_code = credit_cv2_code;
	}

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public String getPay_passwd() {
		return pay_passwd;
	}

	public void setPay_passwd(String pay_passwd) {
		this.pay_passwd = pay_passwd;
	}

}
