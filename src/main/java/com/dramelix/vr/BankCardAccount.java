/*
 * Holds one card's transactions parsed from bank SMS. It keeps them in a full list sorted by time,
 * newest first, and in one list of the same order per TransactionPeriod, and it tracks the latest
 * transaction's text for the card list row. addTransaction first calls updateRange to refresh the
 * latest-transaction fields and the per-period min and max times, then inserts the transaction
 * into both lists. The adapters read getTransactions, the selected time set through
 * BankCardManager, and the is*Min checks that mark where a period's rows end.
 */
package com.dramelix.vr;

import com.dramelix.util.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

final class BankCardAccount {
	final String bankName;
	final String cardTail;
	String lastTimeText; // 最近一条交易的时间
	String lastReason; // 最近一条交易的原因
	String lastAmount; // 最近一条交易的金额
	long lastTime; // 最近一条交易的时间
	
	private long selectedTime = 0; // 当前选中的交易的时间
	
	/**
	 * 所有交易，按时间降序排列。
	 */
	private LinkedList<BankTransaction> transactions = new LinkedList<BankTransaction>();
	
	/**
	 * 不属于以下三个时间区段的交易。
	 */
	private LinkedList<BankTransaction> otherTransactions = new LinkedList<BankTransaction>();
	
	/**
	 * 本月交易。
	 */
	private LinkedList<BankTransaction> currentMonthTransactions = new LinkedList<BankTransaction>();
	
	/**
	 * 上月交易。
	 */
	private LinkedList<BankTransaction> previousMonthTransactions = new LinkedList<BankTransaction>();
	
	/**
	 * 更早的交易。
	 */
	private LinkedList<BankTransaction> earlierTransactions = new LinkedList<BankTransaction>();
	
	/**
	 * These bounds start from calendar positions computed in the constructor and are moved only by
	 * updateRange; outside updateRange only the Min values are read, by the is*Min methods.
	 */
	private long currentMonthMin;
	private long currentMonthMax;
	private long previousMonthMin;
	private long previousMonthMax;
	private long earlierMax;
	private long earlierMin;
	
	BankCardAccount(String bankName, String cardTail) {
		this.bankName = bankName;
		this.cardTail = cardTail;
		// One Calendar is moved step by step with AppUtil helpers, so each assigned value depends
		// on where the previous call left it; earlierMax starts at 0, so any Earlier transaction
		// raises it.
		Calendar now = Calendar.getInstance();
		AppUtil.setToMonthEnd(now);
		currentMonthMin = now.getTimeInMillis();
		AppUtil.setToMonthStart(now);
		currentMonthMax = now.getTimeInMillis();
		previousMonthMin = now.getTimeInMillis();
		AppUtil.previousMonth(now);
		AppUtil.setToMonthStart(now);
		previousMonthMax = now.getTimeInMillis();
		earlierMax = 0;
		earlierMin = now.getTimeInMillis();
	}
	
	void setSelectedTime(long selTime) {
		selectedTime = selTime;
	}
	
	long getSelectedTime() {
		return selectedTime;
	}
	
	int indexOfSelected() {
		// Zero means nothing is selected, which is what openAccount passes, so -1 comes back
		// without searching.
		if (selectedTime > 0) {
			ArrayList<BankTransaction> trans = getTransactions();
			int beg = 0;
			int end = trans.size() - 1;
			// 列表按时间降序排列，二分查找选中的交易
			while (beg <= end) {
				int center = (beg + end) / 2;
				BankTransaction bt = trans.get(center);
				long time = bt.time;
				if (selectedTime == time) {
					return center;
				} else if (selectedTime > time) {
					end = center - 1;
				} else {
					beg = center + 1;
				}
			}
		}
		return -1;
	}

	void addTransaction(BankTransaction tran) {
		updateRange(tran);
		// The scan skips every newer transaction and stops at an equal time, so a new entry lands
		// before existing ones with the same time; inserting 5 into [9,5,2] gives index 1.
		int fullIndex = 0;
		for (BankTransaction ft : transactions) {
			if (tran.time < ft.time) {
				fullIndex++;
				continue;
			} else { // 在交易链表的两条相邻交易之间找到一个位置
				break;
			}
		}
		transactions.add(fullIndex, tran);
		// FutureMonth transactions match none of the branches below and go to otherTransactions.
		LinkedList<BankTransaction> selectedTransactions = otherTransactions;
		if (tran.period == TransactionPeriod.CurrentMonth) {
			selectedTransactions = currentMonthTransactions;
		} else if (tran.period == TransactionPeriod.PreviousMonth) {
			selectedTransactions = previousMonthTransactions;
		} else if (tran.period == TransactionPeriod.Earlier) {
			selectedTransactions = earlierTransactions;
		}
		int selectedIndex = 0;
		for (BankTransaction cmt : selectedTransactions) {
			if (tran.time < cmt.time) {
				selectedIndex++;
				continue;
			} else { // 在相邻的两条交易之间找到一个位置
				break;
			}
		}
		selectedTransactions.add(selectedIndex, tran);
	}
	
	private void updateRange(BankTransaction tran) {
		// lastTime starts at 0, so the first transaction with a positive time sets the last*
		// fields; a later one with an equal time does not replace them.
		if (tran.time > lastTime) {
			lastTimeText = tran.timeText;
			lastReason = tran.reason;
			lastAmount = tran.amount;
			lastTime = tran.time;
		}
		if (tran.period == TransactionPeriod.CurrentMonth) {
			if (tran.time > currentMonthMax) {
				currentMonthMax = tran.time;
			}
			if (tran.time < currentMonthMin) {
				currentMonthMin = tran.time;
			}
		} else if (tran.period == TransactionPeriod.PreviousMonth) {
			if (tran.time > previousMonthMax) {
				previousMonthMax = tran.time;
			}
			if (tran.time < previousMonthMin) {
				previousMonthMin = tran.time;
			}
		} else if (tran.period == TransactionPeriod.Earlier) {
			if (tran.time > earlierMax) {
				earlierMax = tran.time;
			}
			if (tran.time < earlierMin) {
				earlierMin = tran.time;
			}
		}
	}
	
	/**
	 * Returns a new ArrayList copy of the list, so callers such as indexOfSelected can index it
	 * cheaply without changing the internal LinkedList.
	 */
	ArrayList<BankTransaction> getTransactions() {
		ArrayList<BankTransaction> allTran = new ArrayList<BankTransaction>();
		allTran.addAll(transactions);
		return allTran;
	}
	
	/**
	 * True only for the oldest current-month time, which is that period's last row in the
	 * newest-first list; BankTransAdapter draws a divider line there.
	 */
	boolean isCurrentMonthMin(long time) {
		return time == currentMonthMin;
	}
	
	boolean isPreviousMonthMin(long time) {
		return time == previousMonthMin;
	}
	
	boolean isEarlierMin(long time) {
		return time == earlierMin;
	}
	
	
}
