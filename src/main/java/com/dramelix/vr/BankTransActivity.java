/*
 * Shows the transactions of the account selected in BankCardManager, with three floating headers
 * (current month, previous month, earlier) placed over the rows of each period that are visible.
 * When there are at least two accounts, tapping the title opens a popup for switching accounts.
 * onStart registers a refresh receiver for the load action and starts loadTransactions; onStop
 * unregisters it. Header placement is recomputed on every scroll event, and through RefreshHandler
 * after each resume and each account switch.
 */
package com.dramelix.vr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.util.DeviceInfo2;

import java.util.ArrayList;

public class BankTransActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

	private BankCardManager bankManager;
	private ArrayList<BankCardAccount> bankCards;
	private TextView titleName;
	private TextView titleTail;
	private PopupWindow cardPopup;
	private ListView transList;
	private TextView curMonthHeader;
	private TextView lastMonthHeader;
	private TextView earlierHeader;
	private BankTransAdapter transAdapter;
	private BroadcastReceiver refreshReceiver;
	private IntentFilter refreshFilter;
	/**
	 * Posts the header re-layout as a message instead of running it inline in onResume or the card
	 * listener.
	 */
	private RefreshHandler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_bank_trans);
	    
	    findViewById(R.id.bank_trans_back).setOnClickListener(this);
	    
	    bankManager = BankCardManager.getInstance();
	    BankCardAccount account = bankManager.getSelectedAccount();
	    titleName = (TextView) findViewById(R.id.bank_trans_title_name);
	    titleTail = (TextView) findViewById(R.id.bank_trans_title_tail);
	    titleName.setText(account.bankName);
	    titleTail.setText(account.cardTail);
	    ImageView changeCard = (ImageView) findViewById(R.id.bank_trans_change_card);
	    bankCards = bankManager.getAccountList();
	    // The title and the change-card icon react to taps only when there are at least two
	    // accounts; otherwise the icon is hidden.
	    if (bankCards.size() >= 2) {
	        titleName.setOnClickListener(this);
	        titleTail.setOnClickListener(this);
	        changeCard.setVisibility(View.VISIBLE);
	        changeCard.setOnClickListener(this);
	    }
	    else {
	    	changeCard.setVisibility(View.GONE);
	    }
	    
	    curMonthHeader = (TextView) findViewById(R.id.bank_trans_timeCategory_curMonth);
	    lastMonthHeader = (TextView) findViewById(R.id.bank_trans_timeCategory_lastMonth);
	    earlierHeader = (TextView) findViewById(R.id.bank_trans_timeCategory_earlier);
	    
	    transAdapter = new BankTransAdapter(this, account);
	    transList = (ListView) findViewById(R.id.bank_trans_listview);
	    transList.setAdapter(transAdapter);
	    // 后台取得选中记录的位置后将列表滚动至该行
	    new AsyncTask<BankCardAccount, Void, Integer>() {
	    	@Override
	    	protected Integer doInBackground(BankCardAccount... accounts) {
	    		return accounts[0].indexOfSelected();
	    	}
	    	@Override
	    	protected void onPostExecute(Integer index) {
	    		int idx = index.intValue();
	    		int count = transList.getCount();
	    		// indexOfSelected runs off the main thread. A result outside the list, such as -1,
	    		// or 50 when there are 40 rows, leaves the scroll position unchanged.
	    		if (idx >= 0 && idx < count) {
	    			transList.setSelection(idx);
	    		}
	    	}
	    }.execute(account);
	    
	    refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				transAdapter.refresh();
			}
	    };
	    // The filter is created here, but the receiver is registered in onStart and removed in
	    // onStop, so refreshes arrive only while the activity is visible.
	    refreshFilter = new IntentFilter("com.dramelix.vr.LOAD_BANK_TRANS_ACTION");
	    
	    handler = new RefreshHandler(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, refreshFilter);
		// A load is started on every start. Its broadcast triggers transAdapter.refresh through
		// the receiver.
		BankCardManager.getInstance().loadTransactions(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The message is handled later on the main thread, after onResume has returned, and then
		// lays out the headers from the list's current children.
		handler.sendEmptyMessage(handler.refreshWhat);
		transList.setOnScrollListener(this);		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.bank_trans_back:
		    	this.finish();
		    	break;
		    	
		    case R.id.bank_trans_title_name:
		    case R.id.bank_trans_title_tail:
		    case R.id.bank_trans_change_card:
		    	this.showCardMenu();
		    	break;
		    
		    default:
		    	break;
		}
	}
	
	void showCardMenu() {
		// Works as a toggle: a showing popup is dismissed, and otherwise a new popup is built from
		// scratch each time.
		if (cardPopup != null && cardPopup.isShowing()) {
			cardPopup.dismiss();
		}
		else {
			// 获取附着点的位置
	        int []location = new int[2];
	        // The popup is placed at the title's x position and at the top edge of the transaction
	        // list.
	        titleName.getLocationOnScreen(location);
	        int []mlocation = new int[2];
	        transList.getLocationOnScreen(mlocation);
	        // 初始化弹出层布局
	        LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        final View popupContent = mLayoutInflater.inflate(R.layout.changebankcard_popmenu, null);
	        LinearLayout cardsWrap = (LinearLayout) popupContent.findViewById(R.id.changebankcard_popmenu_maincontent);
	        popupContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the popup's content view closes it without changing the account.
					cardPopup.dismiss();
				}
	        });
	        // 添加银行卡列表
	        View.OnClickListener cardListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BankCardAccount account = (BankCardAccount) v.getTag();
					titleName.setText(account.bankName);
					titleTail.setText(account.cardTail);
					// Switches the account in the manager by card tail, points the adapter at it,
					// and re-posts the header layout, because the visible periods change with the
					// data.
					bankManager.selectAccount(account.cardTail);
					transAdapter.setAccount(account);
					transAdapter.notifyDataSetChanged();
					handler.sendEmptyMessage(handler.refreshWhat);
					cardPopup.dismiss();
				}
	        };
	        // One row per account in bankCards, the list captured in onCreate. Each row's tag
	        // carries its account for cardListener.
	        for (BankCardAccount account : bankCards) {
	        	View view = mLayoutInflater.inflate(R.layout.changedbankcard_popmenu_item, null);
	        	cardsWrap.addView(view);
	        	TextView tv = (TextView) view.findViewById(R.id.changebankcard_popmenu_item_card);
	        	tv.setOnClickListener(cardListener);
	        	tv.setText(account.bankName + account.cardTail);
	        	tv.setTag(account);
	        }
	        // 创建PopupWindow对象
	        cardPopup = new PopupWindow(BankTransActivity.this);
	        cardPopup.setContentView(popupContent);
	        // The width is the screen's short side and the height matches the list, so the popup
	        // covers the list area.
	        cardPopup.setWidth(DeviceInfo2.getInstance(this).screenShortSide);
	        cardPopup.setHeight(transList.getHeight());
	        // 设置PopupWindow的显示和隐藏
	        cardPopup.setFocusable(true);
	        cardPopup.setTouchable(true);
	        cardPopup.setOutsideTouchable(true);
	        // 设置PopupWindow的背景
	        ColorDrawable cd = new ColorDrawable(Color.parseColor("#000000"));
	        // Alpha 0 makes the background fully transparent. Setting a background drawable lets
	        // outside touches dismiss the popup.
	        cd.setAlpha(0);
	        cardPopup.setBackgroundDrawable(cd);
	        // 显示PopupWindow
	        cardPopup.showAtLocation(transList, Gravity.NO_GRAVITY, location[0], mlocation[1]);
		}
	}
	
	/**
	 * Static nested handler that holds the activity reference; only messages with what 100 trigger
	 * a header update.
	 */
	private static class RefreshHandler extends Handler {
		BankTransActivity activity;
		/**
		 * A final int initialised with a constant is a compile-time constant, which is why it can
		 * serve as a case label.
		 */
		final int refreshWhat = 100;
		
		RefreshHandler(BankTransActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			    case refreshWhat:
			    	activity.updateSectionHeaders();
			    	break;
			    	
			    default:
			    	break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		layoutSectionHeaders(firstVisibleItem, visibleItemCount);
	}

	private void updateSectionHeaders() {
		// Rebuilds the visible range from the list's current state so the headers can be placed
		// without a scroll event. The child count stands in for the number of visible items.
		int firstVisibleItem = transList.getFirstVisiblePosition() + transList.getHeaderViewsCount();
		int visibleItemCount = transList.getChildCount();
		layoutSectionHeaders(firstVisibleItem, visibleItemCount);
	}
	
	private void layoutSectionHeaders(int firstVisibleItem, int visibleItemCount) {
		int headers = transList.getHeaderViewsCount();
		// limit is the exclusive end index into the transactions. Example: firstVisibleItem 5,
		// visibleItemCount 4 and no list headers scan indices 5 to 8.
		int limit = firstVisibleItem + visibleItemCount - headers;
		
		int countCurMonth = 0;
		int firstCurMonth = -1;
		int countLastMonth = 0;
		int firstLastMonth = -1;
		int countEarlier = 0;
		int firstEarlier = -1;
		ArrayList<BankTransaction> trans = transAdapter.getTransactions();
		
		// Subtracting the header count turns list positions into transaction indices; trans must
		// hold at least limit entries.
		for (int i = firstVisibleItem - headers; i < limit; i++) {
			BankTransaction bt = trans.get(i);
			if (bt.period == TransactionPeriod.CurrentMonth) {
				countCurMonth++;
				if (firstCurMonth < 0) {
					// Stores the position among the visible children, not in the data. Example:
					// i=7 with firstVisibleItem 5 and no headers gives child 2.
					firstCurMonth = i + headers - firstVisibleItem;
				}
			}
			else if (bt.period == TransactionPeriod.PreviousMonth) {
				countLastMonth++;
				if (firstLastMonth < 0) {
					firstLastMonth = i + headers - firstVisibleItem;
				}
			}
			else if (bt.period == TransactionPeriod.Earlier) {
				countEarlier++;
				if (firstEarlier < 0) {
					firstEarlier = i + headers - firstVisibleItem;
				}
			}
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converts 12dp to pixels with rounding; at density 2.0, 24.5 becomes 24.
		int pixels = (int) (12 * metrics.density + 0.5);
		placeHeader(countCurMonth, firstCurMonth, curMonthHeader, pixels);
		placeHeader(countLastMonth, firstLastMonth, lastMonthHeader, pixels);
		placeHeader(countEarlier, firstEarlier, earlierHeader, pixels);
	}
	
	private void placeHeader(int records, int first, View header, int offset) {
		if (records > 0) {
			header.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
			// With a single visible row, or when the period starts below the top child, the header
			// follows that row's top; a row partly scrolled off has a negative top, so its header
			// moves up with it. When several rows start at the top child, the header stays pinned
			// at the offset.
			if (records == 1 || (records > 1 && first > 0)) {
				View v = transList.getChildAt(first);
				params.topMargin = v.getTop() + offset;
			}
			else {
				params.topMargin = offset;
			}
			header.setLayoutParams(params);
		}
		else {
			// A period with no visible rows hides its header.
			header.setVisibility(View.GONE);
		}
	}

}
