/*
 * Sorts a timestamp into a month bucket relative to the clock at the moment of the call.
 */
package com.dramelix.vr;

import com.dramelix.util.AppUtil;

import java.util.Calendar;

enum TransactionPeriod {
	FutureMonth, CurrentMonth, PreviousMonth, Earlier;
	
	static TransactionPeriod classify(long time) {
		Calendar now = Calendar.getInstance();
		Calendar cmpCal = Calendar.getInstance();
		cmpCal.setTimeInMillis(time);
		int nowYear = now.get(Calendar.YEAR);
		int cmpYear = cmpCal.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH);
		int cmpMonth = cmpCal.get(Calendar.MONTH);
		// The same year and month as now gives CurrentMonth.
		if ((nowYear == cmpYear) && (nowMonth == cmpMonth)) {
			return CurrentMonth;
		}
		boolean previousMonth = false;
		if ((nowYear == cmpYear) && (nowMonth - cmpMonth == 1)) { // 本年上一月
			previousMonth = true;
		} else if (nowMonth == 0) { // 一月
			if (cmpMonth == 11) { // 在去年十二月
				if (nowYear - cmpYear == 1) { // 是上一年
					previousMonth = true;
				}
			}
		}
		if (previousMonth) {
			return PreviousMonth;
		}
		Calendar earlyCal = Calendar.getInstance(); // 上月第一天
		AppUtil.previousMonth(earlyCal);
		AppUtil.setToMonthStart(earlyCal);
		long earlierLimit = earlyCal.getTimeInMillis();
		// A time outside the two months above and before the start of the previous month is
		// Earlier; anything else, such as a time after the current month, is FutureMonth.
		if (time < earlierLimit) {
			return Earlier;
		} else {
			return FutureMonth;
		}
	}
}
