/*
 * Lists card accounts on the card list screen, one row per BankCardAccount in the order that
 * BankCardManager.getAccountList returns, newest transaction first. The list is a snapshot taken
 * at construction and again on refresh, so accounts added to the manager in between appear only
 * after refresh. Tapping a row asks the manager to open that account's transactions.
 */
package com.dramelix.vr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

final class BankCardAdapter extends BaseAdapter {
	
	private ArrayList<BankCardAccount> accounts;
	private LayoutInflater inflater;
	
	public BankCardAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		accounts = BankCardManager.getInstance().getAccountList();
	}
	
	void refresh() {
		accounts = BankCardManager.getInstance().getAccountList();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return accounts.size();
	}
	
	public BankCardAccount getAccount(int position) {
		return accounts.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getAccount(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable across refresh.
		return position;
	}

	/**
	 * 列表项的视图缓存
	 */
	private static final class CardViewHolder {
		private ImageView logo;
		private TextView name;
		private TextView tail;
		private TextView time;
		private TextView type;
		private TextView amount;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankCardAccount account = getAccount(position);
		CardViewHolder holder;
		// Row views are reused: the holder caches the view lookups once per inflated row, and
		// every field below is rebound on each call.
		if (convertView == null) {
			holder = new CardViewHolder();
			convertView = inflater.inflate(R.layout.item_bank_card, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.bank_card_logo);
			holder.name = (TextView) convertView.findViewById(R.id.bank_card_name);
			holder.tail = (TextView) convertView.findViewById(R.id.bank_card_tail);
			holder.time = (TextView) convertView.findViewById(R.id.bank_card_trans_time);
			holder.type = (TextView) convertView.findViewById(R.id.bank_card_trans_type);
			holder.amount = (TextView) convertView.findViewById(R.id.bank_card_trans_amount);
			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}
		// The background is set on every bind, so a reused row shows its own bank's background.
		convertView.findViewById(R.id.bank_card_surface).
				setBackgroundResource(
						BankCardManager.getInstance().getBackgroundRes(account.bankName));
		// The logo comes from the manager's current node, not from the account, so every row shows
		// the same image.
		BankCardManager.getInstance().loadLogo(holder.logo);
		holder.name.setText(account.bankName);
		holder.tail.setText(account.cardTail);
		// The row shows only the day part of lastTime, not the SMS time text in lastTimeText.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		holder.time.setText(sdf.format(new Date(account.lastTime)));
		holder.type.setText(account.lastReason);
		holder.amount.setText(account.lastAmount);
		// A new listener is set on every bind, so a reused row opens the account it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BankCardManager.getInstance().openAccount(view.getContext(), account);
			}
		});
		return convertView;
	}
}
