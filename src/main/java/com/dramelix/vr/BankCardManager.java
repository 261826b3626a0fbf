/*
 * A process-wide singleton that groups bank-SMS transactions into BankCardAccount objects keyed by
 * the recognized card number and drives the two bank screens. openBankCards records the TelNode
 * and starts the card list. loadTransactions either queues a MergeTask on a single-thread executor
 * or, once frozen, just posts a reload; addTransaction fills accounts until freeze is called, and
 * clear allows adding again. getAccountList builds a fresh sorted snapshot for BankCardAdapter,
 * and openTransactions stores the selected account and time that BankTransAdapter reads back.
 */
package com.dramelix.vr;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.sg.valdatra.R;
import com.dramelix.bean.TelNode;
import com.dramelix.kernel.ContentRecognHelper;
import com.dramelix.kernel.PubNumRecognizer;
import com.dramelix.util.AvatarLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BankCardManager {

	private static final BankCardManager instance = new BankCardManager();
	
	private Map<String, BankCardAccount> accountsByNumber;
	/**
	 * volatile, so a freeze or clear on one thread is seen by addTransaction and loadTransactions
	 * on another.
	 */
	private volatile boolean frozen;
	
	private Map<String, Integer> bankBackgrounds;
	private ExecutorService executor;
	private TelNode currentNode;
	private BankCardAccount selectedAccount;
	
	private BankCardManager() {
		accountsByNumber = new HashMap<String, BankCardAccount>();
		frozen = false;
		bankBackgrounds = new HashMap<String, Integer>();
		// With a single worker thread, queued merge tasks run one after another in submission
		// order.
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Called lazily from openBankCards while the map is empty; several bank names share a
	 * drawable.
	 */
	private void initBackgrounds() {
		bankBackgrounds.put("北京银行", R.drawable.bank_card_bg_sel_01);
		bankBackgrounds.put("工商银行", R.drawable.bank_card_bg_sel_02);
		bankBackgrounds.put("华夏银行", R.drawable.bank_card_bg_sel_02);
		bankBackgrounds.put("华夏银行信用卡", R.drawable.bank_card_bg_sel_02);
		bankBackgrounds.put("广发银行", R.drawable.bank_card_bg_sel_03);
		bankBackgrounds.put("中国银行", R.drawable.bank_card_bg_sel_03);
		bankBackgrounds.put("国家开发银行", R.drawable.bank_card_bg_sel_04);
		bankBackgrounds.put("花旗银行", R.drawable.bank_card_bg_sel_05);
		bankBackgrounds.put("建设银行", R.drawable.bank_card_bg_sel_06);
		bankBackgrounds.put("交通银行", R.drawable.bank_card_bg_sel_06);
		bankBackgrounds.put("浦发银行", R.drawable.bank_card_bg_sel_06);
		bankBackgrounds.put("上海银行境外热线", R.drawable.bank_card_bg_sel_06);
		bankBackgrounds.put("兴业银行", R.drawable.bank_card_bg_sel_06);
		bankBackgrounds.put("交通银行信用卡", R.drawable.bank_card_bg_sel_06);
		bankBackgrounds.put("邮储银行", R.drawable.bank_card_bg_sel_07);
		bankBackgrounds.put("邮政银行", R.drawable.bank_card_bg_sel_07);
		bankBackgrounds.put("中国农业银行", R.drawable.bank_card_bg_sel_08);
		bankBackgrounds.put("中信银行", R.drawable.bank_card_bg_sel_09);
		bankBackgrounds.put("中信银行信用卡", R.drawable.bank_card_bg_sel_09);
		bankBackgrounds.put("北京农村商业银行", R.drawable.bank_card_bg_sel_10);
	}
		
	/**
	 * Unknown names, including null, fall back to the default background.
	 */
	public int getBackgroundRes(String bankName) {
		Integer bgd = bankBackgrounds.get(bankName);
		if (bgd == null) {
			bgd = R.drawable.bank_card_bg_sel_default;
		}
		return bgd;
	}
	
	public static BankCardManager getInstance() {
		return instance;
	}
	
	public void clear() {
		accountsByNumber.clear();
		frozen = false; // 重新回到可加账户的状态
	}
	
	public void freeze() {
		frozen = true;
	}
	
	public void addTransaction(ContentRecognHelper.BankRecogn bank, String bankName, String smsText, long smsTime) {
		if (frozen) { // 冻结后不再添加交易
			return;
		}
		// Accounts are keyed by bank.strNumber, and the same string becomes the account's
		// cardTail, which selectAccount later uses as the key.
		BankCardAccount account = accountsByNumber.get(bank.strNumber);
		// The SMS receive time, not the parsed time text, orders the transaction and decides its
		// period.
		BankTransaction trans = new BankTransaction(bank.strTimeStr, bank.strMoneyReason,
				bank.strMoney, bank.strTotalMoney, smsTime, smsText);
		if (account == null) {
			account = new BankCardAccount(bankName, bank.strNumber);
			account.addTransaction(trans);
			accountsByNumber.put(bank.strNumber, account);
		} else {
			account.addTransaction(trans);
		}
	}
	
	public int getAccountCount() {
		return accountsByNumber.size();
	}
	
	/**
	 * 按最近交易时间降序插入账户列表
	 */
	private static void insertSorted(LinkedList<BankCardAccount> accountList, BankCardAccount account) {
		int index = 0;
		for (BankCardAccount anotherAccount: accountList) {
			// An equal lastTime stops the scan, so an account goes before existing ones with the
			// same time, and the HashMap's iteration order settles ties.
			if (account.lastTime < anotherAccount.lastTime) {
				index++;
			} else { // 在相邻的两个账户之间找到一个位置
				break;
			}
		}
		accountList.add(index, account);
	}

	/**
	 * 构造一个按最近交易时间降序排列的新账户列表
	 */
	public ArrayList<BankCardAccount> getAccountList() {
		// Each account is inserted into a LinkedList kept in sorted order, and the result is then
		// copied into an ArrayList for indexed access by the adapter.
		LinkedList<BankCardAccount> accountList = new LinkedList<BankCardAccount>();
		Iterator<BankCardAccount> accountVals = accountsByNumber.values().iterator();
		while (accountVals.hasNext()) {
			insertSorted(accountList, accountVals.next());
		}
		ArrayList<BankCardAccount> accounts = new ArrayList<>();
		accounts.addAll(accountList);
		return accounts;
	}

	public void setCurrentNode(TelNode node) {
		currentNode = node;
	}
	
	public String getBankName() {
		// The recognized public-number name is cached on the node, so recognition runs again only
		// while it keeps returning null.
		if (currentNode.pubName == null) {
			currentNode.pubName = PubNumRecognizer.getInstance().pubRecognize(currentNode.number);
		}
		return currentNode.pubName == null ? "我的银行卡" : currentNode.pubName;
	}
	
	public void loadLogo(android.widget.ImageView view) {
		AvatarLoader.getInstance().loadAvatar(currentNode, view);
	}
	
	public void openBankCards(Context context, TelNode node) {
		if (bankBackgrounds.size() == 0) {
			initBackgrounds();
		}
		// loadLogo, getBankName and loadTransactions all dereference currentNode, so it is set
		// before the activity starts.
		currentNode = node;
        Intent i = new Intent();
        i.setClass(context, BankCardsActivity.class);
        context.startActivity(i);
	}

	void selectAccount(String cardTail) {
		// An unknown tail leaves the selection null, and openTransactions then starts nothing.
		selectedAccount = accountsByNumber.get(cardTail);
	}
	
	BankCardAccount getSelectedAccount() {
		return selectedAccount;
	}
	
	public void openAccount(Context context, BankCardAccount account) {
		openTransactions(context, account.cardTail, 0); // 初始没有选择时间
	}
	
	public void openTransactions(Context context, String cardTail, long time) {
		selectAccount(cardTail);
		if (selectedAccount != null) {
			// The time is stored on the account itself, so it stays selected until the next
			// openTransactions call for that card.
			selectedAccount.setSelectedTime(time);
			Intent i = new Intent(context, BankTransActivity.class);
			context.startActivity(i);
		}
	}
	
	/**
	 * 未冻结时在后台线程加载交易，已冻结时直接通知重新加载
	 */
	boolean loadTransactions(Context context) {
		// The Handler is created on the calling thread, so its message is handled on that thread's
		// Looper.
		ReloadHandler reload = new ReloadHandler(context);
		if (frozen) { // 已冻结，直接通知重新加载
			reload.sendEmptyMessage(0);
			return false;
		} else { // 在后台加载，完成后再通知重新加载
			// MergeTask gets the reload handler, thread id and number; the method returns true
			// when a background load was queued and false when the reload was posted at once.
			MergeTask task = new MergeTask(context, reload, currentNode.threadId, currentNode.number,
					MergeType.BankTransaction);
			executor.execute(task);
			return true;
		}
	}
}
