/*
 * ListView that owns a BankCardAdapter and an optional footer inflated from a layout. The hosting
 * activity creates the adapter, asks it to refresh, and adds or removes the footer.
 */
package com.dramelix.vr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sg.valdatra.R;

final public class BankCardsListView extends ListView {
	private BankCardAdapter adapter;
	private LinearLayout footerView;
	
	public BankCardsListView(Context context) {
		super(context);
	}

	public BankCardsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BankCardsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each call builds and installs a fresh adapter, replacing the previous one.
	 */
	void setupAdapter() {
		adapter = new BankCardAdapter(getContext());
		setAdapter(adapter);
	}

	void refreshCards() {
		// Requires setupAdapter to have run; before that, adapter is null.
		adapter.refresh();
	}

	void showFooter() {
		// Every call inflates and adds another footer, while footerView keeps only the newest, so
		// hideFooter can remove only that one.
		footerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bank_cards_list_footer, null);
		addFooterView(footerView);
	}

	void hideFooter() {
		// The guard avoids calling removeFooterView when no footer is present.
		if(getFooterViewsCount()>0) {
		    removeFooterView(footerView);
		}
	}
}
