/*
 * An immutable record of one bank SMS transaction. Its period is classified once, against the
 * clock at construction, so an object built before a month turns keeps its old period.
 */
package com.dramelix.vr;

final class BankTransaction {
	final String timeText; // 短信识别出来的时间
	final String reason; // 原因
	final String amount; // 金额
	final String balance; // 余额
	
	final long time; // 交易的时间，用于排序
	final String smsText; // 短信内容
	
	final TransactionPeriod period; // 这笔交易所属的时间区段
	
	BankTransaction(String timeText, String reason, String amount, String balance,
			long time, String smsText) {
		this.timeText = timeText;
		this.reason = reason;
		this.amount = amount;
		this.balance = balance;
		this.time = time;
		this.smsText = smsText;
		this.period = TransactionPeriod.classify(time);
	}
}
