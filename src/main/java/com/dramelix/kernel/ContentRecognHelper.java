/*
 * Wraps a text recognition library in one shared instance that loads its rule tables once, and
 * turns the library's raw result arrays into typed records for message text. A typed lookup builds
 * a comma-joined list of result-type codes: the box's name or title code plus the target code. It
 * fetches results through GetListWithSTypeByBoxIndex from the inbox or send-box entry point. It
 * then hands the array to a FromList method that selects results by nRType and copies their
 * fields. Several of these attach a sender name from GetNameRecFromList, and the train methods
 * further split ticket text into seat and passenger arrays, while the Add and Push methods forward
 * rule data to the library.
 */
package com.dramelix.kernel;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.dramelix.SmsHelper;

import java.io.Serializable;

public class ContentRecognHelper {
	/**
	 * False until the constructor's last step; since the only instance comes from that
	 * constructor, the bInit checks below matter only for calls made while it is still running.
	 */
	private boolean bInit = false;
	/**
	 * The one library object that every recognition and rule call goes through; the constructor
	 * initialises it with the database path before any rule table is loaded.
	 */
	private ContentRecognLib mLib = new ContentRecognLib();
	
	/**
	 * Box index passed as nBoxType: 0 selects the library's inbox call and the name result (type
	 * 1), 1 selects the send-box call and the title result (type 6); any other value yields no
	 * results.
	 */
	public static final int INBOX = 0;
	public static final int SENDBOX = 1;
	
	//子类型
	public static final int COM_SUB_TYPE_TITLE 			= 0x00000001;	//查找标题
	/**
	 * Like the title flag above, each sub-type value is a distinct single bit (1, 2, 4 up to
	 * 0x80), so several can be OR-ed into one mask.
	 */
	public static final int COM_SUB_TYPE_IMPORTANT 		= 0x00000002;	//查找重点数字
	public static final int COM_SUB_TYPE_NET 			= 0x00000004;   //查找网址
	public static final int COM_SUB_TYPE_TEL 			= 0x00000008;   //查找电话号码
	public static final int COM_SUB_TYPE_FONT_NORMAL 	= 0x00000010;	//查找普通文本
	public static final int COM_SUB_TYPE_FONT_IMPORTANT = 0x00000020;   //查找重点文本
	public static final int COM_SUB_TYPE_NORMAL 		= 0x00000040;   //查找其他文本
	public static final int COM_SUB_TYPE_OPENAPP 		= 0x00000080;   //查找可启动应用

	/**
	 * Result-type codes as strings for the library's type filter; callers join several with S_ADD,
	 * e.g. name code "1" plus bank code "200" gives "1,200". The train entry already lists three
	 * codes, and each code matches the nRType the FromList methods test, such as 5 for
	 * verification codes and 13 for taxis.
	 */
	public static final String S_TrainRecogn		= "100,110,120";					// 火车票查询
	public static final String S_FlowRecogn = "17";									// 流量查询
	public static final String S_TimeRecogn		= "2";						// 时间识别
	public static final String S_ContactsRecogn	= "8";						// 联系人识别
	public static final String S_NameRecogn		= "1";						// 名字识别
	public static final String S_VCodeRecogn		= "5";						// 验证码识别
	public static final String S_TitleRecogn		= "6";						// 标题识别
	public static final String S_ReplyRecogn		= "7";						// 回复
	public static final String S_NotifyRecogn		= "4";						// 通知
	public static final String S_LocateRecogn		= "3";						// 定位
	public static final String S_HolidayRecogn	= "600000";					// 节假日
	public static final String S_OrderRecogn		= "9";						// 联系人特殊定制
	public static final String S_DeliveryRecogn	= "10";						// 快递识别
	public static final String S_BankRecogn		= "200";					// 银行识别
	public static final String S_PlaneRecogn		= "11";						// 飞机票识别
	public static final String S_BirthDayRecogn	= "12";						// 生日提醒
	public static final String S_TaxiRecogn		= "13";						// "专车"识别
	public static final String S_TicketRecogn		= "14";						// 车票识别
	public static final String S_OweRecogn			= "15";						// 欠费识别
	public static final String S_TakeAwayRecogn	= "16";						// 外卖识别
	public static final String S_SogouMMSRecogn	= "18";						// 搜狗彩信
	public static final String S_SYDRecogn	= "19";							// 商业大厅
	public static final String S_AlipayRecogn	= "20";						// 支付宝
	public static final String S_AliLoanRecogn	= "21";						// 借呗
	
	public static final String S_ADD = ",";
	
	//节假日类型定义
	public static final int HOLIDAY_ERROR 		= 0;   	//识别错误
	/**
	 * Values GetHolidyRecFromList can return, taken from a type-600000 result's nSubType;
	 * HOLIDAY_ERROR (0) means no holiday result was found.
	 */
	public static final int HOLIDAY_GANEN 		= 601127; //感恩节 
	public static final int HOLIDAY_CHUNJIE		= 600219; //春节									
	public static final int HOLIDAY_CHUXI 		= 600218; //除夕									
	public static final int HOLIDAY_CHUXIHOU 	= 600220; //除夕后  
	public static final int HOLIDAY_PINGANYE 	= 601224; //平安夜
	public static final int HOLIDAY_SHUANGJIANG = 601023; //霜降
	public static final int HOLIDAY_DONGZHI 	= 601222; //冬至 
	public static final int HOLIDAY_WANSHENG 	= 601101; //万圣节 
	public static final int HOLIDAY_LIDONG 		= 601107; //立冬
	public static final int HOLIDAY_XIAOXUE 	= 601122; //小雪
	public static final int HOLIDAY_DAXUE 		= 601207; //大雪
	public static final int HOLIDAY_SHENGDAN 	= 601225; //圣诞节      
	public static final int HOLIDAY_SHIYI 		= 601001; //十一
	public static final int HOLIDAY_ZHONGQIU 	= 600908; //中秋动画 
	public static final int HOLIDAY_CHUNJIEGIF 	= 600320; //春节gif
	public static final int HOLIDAY_GUANGGUN 	= 601111; //光棍节

	/**
	 * Placeholder GetBankRecognFromList puts into fields the library left empty, and into the time
	 * text when the result's time value is 0.
	 */
	public static final String STR_BANK_NULL = "--";
	
