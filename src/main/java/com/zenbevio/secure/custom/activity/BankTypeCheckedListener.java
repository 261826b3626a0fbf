package com.zenbevio.secure.custom.activity;

import android.widget.RadioGroup;

/** Switches the list of supported banks between debit and credit cards. */
class BankTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {
	private final LLBindCardInit activity;

	BankTypeCheckedListener(LLBindCardInit activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		boolean credit = checkedId == activity.getViewId("ll_credit_rb");
		activity.bankListAdapter.setList(credit ? activity.creditList : activity.debitList);
		activity.bankListView.setSelection(0);
	}
}
