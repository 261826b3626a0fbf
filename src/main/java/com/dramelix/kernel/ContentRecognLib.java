/*
 * Defines the integer codes for recognition types, payment and bank subtypes and holidays, plus
 * the rule-loading and recognition methods that callers use. Every Add, Push and ResetAll call has
 * an empty body, so any rules fed in are discarded. The query methods return fixed results: Init
 * returns false, GetVersion and GetPreRecogn return empty strings, the trans methods return null
 * and GetCommonRecogn returns an empty array.
 */
package com.dramelix.kernel;

import android.content.Context;

/**
 * Java face of the SgSmsKernel library. The library is not in the tree, and its rule engine is not
 * rebuilt (its rules database is not in the tree either): these methods stand in for it, keep no
 * rules and recognise nothing, so the callers' "nothing recognised" paths run.
 */
public class ContentRecognLib {
	public final static int Result_OK = 0;
	public final static int Result_Error = -1;

	public final static int RTYPE_NULL = 0;
	public final static int RTYPE_NAME = 1;
	public final static int RTYPE_TIME = 2;
	public final static int RTYPE_LOCATION = 3;
	public final static int RTYPE_NOTIFY = 4;
	public final static int RTYPE_VCODE = 5;
	public final static int RTYPE_TITLE = 6;
	public final static int RTYPE_REPLY = 7;
	public final static int RTYPE_CONTACTS = 8;
	public final static int RTYPE_ORDER = 9;
	public final static int RTYPE_DELIVERY = 10;
	public final static int RTYPE_PLANE = 11;
	public final static int RTYPE_BIRTHDAY = 12;
	public final static int RTYPE_TAXI = 13;
	public final static int RTYPE_TICKET = 14;
	public final static int RTYPE_OWE = 15;
	public final static int RTYPE_TAKEAWAY = 16;
	public final static int RTYPE_FLOW = 17;
	public final static int RTYPE_SOGOUMMS = 18;
	public final static int RTYPE_SYD = 19;
	public final static int RTYPE_ALIPAY = 20;
	public final static int RTYPE_ALILOAN = 21;
	public final static int RTYPE_MAIMAI = 22;
	//12306
	public final static int RTYPE_12306 = 100;
	public final static int RTYPE_12306_BACK = 110;
	public final static int RTYPE_12306_CHANGE = 120;
	
	public final static int RTYPE_BANK = 200;      //银行
	public final static int RTYPE_BANK_IN = 201;   //入账
	public final static int RTYPE_BANK_OUT =  202;  //出账
	public final static int RTYPE_BANK_CREDIT = 203; //信用卡还款
	//节日
	public final static int RTYPE_HOLIDAY = 600000;
	public final static int RTYPE_HOLIDAYGIF = 610000;

	//支付宝类型
	public final static int ALIPAY_GET_MONEY = 1;

	/**
	 * The ALIPAY_ numbering starts at 1, so these values equal RTYPE_NAME through RTYPE_VCODE, and
	 * a bare int does not tell which set it belongs to.
	 */
	public final static int ALIPAY_RECEIVE_MONEY = 2;  //成功收款
	public final static int ALIPAY_CREDITCARD_REMIND = 3; //信用卡还款提醒
	public final static int ALIPAY_PLEASE_PAY = 4;
	public final static int ALIPAY_PAY_FOR = 5;
	//银行类型
	public final static int BANK_TYPE_IN = 0;        //银行入账
	public final static int BANK_TYPE_OUT = 1;       //银行出账
	public final static int BANK_TYPE_UNKNOWN = 2; //类型未知

	/**
	 * HOLIDAY_NULL shares the value 0 with RTYPE_NULL and BANK_TYPE_IN.
	 */
	public final static int HOLIDAY_NULL = 0;    //不是节日
	public final static int HOLIDAY_SHIYI = 601001;//十一
	public final static int HOLIDAY_WANSHENG = 601101;//万圣节
	public final static int HOLIDAY_GUANGGUN = 601111;//光棍节
	public final static int HOLIDAY_LIDONG = 601107;  //立冬
	public final static int HOLIDAY_SHUANGJIANG = 601023;//霜降
	public final static int HOLIDAY_XIAOXUE = 601122;  //小雪
	public final static int HOLIDAY_DONGZHI = 601222;  //冬至
	public final static int HOLIDAY_DAXUE = 601207;   //大雪
	public final static int HOLIDAY_GANEN = 601127;    //感恩节
	public final static int HOLIDAY_PINGANYE = 601224; // 平安夜
	public final static int HOLIDAY_SHENGDAN = 601225; //圣诞节
	public final static int HOLIDAY_ZHONGQIU = 600908; //中秋节

	/**
	 * Since none of the Add and Push methods records anything, the order they are called in has no
	 * effect.
	 */
	public void ResetAll() { }

	public void AddBaseRecognMgr(int nType, boolean bEnable) { }

	public void AddBaseRecognRule(int nRType, String szKW, int nPri,
			String szRegular, int nMainType, int nSubType, boolean bReserved,
			int nRSubType) { }

	public void AddSubBaseRecognRule(int nSubRType, int nSubRSubType,
			String szReg, int nPri) { }

	public void AddPreRecognTypeRule(int nPreRecogType,
			String szRegular, String szKW) { }

	public void AddCommonRecogn(int nCommonType, int nItems) { }

	public void AddSubCommonRecogn(int nSubRType, int nSubRSubType,
			String szReg, int nPri, String szTitle) { }

	public void AddRecResultCreater(String strCreaterName) { }

	public void PushBaseRecognMgr() { }

	public void PushBaseRecognRule(int nID) { }

	public void PushCommonRecogn() { }

	public void PushRecResultCreater() { }

	/**
	 * Returns false for any context and path, so a caller checking the result sees initialisation
	 * fail every time.
	 */
	public boolean Init(Context context, String szDatabasePath) { return false; }

	public String GetVersion() { return ""; }

	public String GetPreRecogn(String szSender, String szBody) { return ""; }

	/**
	 * These three methods return null rather than an empty array, so iterating the result without
	 * a null check throws; GetCommonRecogn instead returns a zero-length array.
	 */
	public RecResult[] transToAllList(String src) { return null; }

	public RecResult[] transToListInBoxBySType(String strTitle,
			long tmCurrent, String strSrc) { return null; }

	public RecResult[] transToListSendBoxBySType(String strTitle,
			long tmCurrent, String strSrc) { return null; }

	public CommonRecognSubItem[] GetCommonRecogn(String strSender,
			long tm, String strContent) { return new CommonRecognSubItem[0]; }
}
