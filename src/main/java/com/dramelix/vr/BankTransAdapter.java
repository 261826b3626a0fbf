/*
 * Lists one account's transactions, newest first, and opens a full-screen detail dialog when a row
 * is tapped. The list is a copy taken from the account on construction, setAccount or refresh;
 * refresh rereads the manager's selected account, so it follows openTransactions. For each row,
 * the account's per-period minimum times decide where a group divider line appears, and its
 * selected time decides which row shows the tag marker.
 */
package com.dramelix.vr;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.util.DeviceInfo2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

final class BankTransAdapter extends BaseAdapter {
	
	private ArrayList<BankTransaction> transactions;
	private BankCardAccount account;
	private LayoutInflater inflater;

	/**
	 * account must be non-null, because setAccount dereferences it at once.
	 */
	public BankTransAdapter(Context context, BankCardAccount account) {
		this.inflater = LayoutInflater.from(context);
		setAccount(account);
	}
	
	void refresh() {
		account = BankCardManager.getInstance().getSelectedAccount();
		// Requires the manager to hold a selected account, or this dereferences null.
		transactions = account.getTransactions();
		notifyDataSetChanged();
	}
	
	void setAccount(BankCardAccount account) {
		this.account = account;
		transactions = this.account.getTransactions();
	}
	
	ArrayList<BankTransaction> getTransactions() {
		return transactions;
	}
	
	@Override
	public int getCount() {
		return transactions.size();
	}
	
	public BankTransaction getTransaction(int position) {
		return transactions.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getTransaction(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 列表项的视图缓存
	 */
	private static final class TransViewHolder {
		private TextView timeCategory;
		private View timeCategoryLine;
		private View itemLayout;
		private View itemTag;
		private TextView time;
		private TextView type;
		private TextView amount;
		private TextView remaining;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BankTransaction transaction = getTransaction(position);
		TransViewHolder holder;
		if (convertView == null) {
			holder = new TransViewHolder();
			convertView = inflater.inflate(R.layout.item_bank_trans, null);
			holder.timeCategory = (TextView) convertView.findViewById(R.id.bank_trans_timeCategory);
			holder.timeCategoryLine = convertView.findViewById(R.id.bank_trans_timeCategoryLine);
			holder.itemLayout = convertView.findViewById(R.id.bank_trans_item_layout);
			holder.itemTag = convertView.findViewById(R.id.bank_trans_item_tag);
			holder.time = (TextView) convertView.findViewById(R.id.bank_trans_time);
			holder.type = (TextView) convertView.findViewById(R.id.bank_trans_type);
			holder.amount = (TextView) convertView.findViewById(R.id.bank_trans_amount);
			holder.remaining = (TextView) convertView.findViewById(R.id.bank_trans_remaining);
			convertView.setTag(holder);
		} else {
			holder = (TransViewHolder) convertView.getTag();
		}
		// Both category views are reset first because rows are reused; the timeCategory text view
		// is never made visible here.
		holder.timeCategory.setVisibility(View.GONE);
		holder.timeCategoryLine.setVisibility(View.GONE);
		// A period's min is its oldest row, the last of its group in the newest-first list; for
		// times [9,7,4] where 7 is the oldest current-month time, the line shows on the row for 7.
		if (account.isCurrentMonthMin(transaction.time)) {
			holder.timeCategoryLine.setVisibility(View.VISIBLE);
		}
		if (account.isPreviousMonthMin(transaction.time)) {
			holder.timeCategoryLine.setVisibility(View.VISIBLE);
		}
		if (account.isEarlierMin(transaction.time)) {
			holder.timeCategoryLine.setVisibility(View.VISIBLE);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		holder.time.setText(sdf.format(new Date(transaction.time)));
		holder.type.setText(transaction.reason);
		// The match is by time, so every row sharing the selected time is tagged; the 0 passed by
		// openAccount matches only a transaction whose time is 0.
		if (account.getSelectedTime() == transaction.time) {
			holder.itemTag.setVisibility(View.VISIBLE);
		} else {
			holder.itemTag.setVisibility(View.GONE);
		}
		holder.amount.setText(transaction.amount);
		// Green for amounts starting with "+", orange for those starting with "-".
		if (transaction.amount.startsWith("+")) {
			holder.amount.setTextColor(0xff40b24a);
		} else if (transaction.amount.startsWith("-")) {
			holder.amount.setTextColor(0xfff87b30);
		}
		// "--" stands for a missing balance and hides the field; balance must be non-null.
		if (transaction.balance.equals("--")) {
			holder.remaining.setVisibility(View.GONE);
		} else {
			holder.remaining.setVisibility(View.VISIBLE);
			holder.remaining.setText(transaction.balance);
		}
		// The listener is re-created on each bind, so it captures this row's transaction.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Context context = v.getContext();
				// Screen metrics are read at tap time, so the dialog size follows the current
				// display.
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager) context.getSystemService(
						Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(dm);
				final Dialog dialog = new Dialog(v.getContext(), R.style.transBgDlg);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dlg_bank_trans_item);
				View dlgView = dialog.findViewById(R.id.bank_trans_item_dlg);
				ViewGroup.LayoutParams lp = dlgView.getLayoutParams();
				// For example, a 1080x1920 screen with a 72-pixel status bar gives a 1080x1848
				// dialog view.
				lp.width = dm.widthPixels;
				int statusBarHeight = DeviceInfo2.getStatusBarHeight(context);
				// 铺满屏幕，但不盖过状态栏
				lp.height = dm.heightPixels - statusBarHeight;
				dlgView.setLayoutParams(lp);
				((TextView) dialog.findViewById(R.id.bank_trans_type)).setText(
						transaction.reason);
				TextView tvAmount = (TextView) dialog.findViewById(R.id.bank_trans_amount);
				tvAmount.setText(transaction.amount);
				if (transaction.amount.startsWith("+")) {
					tvAmount.setTextColor(0xff5dc967);
				} else if (transaction.amount.startsWith("-")) {
					tvAmount.setTextColor(0xfff9853e);
				}
				((TextView) dialog.findViewById(R.id.bank_date_time)).setText(
						transaction.timeText);
				((TextView) dialog.findViewById(R.id.dlg_bank_card_tail_num)).setText(
						account.cardTail);
				((TextView) dialog.findViewById(R.id.bank_trans_balance)).setText(
						transaction.balance);
				((TextView) dialog.findViewById(R.id.bank_sms_text)).setText(
						transaction.smsText);
				// One listener closes the dialog from either the backdrop view or the close
				// button.
				View.OnClickListener closeListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				};
				dlgView.setOnClickListener(closeListener);
				dialog.findViewById(R.id.close_bank_trans_item_dlg).setOnClickListener(
						closeListener);
				dialog.show();
			}
		});
		return convertView;
	}
}