	/**
	 * Train ticket record built by GetTrainRecognFromList(Ex): strTrain holds the text before 次,
	 * seats the expanded seat entries and strSeat their short summary, passengers the split names
	 * and strTitle their summary; it is returned only once seats and passengers are both set.
	 */
	public static class TrainRecogn  implements Serializable 
	{
		private static final long serialVersionUID = 1477835842091707099L;
		public int nRuleID = -1;
		public int nPriority = -1;
		public long RecTime64 = 0;
		public String RecTimeStr = "";
		public String RecDateStr = "";
		public String strName = "";
		public String strTrain = "";
		public String strNumber = "";
		public String strTitle = "";
		public String strLocation = "";
		public String strSeat = "";  
		public String[] passengers= null;
		public String[] seats= null;
	}
	
	/**
	 * Same fields as TrainRecogn, filled from a type-120 result by GetTrainChangeRecognFromList
	 * through its own copies of the train parsers.
	 */
	public static class TrainChangeRecogn  implements Serializable 
	{
		private static final long serialVersionUID = 4047976081446584459L;
		public int nRuleID = -1;
		public int nPriority = -1;
		public long RecTime64 = 0;
		public String RecTimeStr = "";
		public String RecDateStr = "";
		public String strName = "";
		public String strTrain = "";
		public String strNumber = "";
		public String strTitle = "";
		public String strLocation = "";
		public String strSeat = "";  
		public String[] passengers= null;
		public String[] seats= null;
	}
	
	/**
	 * One type-7 result; nPosBeg and nPosEnd are copied unchanged from the library result.
	 */
	public static class ReplyRecogn  implements Serializable 
	{
		private static final long serialVersionUID = 4328482622819763132L;
		public int nRuleID = -1;
		public int nPriority = -1;
		public String RecStr = "";
		public String strNumber = "";
		public int nPosBeg = 0;
		public int nPosEnd = 0;
		
	}
	
	/**
	 * Type-110 record; strSeat takes the result's strNumber, while strNumber is cut from
	 * strPhoneNumber as described in GetTrainBackRecognFromList.
	 */
	public static class TrainBackRecogn  
	{
		public int nRuleID = -1;
		public int nPriority = -1;
		public String RecDateStr = "";
		public String strTrain = "";
		public String strNumber = "";
		public String strSeat = "";  
	}
	
	public static class PlaneRecogn implements Serializable 
	{
		private static final long serialVersionUID = 5857279692717428611L;
		public int nRuleID = -1;
		public int nPriority = -1;
		public String strPlaneCompany = "";
		public String strBegLocation = "";
		public String strEndLocation = "";
		public String strBegTime = "";
		public String strEndTime = "";
		public String strBegAirport = "";
		public String strEndAirport = "";
		public String strNumber = "";
		public String RecDateStr = "";
		public String strPassenger = "";
		public long RecTime64 = 0;
		public String[] passengers = null;
	}
	
	public static class TaxiRecogn  
	{
		public int nRuleID = -1;
		public int nPriority = -1;
		public String strTitle = "";
		public String strNumber = "";
		public String strPhoneNumber = "";
		public String strBody = "";
	}
	
	/**
	 * Bank record whose strMoney carries a sign prefix chosen by the bank type; missing values are
	 * shown as STR_BANK_NULL.
	 */
	public static class BankRecogn implements Serializable  
	{
		private static final long serialVersionUID = 3143014784382830513L;
		public int nRuleID = -1;
		public int nPriority = -1;
		public long RecTime64 = 0;
		public String strName = "";
		public String strNumber = "";
		public String strMoney = "";
		public String strTotalMoney = "";
		public String strMoneyReason = "";
		public String strTimeStr = "";
	}

	public static class SYDRecogn implements Serializable  
	{
		private static final long serialVersionUID = -8813712422710219011L;
		public int nRuleID = -1;
		public int nPriority = -1;
		public long RecTime64 = 0;
		public String strNumber = "";
		public String strMoney = "";
		public String strMoneyReason = "";
		public String strTimeStr = "";
	}
	
	public static class SogouMMSRecogn  
	{
		public int nRuleID = -1;
		public int nPriority = -1;
		public String strLink = "";
		public String strNumber = "";
	}
	
	public static class VCodeRecogn  
	{
		public int nRuleID = -1;
		public int nPriority = -1;
		public String strName = "";
		public String strType = "";
		public String strVCode = "";
		public String strOriVCode = "";	
	}
	
	/**
	 * One type-610000 result with its matched text, sub-type and position range.
	 */
	public static class HolidayEggRecogn  
	{
		public int nRuleID = -1;
		public int nPriority = -1;
		public String RecStr = "";
		public int nSubType = 0;
		public int nPosBeg = 0;
		public int nPosEnd = 0;
	}
	
	public static class OweRecogn implements Serializable 
	{
		private static final long serialVersionUID = -5093528065276758196L;
		public int nRuleID = -1;
		public int nPriority = -1; 
		public String strMoney = "";
	};
	
	public static class NameRecogn  
	{
		public int nRuleID = -1;
		public int nPriority = -1;
		public String strName = "";
		public String strTitle = "";
	}
	
	/**
	 * Process-wide instance, created on the first getInstance call while the class lock is held.
	 */
	private static ContentRecognHelper s_lpthis = null;
	/**
	 * Both version fields are set only when the instance is first created; the getters at the end
	 * treat an empty name or a non-positive code as meaning the instance does not exist yet.
	 */
	private static String sInUseAnalyseDbVerName = ""; //当前正在使用的智能识别db版本号
	private static long sInUseAnalyseDbVerCode = 0; //当前正在使用的智能识别db版本号
	/**
	 * Uses the context held by ServiceLocator; the instance is built only once, so a later call
	 * with another context still returns the first instance.
	 */
	public static synchronized  ContentRecognHelper getInstance()
	{
		return getInstance(ServiceLocator.getInstance().getContext());
	}
	
	public static synchronized  ContentRecognHelper getInstance(Context context)  
	{
		if(s_lpthis == null)
		{
			// Construction loads every rule table, so the first caller does all the loading while
			// holding the class lock; the version values are stored right after.
			s_lpthis = new ContentRecognHelper(context, SmsHelper.getDbPath());
			sInUseAnalyseDbVerName = "20151104";
			sInUseAnalyseDbVerCode = 1446621517081L;
		}
		return s_lpthis;
	}
	
	private ContentRecognHelper(Context context, String strDBPath) 
	{
		// The library is initialised with the database path before ResetDB loads rules into it;
		// bInit is set last, so calls reached earlier see an uninitialised helper.
		mLib.Init(context, strDBPath);
		ResetDB(context, strDBPath, this);
		bInit = true;
	}
	
