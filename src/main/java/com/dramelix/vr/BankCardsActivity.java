/*
 * Lists the bank name and card accounts from the BankCardManager singleton and keeps the list
 * current through a local broadcast. onCreate wires the views and registers the receiver for the
 * load action, then starts loadTransactions and shows a list footer when that call returns true.
 * Each broadcast hides the footer and refreshes the cards; if there were no cards at creation, it
 * first re-counts them and shows the empty tip when there are still none. onStart rebuilds the
 * adapter, and onDestroy unregisters the receiver.
 */
package com.dramelix.vr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.dramelix.report.KpiManager;

public class BankCardsActivity extends Activity implements View.OnClickListener {
	
	private TextView bankNameView;
	/**
	 * Set once in onCreate and not updated afterwards. The receiver re-counts accounts only while
	 * this snapshot is zero.
	 */
	private int cardCount = 0;
	private BankCardsListView cardsListView;
	private LoadingEmptyTipView emptyTipView;
	private BroadcastReceiver reloadReceiver;
	private IntentFilter reloadFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_bank_cards);
	    
	    findViewById(R.id.bank_cards_back).setOnClickListener(this);
	    
	    BankCardManager bcm = BankCardManager.getInstance();
	    bankNameView = (TextView) findViewById(R.id.bank_name);
	    bankNameView.setText(bcm.getBankName());
	    cardsListView = (BankCardsListView) findViewById(R.id.bank_cards_listview);
	    emptyTipView = (LoadingEmptyTipView) findViewById(R.id.bank_cards_zero);
	    
	    cardCount = bcm.getAccountCount();
	    if (cardCount > 0) {
	    	// Removes KPI "ACY" asynchronously whenever at least one account exists. The receiver
	    	// repeats this for the case where no cards existed at creation.
	    	KpiManager.removeKpiAsync("ACY");
	    }
	    
	    reloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// When cards already existed at creation, this block is skipped and only the list
				// is refreshed.
				if (cardCount == 0) {
					BankCardManager bcm = BankCardManager.getInstance();
					int count = bcm.getAccountCount();
					if (count > 0) {
						KpiManager.removeKpiAsync("ACY");
					}
					else {
						emptyTipView.setVisibility(View.VISIBLE);
						emptyTipView.showEmpty();
					}
				}
				// The footer is removed before the refresh; hideFooter does nothing when no footer
				// was added.
				cardsListView.hideFooter();
				cardsListView.refreshCards();
			}
	    };
	    
	    reloadFilter = new IntentFilter("com.dramelix.vr.LOAD_BANK_TRANS_ACTION");
	    // Registration lasts from onCreate to onDestroy, so broadcasts are handled even while the
	    // activity is stopped.
	    LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, reloadFilter);
	     
	    // The footer appears only when loadTransactions returns true. The next broadcast on this
	    // action removes it again.
	    if (BankCardManager.getInstance().loadTransactions(this)) {
	    	cardsListView.showFooter();
	    }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so each return to the screen replaces the adapter. refreshCards
		// relies on this having run first.
		cardsListView.setupAdapter();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.bank_cards_back:
		    	this.finish();
		    	break;
		    
		    default:
		    	break;
		}
	}
	
}
