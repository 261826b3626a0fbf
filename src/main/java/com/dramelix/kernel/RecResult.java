package com.dramelix.kernel;

/**
 * One item that the native SgSmsKernel recognizer finds in a message (ContentRecognLib returns
 * arrays of them): its kind (nRType, one of ContentRecognLib's RTYPE_ constants), the rule that
 * matched, where it stands in the text, and the parts it took out.
 */
public class RecResult {
	public int nRType;
	public int nSubType;
	public int nRuleID = -1;
	public int nPriority = -1;
	public int nBankType;
	public int nPosBeg;
	public int nPosEnd;
	public long RecTime64;
	public String RecStr = "";
	public String RecTimeStr = "";
	public String RecDateStr = "";
	public String strAttribute = "";
	public String strKey = "";
	public String strTitle = "";
	public String strNumber = "";
	public String strPhoneNumber = "";
	public String strLocation = "";
	public String strMoney = "";
	public String strTotalMoney = "";
	public String strMoneyReason = "";
	public String strOtherReason = "";
	public String strTrain = "";
	public String strPassenger = "";
	public String strEndTime = "";
	public String strBegLocation = "";
	public String strEndLocation = "";
	public String strBegAirport = "";
	public String strEndAirport = "";
	public String strPlaneCompany = "";
	public String strVCodeName = "";
}
