/*
 * Builds one multi-line text report from an array of RecResult records. Records are numbered by
 * the nRType field, and for each record a type-specific block of bracketed labels and field values
 * is added. Each non-null record adds a dotted separator line, then the block for its nRType, then
 * a closing CRLF; records whose type has no case add only the separator and the closing CRLF. The
 * method only reads the records and builds the report with string concatenation, keeping no state
 * between calls.
 */
package com.dramelix.kernel;

public class CFormatHelper {
	
	/**
	 * Returns the empty string when the array is null or has length zero, so callers cannot tell
	 * "no input" from "nothing to print". Every string field that a chosen case compares with
	 * compareTo must be non-null, or the call throws NullPointerException. Fields that are only
	 * appended print as "null" when null.
	 */
	public static  String Format(RecResult[] RecResultArray){
		String sRet = "";
		if( RecResultArray != null && RecResultArray.length > 0)
		{
			for( int x = 0; x < RecResultArray.length; x++)
			{
				RecResult res = RecResultArray[x];
				// Null entries are skipped entirely, with no separator and no newline, so they
				// leave no trace in the output.
				if( res != null )
				{
					// The separator comes before the type block, so the report never starts with a
					// record line. Each record ends with the CRLF added after the switch.
					sRet += "................................................\r\n";
					
					// Most cases show "[nRuleID]" and, for the richer types, "[nPosBeg-nPosEnd]".
					// Optional lines are each preceded by CRLF, so a block has no trailing newline
					// of its own.
					switch( res.nRType )
					{
						case 1:
							{
									//姓名
									sRet +="【姓名】";
									sRet += " ";
									// For RecStr "abc" and nRuleID 7, this case yields the label,
									// then " abc [7]". A non-empty strKey adds a second line.
									sRet += res.RecStr;
									sRet += " ";
									sRet += "[" + res.nRuleID + "]";
								
									if(res.strKey.compareTo("") != 0)
									{
										sRet += "\r\n";
										sRet += "【key】";
										sRet += res.strKey;
									}
								}
							break;
						case 2:
							{
									//时间
									sRet +="【时间】";
									// Unlike case 1, the rule id comes before the text here:
									// label, "[7]", a space, then RecStr.
									sRet += "[" + res.nRuleID + "]";
									sRet += " ";
									sRet += res.RecStr;
								}
							break;
						case 3:
							{
									sRet +="【地点】";
									sRet += " ";
									sRet += res.RecStr;
									sRet += " ";
									sRet += "[" + res.nRuleID + "]";
								}
							break;
						case 4:
							{
									//通知
									sRet +="【通知】";
									sRet += " ";
									sRet += res.RecStr;
									sRet += " ";
									sRet += "[" + res.nRuleID + "]";
								
									
								}
							
							break;
						case 5:
							{
									//验证码
									sRet +="【验证码】";
									// The code type comes from strVCodeName and the code itself
									// from strNumber; RecStr is not used. Both lines are always
									// written, even when empty.
									sRet += "[" + res.nRuleID + "]";
									sRet += "\r\n";
									sRet += "【类型】";
									sRet += res.strVCodeName;
									sRet += "\r\n";
									sRet += "【码】";
									sRet += res.strNumber;
								}
							break;
						case 6:
							{
									//称谓
									sRet +="【称谓】";
									sRet += " ";
									sRet += res.RecStr;
									sRet += " ";
									sRet += "[" + res.nRuleID + "]";
								}
							break;
						case 7:
							{
									//回复
									sRet +="【回复】";
									sRet += "[" + res.nRuleID + "]";
									// The span is printed as "[beg-end]", for example nPosBeg 10
									// and nPosEnd 25 give "[10-25]". Together with the rule id
									// this gives "[3][10-25]".
									sRet += "[" + res.nPosBeg;
									sRet += "-" + res.nPosEnd + "]";
									sRet += "\r\n";
									sRet += "【发送内容】";
									sRet += res.RecStr;
									
									// The number line is optional. An empty strNumber leaves only
									// the header and the content line.
									if(res.strNumber.compareTo("") != 0)
									{
										sRet += "\r\n";
										sRet += "【号码】";
										sRet += res.strNumber;
									}
								}
							break;
						case 8:
						{
								//联系人
								sRet +="【联系人】";
								// All three lines are always written, so an empty RecStr or
								// strNumber still leaves its label line with nothing after it.
								sRet += "[" + res.nRuleID + "]";
								sRet += "[" + res.nPosBeg;
								sRet += "-" + res.nPosEnd + "]";
								sRet += "\r\n";
								sRet += "【姓名】";
								sRet += res.RecStr;
								sRet += "\r\n";
								sRet += "【电话】";
								sRet += res.strNumber;
							}
						break;
						case 11:
						{
								//机票
								sRet +="【PLANE】";
							
								sRet += "[" + res.nRuleID + "]";
								sRet += "[" + res.nPosBeg;
								sRet += "-" + res.nPosEnd + "]";
							
								// Each of the nine checks below adds its line only for a non-empty
								// field. The order is fixed as flight number, date, passenger,
								// departure place, airport and time, then arrival place, airport
								// and time.
								if(res.strNumber.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【航班号】";
									sRet += res.strNumber;
								}
								
								if(res.RecDateStr.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【日期】";
									sRet += res.RecDateStr;
								}
								
								if(res.strPassenger.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【乘客】";
									sRet += res.strPassenger;
								}
								
								if(res.strBegLocation.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【出发地】";
									sRet += res.strBegLocation;
								}
								
								if(res.strBegAirport.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【出发机场】";
									sRet += res.strBegAirport;
								}
								
								if(res.RecTimeStr.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【出发时间】";
									sRet += res.RecTimeStr;
								}
								
								if(res.strEndLocation.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【到达地】";
									sRet += res.strEndLocation;
								}
								
								if(res.strEndAirport.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【到达机场】";
									sRet += res.strEndAirport;
								}
								
								if(res.strEndTime.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【到达时间】";
									sRet += res.strEndTime;
								}
							}
						break;
						case 12:
						{
								//生日
								sRet +="【生日】";
								sRet += " ";
								sRet += res.RecStr;
								sRet += " ";
								sRet += "[" + res.nRuleID + "]";
							}
						break;
						case 13:
						{
								//TAXI
								sRet +="【TAXI】";
							
								sRet += "[" + res.nRuleID + "]";
								sRet += "[" + res.nPosBeg;
								sRet += "-" + res.nPosEnd + "]";
							
								// RecStr holds the driver line in this type, not general text;
								// plate and phone come from strNumber and strPhoneNumber.
								if(res.RecStr.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【师傅】";
									sRet += res.RecStr;
								}
								
								if(res.strNumber.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【车牌号】";
									sRet += res.strNumber;
								}
								
								if(res.strPhoneNumber.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【电话】";
									sRet += res.strPhoneNumber;
								}
							}
						break;
						case 14:
						{
								//电影票
								sRet +="【电影票】";
							
								sRet += "[" + res.nRuleID + "]";
								sRet += "[" + res.nPosBeg;
								sRet += "-" + res.nPosEnd + "]";
							
								// The time line is controlled by RecDateStr alone but also appends
								// RecTimeStr with no space between them. An empty date with a
								// non-empty time therefore hides the time.
								if(res.RecDateStr.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【时间】";
									sRet += res.RecDateStr;
									sRet += res.RecTimeStr;
								}
								
								if(res.strLocation.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【地点】";
									sRet += res.strLocation;
								}
								
								if(res.RecStr.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【电影】";
									sRet += res.RecStr;
								}
								
								if(res.strNumber.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【兑换码】";
									sRet += res.strNumber;
								}
								
							}
						break;
						case 15:
						{
								//欠费
								sRet +="【欠费】";
								
								sRet += "[" + res.nRuleID + "]";
								sRet += "[" + res.nPosBeg;
								sRet += "-" + res.nPosEnd + "]";
							
								// Only one optional field, the amount text in RecStr, follows the
								// header for this type.
								if(res.RecStr.compareTo("") != 0)
								{
									sRet += "\r\n";
									sRet += "【钱】";
									sRet += res.RecStr;
								}
								
							}
						break;
						case 16:
						{
							//外卖
							sRet +="【外卖】";
							
							sRet += "[" + res.nRuleID + "]";
							sRet += "[" + res.nPosBeg;
							sRet += "-" + res.nPosEnd + "]";
						
							// Title, content and phone are each optional and are checked
							// independently, so any subset may appear.
							if(res.strTitle.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【称呼】";
								sRet += res.strTitle;
							}
							if(res.RecStr.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【订餐内容】";
								sRet += res.RecStr;
							}
							if(res.strPhoneNumber.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【电话】";
								sRet += res.strPhoneNumber;
							}
							}
						break;
						case 17:
						{
							//流量
							sRet +="【流量】";
							
							sRet += "[" + res.nRuleID + "]";
							sRet += "[" + res.nPosBeg;
							sRet += "-" + res.nPosEnd + "]";
						
							// Here the time line depends on the numeric RecTime64 being non-zero,
							// not on the text fields. A zero timestamp hides the line even when
							// RecDateStr holds text.
							if(res.RecTime64 != 0)
							{
								sRet += "\r\n";
								sRet += "【时间】";
								sRet += res.RecDateStr;
								sRet += res.RecTimeStr;
							}
							
							
							if(res.strNumber.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【已用】";
								sRet += res.strNumber;
							}
							
							// strOtherReason carries the remaining amount for this type, while
							// strNumber carries the used amount.
							if(res.strOtherReason.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【余量】";
								sRet += res.strOtherReason;
							}
							}
						break;
						case 18:
						{
							//搜狗多媒体
							sRet +="【搜狗多媒体】";
							
							sRet += "[" + res.nRuleID + "]";
							sRet += "[" + res.nPosBeg;
							sRet += "-" + res.nPosEnd + "]";
						
							// strKey is printed as the link and strNumber as the code; both are
							// optional.
							if(res.strKey.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【链接】";
								sRet += res.strKey;
							}
							
							if(res.strNumber.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【验证码】";
								sRet += res.strNumber;
							}
				
							}
						break;
						case 19:
						{
							//搜易贷
							sRet +="【搜易贷】";
							
							sRet += "[" + res.nRuleID + "]";
							sRet += "[" + res.nPosBeg;
							sRet += "-" + res.nPosEnd + "]";
						
							// Same timestamp rule as case 17: the date and time strings are
							// printed only when RecTime64 is not 0.
							if(res.RecTime64 != 0L)
							{
								sRet += "\r\n";
								sRet += "【时间】";
								sRet += res.RecDateStr;
								sRet += res.RecTimeStr;
							}
							
							if(res.strNumber.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【卡号】";
								sRet += res.strNumber;
							}
							
							// The amount line is unconditional, so an empty strMoney still
							// produces its label with nothing after it.
							sRet += "\r\n";
							sRet += "【金额】";
							sRet += res.strMoney;
							
							
							if(res.strMoneyReason.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【原因】";
								sRet += res.strMoneyReason;
							}
				
							}
						break;
						// Two switches on nSubType run in turn: the first writes the heading, the
						// second writes the detail lines. A sub type outside 1 to 5 matches
						// neither switch and the span guard below, so the block is empty.
						case 20:
						{
							//支付宝短信
							switch(res.nSubType)
							{
							case 1:
								 sRet +="【支付宝收款】";
								 break;
							case 2:
								 sRet +="【支付宝出款】";
								 break;
							case 3:
								 sRet +="【信用卡还款提醒】";
								 break;
							case 4:
								 sRet +="【求代付】";
								 break;
							case 5:
								 sRet +="【代付】";
								 break;
							}
							
							
							// unknown sub types produce no output at all
							if(res.nSubType >= 1 && res.nSubType <= 5)
							{
								sRet += "[" + res.nRuleID + "]";
								sRet += "[" + res.nPosBeg;
								sRet += "-" + res.nPosEnd + "]";
							}
							
							// The field roles change with the sub type. strTitle is labelled as
							// payer for 1 and 5 and as payee for 2 and 4, and strOtherReason means
							// details, a quick repayment entry or a payment link depending on the
							// case.
							switch(res.nSubType)
							{
							case 1:
								 if(res.strMoney.compareTo("") != 0)
								 {
									 sRet += "\r\n";
									 sRet += "【金额】";
									 sRet += res.strMoney;
								 }	
								 
							 	 if(res.strTitle.compareTo("") != 0)
							 	 {
							 	 	sRet += "\r\n";
									sRet += "【付款方】";
									sRet += res.strTitle;
							 	 }
							 	 
							 	 
							 	 if(res.strNumber.compareTo("") != 0)
							 	 {
							 	 	 sRet += "\r\n";
							 	 	 sRet += "【收款账号】";
							 	 	 sRet += res.strNumber;
							 	 }
							 	 
							 	 if(res.strOtherReason.compareTo("") != 0)
							 	 {
							 	 	 sRet += "\r\n";
							 	 	 sRet += "【详情】";
							 	 	 sRet += res.strOtherReason;
							 	 }
								 
								 break;
							case 2:
								 if(res.strMoney.compareTo("") != 0)
							 	 {
							 	 	 sRet += "\r\n";
								 	 sRet += "【金额】";
								 	 sRet += res.strMoney;
							 	 }
							 	 
							 	 if(res.strTitle.compareTo("") != 0)
							 	 {
						 	 		sRet += "\r\n";
						 	 		sRet += "【收款方】";
						 	 		sRet += res.strTitle;
							 	 }
							 	 
							 	 if(res.strNumber.compareTo("") != 0)
							 	 {
						 	 		sRet += "\r\n";
						 	 		sRet += "【收款账号】";
						 	 		sRet += res.strNumber;
							 	 }
							 	 
							 	 if(res.strOtherReason.compareTo("") != 0)
							     {
							 	 	 sRet += "\r\n";
							 	 	 sRet += "【详情】";
							 	 	 sRet += res.strOtherReason;
							     }
								 
								 break;
							case 3:
								 // Sub type 3 prints no amount; strNumber is shown as the card and
								 // strOtherReason as the repayment entry.
								 if(res.strNumber.compareTo("") != 0)
						 	 	 {
					 	 	 		 sRet += "\r\n";
					 	 	 		 sRet += "【信用卡】";
					 	 	 		 sRet += res.strNumber;
						 	 	 }
						 	 	 
					 	 	 	 if(res.strOtherReason.compareTo("") != 0)
					 	 		 {
					 	 	 		 sRet += "\r\n";
					 	 	 		 sRet += "【快速还款】";
					 	 	 		 sRet += res.strOtherReason;
					 	 		 }
								 
								 break;
							case 4:
								 if(res.strMoney.compareTo("") != 0)
						 	 	 {
					 	 	 		 sRet += "\r\n";
								 	 sRet += "【金额】";
								 	 sRet += res.strMoney;
							 	 }
							 	 
							 	 if(res.strTitle.compareTo("") != 0)
							 	 {
						 	 		sRet += "\r\n";
						 	 		sRet += "【收款方】";
						 	 		sRet += res.strTitle;
							 	 }
							 	 
							 	 
							 	 if(res.strOtherReason.compareTo("") != 0)
						 	 	 {
					 	 	 		sRet += "\r\n";
					 	 	 		sRet += "【付款链接】";
					 	 	 		sRet += res.strOtherReason;
						 	 	 }
								 
								 break;
							case 5:
								 if(res.strMoney.compareTo("") != 0)
							 	 {
							 	 	 sRet += "\r\n";
								 	 sRet += "【金额】";
								 	 sRet += res.strMoney;
							 	 }
							 	 
							 	 if(res.strTitle.compareTo("") != 0)
							 	 {
						 	 		sRet += "\r\n";
						 	 		sRet += "【付款方】";
						 	 		sRet += res.strTitle;
							 	 }
							 	 
							 	 if(res.strOtherReason.compareTo("") != 0)
							     {
							 	 	 sRet += "\r\n";
							 	 	 sRet += "【详情】";
							 	 	 sRet += res.strOtherReason;
							     }
								 
								 break;
							
							}
						}
						break;
						case 22:
						{
							//脉脉
							sRet +="【脉脉】";
							
							sRet += "[" + res.nRuleID + "]";
							sRet += "[" + res.nPosBeg;
							sRet += "-" + res.nPosEnd + "]";
						
							// strPassenger is reused as the person's name and strTitle as the job
							// title; both are optional.
							if(res.strPassenger.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【姓名】";
								sRet += res.strPassenger;
							}
							
							if(res.strTitle.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【职称】";
								sRet += res.strTitle;
							}
						}
						break;
						case 100:
						{
								//12306
								sRet +="【12306】";
								
								// Cases 100 and 120 print the same layout, and every line is
								// unconditional. Empty fields still produce their labels, and date
								// and time are joined with no separator.
								sRet += "[" + res.nRuleID + "]";
								sRet += "[" + res.nPosBeg;
								sRet += "-" + res.nPosEnd + "]";
							
								sRet += "\r\n";
								sRet += "【时间】";
								sRet += res.RecDateStr;
								sRet += res.RecTimeStr;
								
								sRet += "\r\n";
								sRet += "【称谓】";
								sRet += res.strTitle;
								
								sRet += "\r\n";
								sRet += "【车次】";
								sRet += res.strTrain;
								
								sRet += "\r\n";
								sRet += "【订单号】";
								sRet += res.strNumber;
								
								sRet += "\r\n";
								sRet += "【出发地】";
								sRet += res.strLocation;
							 	 
							 	sRet += "\r\n";
							 	sRet += "【乘车人】";
							 	// fall back to the title when no passenger was recognized
							 	if(res.strPassenger.compareTo("") == 0)
							 	{
							 		sRet += res.strTitle;
							 	}
							 	else
							 	{
							 		sRet += res.strPassenger;
							 	}
							}
						break;
						
						case 120:
						{
								//12306改签
								sRet +="【12306改签】";
								
								// Same layout as case 100, differing only in the heading text.
								sRet += "[" + res.nRuleID + "]";
								sRet += "[" + res.nPosBeg;
								sRet += "-" + res.nPosEnd + "]";
							
								sRet += "\r\n";
								sRet += "【时间】";
								sRet += res.RecDateStr;
								sRet += res.RecTimeStr;
								
								sRet += "\r\n";
								sRet += "【称谓】";
								sRet += res.strTitle;
								
								sRet += "\r\n";
								sRet += "【车次】";
								sRet += res.strTrain;
								
								sRet += "\r\n";
								sRet += "【订单号】";
								sRet += res.strNumber;
								
								sRet += "\r\n";
								sRet += "【出发地】";
								sRet += res.strLocation;
							 	 
							 	sRet += "\r\n";
							 	sRet += "【乘车人】";
							 	// fall back to the title when no passenger was recognized
							 	if(res.strPassenger.compareTo("") == 0)
							 	{
							 		sRet += res.strTitle;
							 	}
							 	else
							 	{
							 		sRet += res.strPassenger;
							 	}
							}
						break;
						case 110:
						{
							//12306退票
							sRet +="【12306退票】";
							
							sRet += "[" + res.nRuleID + "]";
							sRet += "[" + res.nPosBeg;
							sRet += "-" + res.nPosEnd + "]";
						
							// Only RecDateStr is printed for the time; RecTimeStr is ignored for
							// this type. strNumber is labelled as the seat and strPhoneNumber as
							// the serial number.
							if(res.RecDateStr.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【时间】";
								sRet += res.RecDateStr;
							}
							
							if(res.strTrain.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【车次】";
								sRet += res.strTrain;
							}
							
							if(res.strNumber.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【座位】";
								sRet += res.strNumber;
							}
							
							if(res.strPhoneNumber.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【流水号】";
								sRet += res.strPhoneNumber;
							}
							
						}
					break;
						// The three codes 201, 202 and 203 share one block; the specific code is
						// not printed, only nBankType separates them.
						case 201:
						case 202:
						case 203:
						{
							//BANK
							sRet +="【BANK】";
							
							sRet += "[" + res.nRuleID + "]";
							sRet += "[" + res.nPosBeg;
							sRet += "-" + res.nPosEnd + "]";
							sRet += "\r\n";							
							
							// nBankType 0, 1 and 2 each get their own label. Any other value
							// prints nothing, which leaves an empty line after the header.
							if(res.nBankType == 0)
							{
								sRet += "【BANK_TYPE_IN】";
							}
							else if(res.nBankType == 1)
							{
								sRet += "【BANK_TYPE_OUT】";
							}
							else if(res.nBankType == 2)
							{
								sRet += "【BANK_TYPE_UNKNOWN】";
							}
								
							// The time line needs a non-zero RecTime64, as in cases 17 and 19.
							if(res.RecTime64 != 0L)
							{
								sRet += "\r\n";
								sRet += "【时间】";
								sRet += res.RecDateStr;
								sRet += res.RecTimeStr;
							}
							
							if(res.strNumber.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【卡号】";
								sRet += res.strNumber;
							}
							
							// The amount is always printed. The balance and reason lines are added
							// only when strTotalMoney or strMoneyReason is non-empty.
							sRet += "\r\n";
							sRet += "【金额】";
							sRet += res.strMoney;
							
							if(res.strTotalMoney.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【余额】";
								sRet += res.strTotalMoney;
							}
			
							if(res.strMoneyReason.compareTo("") != 0)
							{
								sRet += "\r\n";
								sRet += "【原因】";
								sRet += res.strMoneyReason;
							}
			
						}
					break;
					case 600000:
					{
							// The two holiday codes also print nSubType, for example text "abc",
							// rule 4 and sub type 2 give " abc [4][2]".
							sRet +="【节日】";
							
							sRet += " ";
							sRet += res.RecStr;
							sRet += " ";
							sRet += "[" + res.nRuleID + "]";
							sRet += "[" + res.nSubType + "]";
					}
					break;
					case 610000:
					{
							sRet +="【节日GIF】";
							sRet += " ";
							sRet += res.RecStr;
							sRet += " ";
							sRet += "[" + res.nRuleID + "]";
							sRet += "[" + res.nSubType + "]";
					}
					break;
					// Types with no case, such as 9, 10 or 21, add nothing here. Such a record
					// still shows up as a separator followed by a blank line.
					default:
						break;	
					}// end switch
					
					// Ends every non-null record's block, including empty ones, with a line break.
					sRet += "\r\n";
				}
			}
			
			if( RecResultArray.length <= 0)
			{
				sRet = "没有识别可以识别";
			}
		}
		
		
		// The result ends with the CRLF of the last non-null record, or is empty when no non-null
		// record was seen.
		return sRet;
	}
}
