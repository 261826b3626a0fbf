package com.zenbevio.secure.custom.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zenbevio.secure.custom.domain.BankCardItem;

/** A bank picked from the supported list goes on to the card's details. */
class BankItemClickListener implements AdapterView.OnItemClickListener {
	private final LLBindCardInit activity;

	BankItemClickListener(LLBindCardInit activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedBankCard = (BankCardItem) activity.bankListAdapter.getItem(position);
		activity.goToBindCardDetail();
	}
}
