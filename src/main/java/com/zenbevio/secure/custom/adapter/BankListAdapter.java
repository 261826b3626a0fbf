package com.zenbevio.secure.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbevio.secure.custom.common.BaseActivity;
import com.zenbevio.secure.custom.domain.BankCardItem;

import java.util.List;

/** The banks whose cards can pay, one row each with the bank's name. */
public class BankListAdapter extends BaseAdapter {
	private final Context context;
	private final BaseActivity resources;
	private List<BankCardItem> banks;

	public BankListAdapter(Context context, List<BankCardItem> banks, BaseActivity resources) {
		this.context = context;
		this.banks = banks;
		this.resources = resources;
	}

	public void setList(List<BankCardItem> banks) {
		this.banks = banks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return banks == null ? 0 : banks.size();
	}

	@Override
	public Object getItem(int position) {
		return banks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(resources.getLayoutId("ll_bank_list_item"), parent, false);
		TextView name = (TextView) row.findViewById(resources.getViewId("ll_bank_name"));
		name.setText(banks.get(position).bankname);
		return row;
	}
}