	/**
	 * Calls ResetAll on the library, then loads the main, common and pre-recognition tables
	 * through ADBHelper in that order. The helper passed as recog is handed to ADBHelper; the
	 * constructor passes this instance.
	 */
	public void ResetDB(Context c, String strDBPath, ContentRecognHelper recog)
	{
		ADBHelper ab = new ADBHelper(c, strDBPath, recog, null, 1);
		ResetAll();
		
		ab.LoadMainTable16Ex();
		ab.LoadCommonRecogn16Ex();
		ab.LoadPrecognTable16Ex();
	}
	
	/**
	 * Library version text, or null while bInit is still false.
	 */
	public String GetVesion()
	{
		if(bInit)
			return mLib.GetVersion();
		
		return null;
	}
	
	/**
	 * Runs the library's unfiltered recognition and returns how many results it produced; a null
	 * result array counts as 0.
	 */
	public int GetRecognCount(String strContent)
	{		
		RecResult[] res = mLib.transToAllList(strContent);
		if(res == null)
		{
			return 0;
		}
		else
		{
			return res.length;			
		}
	}
	
	/**
	 * Formats every result with CFormatHelper; null when the library returns no array.
	 */
	public String GetRecognOutPut(String strContent) {
		RecResult[] res = mLib.transToAllList(strContent);
		if (res != null) {
			return CFormatHelper.Format(res);
		}

		return null;
	}
	
	/**
	 * Requests only the box's code (title "6" for the send box, name "1" otherwise) and picks the
	 * match with GetNameRecFromList. Any box value other than 1 requests "1", but
	 * GetNameRecFromList returns null for values other than 0 and 1.
	 */
	public NameRecogn GetNameRecogn(String strContent, int nBoxType)
	{
		String strTypes = "";
		if(nBoxType==ContentRecognHelper.SENDBOX)
		{
			strTypes = ContentRecognHelper.S_TitleRecogn;
		}
		else
		{
			strTypes = ContentRecognHelper.S_NameRecogn;
		} 
		RecResult[] r = GetListWithSTypeByBoxIndex(strContent, 0, nBoxType, strTypes);
		return GetNameRecFromList(r, nBoxType);
	}
	
	/**
	 * Requests the box's name or title code together with "5", so one library call yields both the
	 * sender name and the code. The first type-5 result is returned, or null if there is none.
	 */
	public VCodeRecogn GetVCodeRecogn(String strContent, int nBoxType)
	{
		String strTypes = "";
		if(nBoxType==ContentRecognHelper.SENDBOX)
		{
			strTypes = ContentRecognHelper.S_TitleRecogn;
		}
		else
		{
			strTypes = ContentRecognHelper.S_NameRecogn;
		}
		strTypes = strTypes + S_ADD + ContentRecognHelper.S_VCodeRecogn;
		RecResult[] r = GetListWithSTypeByBoxIndex(strContent, 0, nBoxType, strTypes);
		NameRecogn nr = GetNameRecFromList(r, nBoxType);
		
		if(r!=null && r.length>0)
		{
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==5)
				{
					VCodeRecogn ret = new ContentRecognHelper.VCodeRecogn();
					ret.nPriority = rr.nPriority;
					ret.nRuleID = rr.nRuleID;
					ret.strType = rr.strVCodeName;
					ret.strOriVCode = rr.strNumber;
					int length = ret.strOriVCode.length();
					String code = ret.strOriVCode;
					// 6到8位的验证码中间加空格分组显示
					switch (length) {
					// Worked cases: "123456" becomes "123 456", "1234567" becomes "123 4567",
					// "12345678" becomes "1234 5678"; other lengths are kept as they are.
					case 6:
						ret.strVCode = code.substring(0, 3);
						ret.strVCode += " ";
						ret.strVCode += code.substring(3, 6);
						break;
					case 7:
						ret.strVCode = code.substring(0, 3);
						ret.strVCode += " ";
						ret.strVCode += code.substring(3, 7);
						break;
					case 8:
						ret.strVCode = code.substring(0, 4);
						ret.strVCode += " ";
						ret.strVCode += code.substring(4, 8);
						break;
					default:
						ret.strVCode = ret.strOriVCode;
						break;
					}
					
					// The sender name is attached only when a name or title result came back in
					// the same list.
					if(nr!=null)
					{
						ret.strName = nr.strName;
					}
					return ret;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Collects every type-610000 result in list order. The first pass counts matches so the array
	 * is sized exactly; the result is null for a null or empty input but an empty array when
	 * nothing matches, and nBoxType is not used.
	 */
	public HolidayEggRecogn[] GetHolidayRecognFromList(RecResult[] r, int nBoxType)
	{
		HolidayEggRecogn[] ret = null;
		if(r!=null && r.length>0)
		{
			int nCount = 0;
			for(int i=0; i<r.length; i++)
			{
				if(r[i].nRType==610000)
				{
					nCount++;
				}
			}
			ret = new HolidayEggRecogn[nCount];
			int nWriteIndex = 0;
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==610000)
				{
					HolidayEggRecogn nr = new HolidayEggRecogn();
					nr.nPriority = rr.nPriority;
					nr.nRuleID = rr.nRuleID;
					nr.RecStr = rr.RecStr;
					nr.nPosBeg = rr.nPosBeg;
					nr.nPosEnd = rr.nPosEnd;
					nr.RecStr = rr.RecStr;
					nr.nSubType = rr.nSubType;
					ret[nWriteIndex] = nr;
					nWriteIndex++;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * The loop does not stop at a match, so when several type-18 results exist the last one is
	 * returned; strLink takes the result's strKey.
	 */
	public SogouMMSRecogn GetSogouMMSRecognFromList(RecResult[] r, int nBoxType)
	{
		SogouMMSRecogn ret = null;
		if(r!=null && r.length>0)
		{
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==18)
				{
					ret = new SogouMMSRecogn();
					ret.nPriority = rr.nPriority;
					ret.nRuleID = rr.nRuleID;
					ret.strLink = rr.strKey;
					ret.strNumber = rr.strNumber;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Same last-match rule as above for type 15; the owed amount is the matched text RecStr.
	 */
	public OweRecogn GetOweRecognFromList(RecResult[] r, int nBoxType)
	{
		OweRecogn ret = null;
		if(r!=null && r.length>0)
		{
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==15)
				{
					ret = new OweRecogn();
					ret.nPriority = rr.nPriority;
					ret.nRuleID = rr.nRuleID;
					ret.strMoney = rr.RecStr;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Two-pass copy of all type-7 results, with the same null versus empty-array behaviour as
	 * GetHolidayRecognFromList.
	 */
	public ReplyRecogn[] GetReplyRecognFromList(RecResult[] r, int nBoxType)
	{
		ReplyRecogn[] ret = null;
		if(r!=null && r.length>0)
		{
			int nCount = 0;
			for(int i=0; i<r.length; i++)
			{
				if(r[i].nRType==7)
				{
					nCount++;
				}
			}
			ret = new ReplyRecogn[nCount];
			int nWriteIndex = 0;
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==7)
				{
					ReplyRecogn nr = new ReplyRecogn();
					nr.nPriority = rr.nPriority;
					nr.nRuleID = rr.nRuleID;
					nr.strNumber = rr.strNumber;
					nr.nPosBeg = rr.nPosBeg;
					nr.nPosEnd = rr.nPosEnd;
					nr.RecStr = rr.RecStr;
					ret[nWriteIndex] = nr;
					nWriteIndex++;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Passes the message time through and requests only the taxi code "13", so no name result is
	 * in the list.
	 */
	public TaxiRecogn GetTaxiRecogn(String strContent, long nSMSTime, int nBoxType) {
		RecResult[] r = GetListWithSTypeByBoxIndex(strContent, nSMSTime, nBoxType, S_TaxiRecogn);
		return GetTaxiRecognFromList(r, nBoxType);
	}
	
	/**
	 * Returns the first type-13 result, unlike the last-match methods above; strTitle takes the
	 * matched text.
	 */
	public TaxiRecogn GetTaxiRecognFromList(RecResult[] r, int nBoxType)
	{
		if(r!=null && r.length>0)
		{
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==13)
				{
					TaxiRecogn ret = new TaxiRecogn();
					ret.nPriority = rr.nPriority;
					ret.nRuleID = rr.nRuleID;
					ret.strTitle = rr.RecStr;
					ret.strNumber = rr.strNumber;
					ret.strPhoneNumber = rr.strPhoneNumber;
					
					return ret;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * True when any type-12 result is present; false for a null, empty or non-matching list.
	 */
	public boolean GetBirthDayRecogn(String strContent, long nSMSTime, int nBoxType) {
		RecResult[] r = GetListWithSTypeByBoxIndex(strContent, nSMSTime, nBoxType, S_BirthDayRecogn);
		return GetBirthDayRecognFromList(r, nBoxType);
	}
	
	public boolean GetBirthDayRecognFromList(RecResult[] r, int nBoxType)
	{
		boolean ret = false;
		if(r!=null && r.length>0)
		{
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==12)
				{
					return true;
				}
			}
		}
		
		return ret;
	}
	

	/**
	 * Uses the first result whose type is 200 to 203. The name is looked up first in the same
	 * list, so it is found only when the request included the box's name or title code, as
	 * GetBankRecogn's does.
	 */
	public BankRecogn GetBankRecognFromList(RecResult[] r, int nBoxType)
	{
		NameRecogn nr = GetNameRecFromList(r, nBoxType);
		if(r!=null && r.length>0)
		{
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==200 
						|| rr.nRType==201 
						|| rr.nRType==202 
						|| rr.nRType==203 )
				{
					BankRecogn ret = new BankRecogn();
					ret.nPriority = rr.nPriority;
					ret.nRuleID = rr.nRuleID;
					
					ret.strMoney = "";
					// Sign from nBankType: 0 gives "+", 1 gives "-", other values no sign; for
					// example nBankType 1 and strMoney "50.00" give "-50.00".
					if(rr.nBankType==0)
					{
						ret.strMoney = "+";
					}
					else if(rr.nBankType==1)
					{
						ret.strMoney = "-";
					}
					
					ret.strMoney += rr.strMoney;
					ret.RecTime64 = rr.RecTime64;
					ret.strNumber = rr.strNumber;
					ret.strTotalMoney = rr.strTotalMoney;
					ret.strMoneyReason = rr.strMoneyReason;
					ret.strTimeStr = rr.RecDateStr + rr.RecTimeStr;
					
					// These checks read the library's fields, not ret, so when the raw amount is
					// empty the placeholder replaces the whole money text, including any sign.
					if(rr.strMoney.equals(""))
					{
						ret.strMoney = ContentRecognHelper.STR_BANK_NULL;
					}
					
					if(rr.strNumber.equals(""))
					{
						ret.strNumber = ContentRecognHelper.STR_BANK_NULL;
					}
					
					if(rr.strTotalMoney.equals(""))
					{
						ret.strTotalMoney = ContentRecognHelper.STR_BANK_NULL;
					}
					
					if(rr.strMoneyReason.equals(""))
					{
						ret.strMoneyReason = ContentRecognHelper.STR_BANK_NULL;
					}
					
					// The time text is judged by the numeric time: if it is 0 the text becomes the
					// placeholder even when date or time strings were present.
					if(rr.RecTime64==0)
					{
						ret.strTimeStr = ContentRecognHelper.STR_BANK_NULL;
					}
					
					ret.strMoneyReason = rr.strMoneyReason;
					if(nr!=null)
					{
						ret.strName = nr.strName;
					}
					return ret;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * First type-19 result. strMoney starts as the empty string, so += just copies the library's
	 * amount; unlike the bank record, no placeholder or sign is added.
	 */
	public SYDRecogn GetSYDRecognFromList(RecResult[] r, int nBoxType)
	{
		if(r!=null && r.length>0)
		{
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==19)
				{
					SYDRecogn ret = new SYDRecogn();
					ret.nPriority = rr.nPriority;
					ret.nRuleID = rr.nRuleID;
					
					ret.strMoney += rr.strMoney;
					ret.RecTime64 = rr.RecTime64;
					ret.strNumber = rr.strNumber;
					ret.strMoneyReason = rr.strMoneyReason;
					ret.strTimeStr = rr.RecDateStr + rr.RecTimeStr;
					return ret;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * First type-11 result; the departure time text comes from RecTimeStr, and the passenger text
	 * is then split into names.
	 */
	public PlaneRecogn GetPlaneRecognFromList(RecResult[] r, int nBoxType)
	{
		if(r!=null && r.length>0)
		{
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==11)
				{
					PlaneRecogn ret = new PlaneRecogn();
					ret.nPriority = rr.nPriority;
					ret.nRuleID = rr.nRuleID;
					ret.strPlaneCompany = rr.strPlaneCompany;
					ret.strBegLocation = rr.strBegLocation;
					ret.strEndLocation = rr.strEndLocation;
					ret.strBegTime = rr.RecTimeStr;
					ret.strEndTime = rr.strEndTime;
					ret.strBegAirport = rr.strBegAirport;
					ret.strEndAirport = rr.strEndAirport;
					ret.strNumber = rr.strNumber;
					ret.RecDateStr = rr.RecDateStr;
					ret.strPassenger = rr.strPassenger;
					ret.RecTime64 = rr.RecTime64;
					ParsePlanePassenger(ret, ret.strPassenger);
					return ret;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Splits on 、, ；, / or a comma, so "A、B/C" gives three names; an empty string leaves
	 * passengers null.
	 */
	private void ParsePlanePassenger(PlaneRecogn pr, String strPassengers)
	{
		if(strPassengers.compareTo("") == 0)
		{
			return;
		}
		String[] passengers = strPassengers.split(	"、|；|/|,");
		if(passengers != null)
			pr.passengers = passengers;
	}
	
	/**
	 * First type-110 result. strNumber is filled only when strPhoneNumber is longer than 11
	 * characters, and then takes the 10 characters at indexes 1 through 10; a 12-character value
	 * thus loses its first and last characters. Otherwise strNumber stays empty.
	 */
	public TrainBackRecogn GetTrainBackRecognFromList(RecResult[] r, int nBoxType)
	{
		if(r!=null && r.length>0)
		{
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==110)
				{
					TrainBackRecogn ret = new TrainBackRecogn();
					ret.nPriority = rr.nPriority;
					ret.nRuleID = rr.nRuleID;
					ret.RecDateStr = rr.RecDateStr;
					ret.strTrain = rr.strTrain;
					ret.strSeat = rr.strNumber; 
					if(rr.strPhoneNumber.length()>11)
					{
						ret.strNumber = rr.strPhoneNumber.substring(1, 11);
					}
					return ret;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Handles type 100 only, and returns null when more than one type-100 result is present.
	 * Otherwise the single match is parsed. When seats or passengers stay null, for example
	 * because the train text does not split into exactly two parts on 次, the loop breaks and null
	 * is returned.
	 */
	public TrainRecogn GetTrainRecognFromList(RecResult[] r, int nBoxType)
	{
		NameRecogn nt = GetNameRecFromList(r, nBoxType); 
		if(r!=null && r.length>0)
		{
			int nCount = 0;
			for(int i=0; i<r.length; i++)
			{
				if(r[i].nRType==100)
				{
					nCount++;
				}
			}
			if(nCount>1)
			{
				return null;
			}
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==100)
				{
					TrainRecogn ret = new TrainRecogn();
					ret.nPriority = rr.nPriority;
					ret.nRuleID = rr.nRuleID;
					ret.RecTime64 = rr.RecTime64;
					ret.RecTimeStr = rr.RecTimeStr;
					ret.RecDateStr = rr.RecDateStr;
					
					ParseTrainSubItem(ret, rr.strTrain);
					ret.strNumber = rr.strNumber;
					
					ParseTrainPassenger(ret, rr.strTitle, rr.strPassenger);
					if(ret.passengers==null || ret.seats==null)
					{
						
					}
					else
					{
						ret.strLocation = rr.strLocation;
						if(nt!=null)
						{
							ret.strName = nt.strName;
						}
						return ret;
					}
					break;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Same as GetTrainRecognFromList but counts and accepts types 100 and 120 together, so one
	 * result of each also makes a count of 2 and returns null; GetTrainRecogn uses this version.
	 */
	public TrainRecogn GetTrainRecognFromListEx(RecResult[] r, int nBoxType)
	{
		NameRecogn nt = GetNameRecFromList(r, nBoxType);
		if(r!=null && r.length>0)
		{
			int nCount = 0;
			for(int i=0; i<r.length; i++)
			{
				RecResult result = r[i];
				if((result.nRType==100) || (result.nRType==120))
				{
					nCount++;
				}
			}
			if(nCount>1)
			{
				return null;
			}
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if((rr.nRType==100) || (rr.nRType==120))
				{
					TrainRecogn ret = new TrainRecogn();
					ret.nPriority = rr.nPriority;
					ret.nRuleID = rr.nRuleID;
					ret.RecTime64 = rr.RecTime64;
					ret.RecTimeStr = rr.RecTimeStr;
					ret.RecDateStr = rr.RecDateStr;
					
					ParseTrainSubItem(ret, rr.strTrain);
					ret.strNumber = rr.strNumber;
					
					ParseTrainPassenger(ret, rr.strTitle, rr.strPassenger);
					if(ret.passengers==null || ret.seats==null)
					{
						
					}
					else
					{
						ret.strLocation = rr.strLocation;
						if(nt!=null)
						{
							ret.strName = nt.strName;
						}
						return ret;
					}
					break;
				}
			}
		}
		
		return null;
	}

	/**
	 * Same shape for type 120 alone, filling a TrainChangeRecogn through the change-specific
	 * parsers.
	 */
	public TrainChangeRecogn GetTrainChangeRecognFromList(RecResult[] r, int nBoxType)
	{
		NameRecogn nt = GetNameRecFromList(r, nBoxType); 
		if(r!=null && r.length>0)
		{
			int nCount = 0;
			for(int i=0; i<r.length; i++)
			{
				RecResult result = r[i];
				if(result.nRType == 120)
				{
					nCount++;
				}
			}
			if(nCount > 1)
			{
				return null;
			}
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType == 120)
				{
					TrainChangeRecogn ret = new TrainChangeRecogn();
					ret.nPriority = rr.nPriority;
					ret.nRuleID = rr.nRuleID;
					ret.RecTime64 = rr.RecTime64;
					ret.RecTimeStr = rr.RecTimeStr;
					ret.RecDateStr = rr.RecDateStr;
					
					ParseTrainChangeSubItem(ret, rr.strTrain);
					ret.strNumber = rr.strNumber;
					
					ParseTrainChangePassenger(ret, rr.strTitle, rr.strPassenger);
					if(ret.passengers==null || ret.seats==null)
					{
						
					}
					else
					{
						ret.strLocation = rr.strLocation;
						if(nt!=null)
						{
							ret.strName = nt.strName;
						}
						return ret;
					}
					break;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * For the inbox this builds "1,200", so the name and the bank result come from one library
	 * call.
	 */
	public BankRecogn GetBankRecogn(String strContent, int nBoxType)
	{
		String strTypes = "";
		if(nBoxType==ContentRecognHelper.SENDBOX)
		{
			strTypes = ContentRecognHelper.S_TitleRecogn;
		}
		else
		{
			strTypes = ContentRecognHelper.S_NameRecogn;
		}
		strTypes = strTypes + S_ADD + ContentRecognHelper.S_BankRecogn;
		
		RecResult[] r = GetListWithSTypeByBoxIndex(strContent, 0, nBoxType, strTypes);
		return GetBankRecognFromList(r, nBoxType);
	}

	/**
	 * Requests the name or title code plus all three train codes "100,110,120" and selects through
	 * the Ex variant.
	 */
	public TrainRecogn GetTrainRecogn(String strContent, int nBoxType)
	{
		String strTypes = "";
		if(nBoxType==ContentRecognHelper.SENDBOX)
		{
			strTypes = ContentRecognHelper.S_TitleRecogn;
		}
		else
		{
			strTypes = ContentRecognHelper.S_NameRecogn;
		}
		strTypes = strTypes + S_ADD + ContentRecognHelper.S_TrainRecogn;
		
		RecResult[] r = GetListWithSTypeByBoxIndex(strContent, 0, nBoxType, strTypes);
		return GetTrainRecognFromListEx(r, nBoxType);
	}

	/**
	 * Requests the same type list as GetTrainRecogn, but only a type-120 result is used.
	 */
	public  TrainChangeRecogn GetTrainChangeRecogn(String strContent, int nBoxType) 
	{
		String strTypes = "";
		if(nBoxType == ContentRecognHelper.SENDBOX)
		{
			strTypes = ContentRecognHelper.S_TitleRecogn;
		}
		else
		{
			strTypes = ContentRecognHelper.S_NameRecogn;
		}
		strTypes = strTypes + S_ADD + ContentRecognHelper.S_TrainRecogn;
		RecResult[] r = GetListWithSTypeByBoxIndex(strContent, 0, nBoxType, strTypes);
		return GetTrainChangeRecognFromList(r, nBoxType);
	}
	
	/**
	 * Holiday lookup filtered by the message time; returns 0, equal to HOLIDAY_ERROR, while the
	 * helper is not yet initialised.
	 */
	public int GetHoliday(String strContent, int nBoxType, long nMsgTime)
	{
		if(bInit)
		{
			RecResult[] r = GetListWithSTypeByBoxIndex(strContent, nMsgTime, nBoxType, S_HolidayRecogn);
			return GetHolidyRecFromList(r, nBoxType);
		}
		
		return 0;
	}
	
	/**
	 * Returns the nSubType of the first type-600000 result, for comparison with the HOLIDAY_
	 * constants; HOLIDAY_ERROR when there is none.
	 */
	public int GetHolidyRecFromList(RecResult[] r, int nBoxType)
	{
		int ret = ContentRecognHelper.HOLIDAY_ERROR;
		if(r!=null && r.length>0)
		{
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==600000)
				{
					ret = rr.nSubType;
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Common entry for all typed lookups, where strRecTypes is a comma-joined list of result
	 * codes. Box 0 uses the inbox call and 1 the send-box call; any other box value, or a call
	 * before initialisation, returns null, which every FromList method treats as no result.
	 */
	public RecResult[] GetListWithSTypeByBoxIndex(String strContent, long nMsgTime, int nBoxType, String strRecTypes)
	{
		RecResult[] result = null;
		if(!bInit)
		{
			return result;
		}
		
		switch(nBoxType)
		{
		case 0:
			result = mLib.transToListInBoxBySType(strContent, nMsgTime, strRecTypes);
			break;
		case 1:
			result = mLib.transToListSendBoxBySType(strContent, nMsgTime, strRecTypes);
			break;
		default:
			break;
		}
		
		return result;
	}

	/**
	 * Maps the box to the name result type: 6 for the send box, 1 for the inbox, matching
	 * S_TitleRecogn and S_NameRecogn, while other boxes give 0 and a null result. Each match
	 * overwrites ret, so the last one wins. A non-empty strKey is the name and strAttribute the
	 * title; otherwise the matched text is the name.
	 */
	private NameRecogn GetNameRecFromList(RecResult[] r, int nBoxType)
	{
		int nType = 0;
		if(nBoxType==ContentRecognHelper.SENDBOX)
		{
			nType = 6;
		}
		else if(nBoxType==ContentRecognHelper.INBOX)
		{
			nType = 1;
		}
		
		NameRecogn ret = null;
		if(r!=null && r.length>0 && nType!=0)
		{
			for(int i=0; i<r.length; i++)
			{
				RecResult rr = r[i];
				if(rr.nRType==nType)
				{
					ret = new NameRecogn();
					ret.nPriority = rr.nPriority;
					ret.nRuleID = rr.nRuleID;
					if(!rr.strKey.equals(""))
					{
						ret.strName = rr.strKey;
						if(!rr.strAttribute.equals(""))
						{
							ret.strTitle = rr.strAttribute;
						}
					}
					else
					{
						ret.strName = rr.RecStr;
					}
				}
			}	
		}
		
		return ret;
	}
	
	/**
	 * Splits train text such as "G12次05车01号、02号" into the part before 次 (strTrain) and seat
	 * entries. Anything other than exactly two parts returns at once and leaves the fields unset;
	 * since split drops trailing empty strings, text ending in 次 also returns early.
	 */
	private void ParseTrainSubItem(TrainRecogn tr, String strTrainItem)
	{
		
		String result[] = strTrainItem.split("次");
		String strNumber, seatString, passengerTemp;
		int tempSplitPosition1 = 0, tempSplitPosition2;

		if(result != null && result.length == 2)
		{
			strNumber = result[0];
			seatString = result[1];
		}
		else
			return ;

		String []passengersTemp = seatString.split( "、");
		
		String tail = "";
		int i;
		// Rebuilds the text with extra 、 separators where two seat entries run together, cutting
		// two characters before each 车. For example, "05车01号06车02号" has 车 at indexes 2 and 8 and
		// becomes "05车01号、06车02号". Text before a first 车 at index 3 or more is split off as its
		// own entry.
		for(i = 0; i < passengersTemp.length; i++)
		{
			passengerTemp = passengersTemp[i];
			
			if(i != 0)
			{
				tail += "、";
			}
			if(passengerTemp.contains("车"))
			{	
				tempSplitPosition1 = passengerTemp.indexOf("车");
				int tempEndPosition = 0;
				tempSplitPosition2 = passengerTemp.indexOf("车", tempSplitPosition1+1);
				if(tempSplitPosition1 != 2 && tempSplitPosition1 > 2)
				{
					tail += passengerTemp.substring(0, tempSplitPosition1 - 2);
					tail += "、";
					tempEndPosition = tempSplitPosition1 - 2;
				}
				while(tempSplitPosition2 != -1)
				{
					tail += passengerTemp.substring(tempEndPosition, tempSplitPosition2 - 2);
					tail += "、";
					tempEndPosition = tempSplitPosition2 - 2;
					tempSplitPosition2 = passengerTemp.indexOf("车", tempSplitPosition2+1);
				}
				if(tempEndPosition < passengerTemp.length())
				tail += passengerTemp.substring(tempEndPosition , passengerTemp.length());
			}
			else 
				tail += passengerTemp;
		}
		
		String []parsedSeats = tail.split( "、");
		
		if(parsedSeats == null)
			return;
		else
			tr.seats = parsedSeats;

		// Summary for strSeat: the single entry, or the first entry plus "..." when there are
		// several. A single entry is also split on 。, which then replaces parsedSeats and adds
		// "..." when it gives more than one piece.
		if(parsedSeats.length == 1)
		{
			seatString = parsedSeats[0];
			parsedSeats = seatString.split("。");
			if(parsedSeats != null && parsedSeats.length > 1)
			{
				seatString = parsedSeats[0] + "...";
			}
		}
		else if(parsedSeats.length > 1)
		{
			seatString = parsedSeats[0] + "...";
		}
		
		// carTag remembers the prefix through 车 of the latest entry that had one, and entries
		// without a car get it prefixed: ["05车01号", "02号"] becomes ["05车01号", "05车02号"].
		String carTag = "";
		for(int j = 0; j < parsedSeats.length; j++)
		{
			passengerTemp = parsedSeats[j];
			if(passengerTemp.contains("车"))
			{
				int t = passengerTemp.indexOf("车");
				carTag = passengerTemp.substring(0, t + 1);
			}		
			else
			{
				parsedSeats[j] = carTag + parsedSeats[j];
			}

			// "N张无座"展开成N个单独的无座条目
			if(passengerTemp.contains("无座"))
			{
				// The count is the single character two places before 无座, so "3张无座" gives 3. The
				// entry is replaced by n entries of carTag plus "1张无座", the array grows by n − 1,
				// and j skips past the inserted entries so they are not expanded again.
				int index = passengerTemp.indexOf("无座");
				int n = Integer.parseInt(passengerTemp.substring(index - 2, index - 1));
				if(n > 0)
				{
					String []tempSeats = new String[parsedSeats.length];
					for(int k = 0; k < parsedSeats.length; k++)
					{
						tempSeats[k] = parsedSeats[k];
					}
					parsedSeats = new String[tempSeats.length + n - 1];
					int tempIdx = 0;
					for(int idx = 0; idx < j; idx++)
					{
						parsedSeats[tempIdx] = tempSeats[idx];	
						tempIdx++;
					}
					for(int k = 0; k < n; k++)
					{
						parsedSeats[tempIdx] = carTag + "1张无座";	
						tempIdx++;					
					}
					for(int idx = j + 1; idx < tempSeats.length; idx++)
					{
						parsedSeats[tempIdx] = tempSeats[idx];	
						tempIdx++;
					}
					j += n - 1;
				}
			}
		}
		
		// Final assignments; strSeat gets the summary computed before the 无座 expansion.
		tr.seats = parsedSeats;
		tr.strTrain = strNumber;
		tr.strSeat = seatString;
	}
	

	/**
	 * Same parsing as ParseTrainSubItem, writing into a TrainChangeRecogn; a change to one copy
	 * needs the same change in the other.
	 */
	private void ParseTrainChangeSubItem(TrainChangeRecogn tr, String strTrainItem)
	{
		
		String result[] = strTrainItem.split("次");
		String strNumber, seatString, passengerTemp;
		int tempSplitPosition1 = 0, tempSplitPosition2;

		if(result != null && result.length == 2)
		{
			strNumber = result[0];
			seatString = result[1];
		}
		else
			return ;

		String []passengersTemp = seatString.split( "、");
		
		String tail = "";
		int i;
		for(i = 0; i < passengersTemp.length; i++)
		{
			passengerTemp = passengersTemp[i];
			
			if(i != 0)
			{
				tail += "、";
			}
			if(passengerTemp.contains("车"))
			{	
				tempSplitPosition1 = passengerTemp.indexOf("车");
				int tempEndPosition = 0;
				tempSplitPosition2 = passengerTemp.indexOf("车", tempSplitPosition1+1);
				if(tempSplitPosition1 != 2 && tempSplitPosition1 > 2)
				{
					tail += passengerTemp.substring(0, tempSplitPosition1 - 2);
					tail += "、";
					tempEndPosition = tempSplitPosition1 - 2;
				}
				while(tempSplitPosition2 != -1)
				{
					tail += passengerTemp.substring(tempEndPosition, tempSplitPosition2 - 2);
					tail += "、";
					tempEndPosition = tempSplitPosition2 - 2;
					tempSplitPosition2 = passengerTemp.indexOf("车", tempSplitPosition2+1);
				}
				if(tempEndPosition < passengerTemp.length())
				tail += passengerTemp.substring(tempEndPosition , passengerTemp.length());
			}
			else 
				tail += passengerTemp;
		}
		
		String []parsedSeats = tail.split( "、");
		
		if(parsedSeats == null)
			return;
		else
			tr.seats = parsedSeats;

		if(parsedSeats.length == 1)
		{
			seatString = parsedSeats[0];
			parsedSeats = seatString.split("。");
			if(parsedSeats != null && parsedSeats.length > 1)
			{
				seatString = parsedSeats[0] + "...";
			}
		}
		else if(parsedSeats.length > 1)
		{
			seatString = parsedSeats[0] + "...";
		}
		
		String carTag = "";
		for(int j = 0; j < parsedSeats.length; j++)
		{
			passengerTemp = parsedSeats[j];
			if(passengerTemp.contains("车"))
			{
				int t = passengerTemp.indexOf("车");
				carTag = passengerTemp.substring(0, t + 1);
			}		
			else
			{
				parsedSeats[j] = carTag + parsedSeats[j];
			}

			// "N张无座"展开成N个单独的无座条目
			if(passengerTemp.contains("无座"))
			{
				int index = passengerTemp.indexOf("无座");
				int n = Integer.parseInt(passengerTemp.substring(index - 2, index - 1));
				if(n > 0)
				{
					String []tempSeats = new String[parsedSeats.length];
					for(int k = 0; k < parsedSeats.length; k++)
					{
						tempSeats[k] = parsedSeats[k];
					}
					parsedSeats = new String[tempSeats.length + n - 1];
					int tempIdx = 0;
					for(int idx = 0; idx < j; idx++)
					{
						parsedSeats[tempIdx] = tempSeats[idx];	
						tempIdx++;
					}
					for(int k = 0; k < n; k++)
					{
						parsedSeats[tempIdx] = carTag + "1张无座";	
						tempIdx++;					
					}
					for(int idx = j + 1; idx < tempSeats.length; idx++)
					{
						parsedSeats[tempIdx] = tempSeats[idx];	
						tempIdx++;
					}
					j += n - 1;
				}
			}
		}
		
		tr.seats = parsedSeats;
		tr.strTrain = strNumber;
		tr.strSeat = seatString;
	}
	
	/**
	 * With no passenger text, the given title becomes both strTitle and the only passenger.
	 * Otherwise a fixed boarding-notice phrase is removed and the text is split on 、 or ；, with
	 * strTitle set to the first name plus "..." when there are more.
	 */
	private void ParseTrainPassenger(TrainRecogn tr, String strTitle, String strPassengers)
	{
		if(strPassengers.compareTo("") == 0)
		{
			String strTicketNumberPlaceHolder = tr.strTitle;
			tr.strTitle = strTitle;
			
			String []passengers = new String[1];
			passengers[0] = strTitle;
			tr.passengers = passengers;
		}
		else
		{
			String strPassengerST = strPassengers.replace("可持二代身份证直接检票乘车或换取纸质车票后乘车", "");
			String []passengers = strPassengerST.split("、|；");

			if(passengers == null)
				return ;
			
			String strNameTitle = null;
			if(passengers.length == 1)
			{
				strNameTitle = passengers[0];
			}
			else if(passengers.length > 1)
				strNameTitle = passengers[0] + "...";
			
			tr.strTitle = strNameTitle;
			tr.passengers = passengers;
		}
	}
	
	/**
	 * Copy of ParseTrainPassenger for TrainChangeRecogn.
	 */
	private void ParseTrainChangePassenger(TrainChangeRecogn tr, String strTitle, String strPassengers)
	{
		if(strPassengers.compareTo("") == 0)
		{
			String strTicketNumberPlaceHolder = tr.strTitle;
			tr.strTitle = strTitle;
			
			String []passengers = new String[1];
			passengers[0] = strTitle;
			tr.passengers = passengers;
		}
		else
		{
			String strPassengerST = strPassengers.replace("可持二代身份证直接检票乘车或换取纸质车票后乘车", "");
			String []passengers = strPassengerST.split("、|；");

			if(passengers == null)
				return ;
			
			String strNameTitle = null;
			if(passengers.length == 1)
			{
				strNameTitle = passengers[0];
			}
			else if(passengers.length > 1)
				strNameTitle = passengers[0] + "...";
			
			tr.strTitle = strNameTitle;
			tr.passengers = passengers;
		}
	}
	
	/**
	 * A null content or address is replaced by an empty string before the library call, so callers
	 * may pass null for either.
	 */
	public String GetPreRecognType(String strContent, String strAddress)
	{
		if(strContent==null)
		{
			strContent = "";
		}
		if(strAddress==null)
		{
			strAddress = "";
		}
		
		return mLib.GetPreRecogn(strContent, strAddress);
	}
	
	//识别结果为空数组时返回null
	public CommonRecognSubItem[] GetCommonRecogn(String strContent, long Time, String strAddress)
	{
		CommonRecognSubItem[] ret = mLib.GetCommonRecogn(strContent, Time, strAddress);
		if(ret.length==0)
		{
			return null;
		}
		
		return ret;
	}
	
	/**
	 * These Add, Push and Reset methods forward rule-table data unchanged to the library; ResetDB
	 * calls ResetAll before it loads the tables.
	 */
	public void AddBaseRecognMgr(int nPriority,boolean IsSendBox)
	{
		mLib.AddBaseRecognMgr(nPriority,IsSendBox);
	}
	
	public void AddBaseRecognRule(int nTag,
			String Rule,
			int nSType,
			String ExtraTarget,
			int nResultType,
			int nFT,
			boolean bIsHQ,
			int nPriority)
	{
		mLib.AddBaseRecognRule(nTag,
				Rule,
				nSType,
				ExtraTarget,
				nResultType,
				nFT,
				bIsHQ,
				nPriority);
	}
	
	public void AddRecResultCreater(String ClsName)
	{
		mLib.AddRecResultCreater(ClsName);
	}
	
	public void AddSubBaseRecognRule(int nTag,int nPriority,String SubRule,int ML_Tag)
	{
		mLib.AddSubBaseRecognRule(nTag,nPriority,SubRule,ML_Tag);
	}
	
	public void PushRecResultCreater()
	{
		mLib.PushRecResultCreater();
	}
	
	public void PushBaseRecognRule(int nTag)
	{
		mLib.PushBaseRecognRule(nTag);
	}
	
	public void PushBaseRecognMgr()
	{
		mLib.PushBaseRecognMgr();
	}
	
	public void AddCommonRecogn(int nId, int nPriority)
	{
		mLib.AddCommonRecogn(nId, nPriority);
	}
	
	public void AddSubCommonRecogn(int nId, int nPriority, String Rule, int nType, String Target)
	{
		mLib.AddSubCommonRecogn(nId, nPriority, Rule, nType, Target);
	}
	
	public void PushCommonRecogn()
	{
		mLib.PushCommonRecogn();
	}
	
	public void AddPreRecognTypeRule(int nPriority, String Rule, String ID)
	{
		mLib.AddPreRecognTypeRule(nPriority, Rule, ID);
	}
	
	public void ResetAll()
	{
		mLib.ResetAll();
	}

	/**
	 * If the version name is still empty, creating the instance with the application context sets
	 * it; on first use this also loads every rule table.
	 */
	public static String getInUseAnalyseDbVerName() {
		if(TextUtils.isEmpty(sInUseAnalyseDbVerName)){
			getInstance(SmsHelper.getAppContext());
		}
		return sInUseAnalyseDbVerName;
	}

	/**
	 * Same lazy creation, triggered by a non-positive code.
	 */
	public static long getInUseAnalyseDbVerCode() {
		if(sInUseAnalyseDbVerCode<=0){
			getInstance(SmsHelper.getAppContext());
		}
		return sInUseAnalyseDbVerCode;
	}
}
