/*
 * The train ticket screen: a back button, the ticket list, and a bottom bar that toggles between
 * all tickets and valid tickets only. Counts arrive through onCountsChanged and are cached, so
 * refreshEmptyView can pick the empty message and switcher icon for the current filter after each
 * toggle. onCreate calls refreshEmptyView while both counts are still 0, so the empty message
 * shows until counts arrive.
 */
package com.dramelix.vr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.report.KpiManager;

public class TrainTicketsActivity extends Activity implements View.OnClickListener,
		TrainTicketAdapter.CountsListener {
	
	private int ticketCount = 0;
	private int validCount = 0;
	
	private ImageView switcherIcon;
	private TrainTicketListView ticketList;
	private View bottomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_tickets);
		
		findViewById(R.id.train_tickets_back).setOnClickListener(this);
		ticketList = (TrainTicketListView) findViewById(R.id.train_tickets_listview);
		ticketList.setupAdapter(this);
		bottomBar = findViewById(R.id.train_tickets_bottom);
		bottomBar.setOnClickListener(this);
		switcherIcon = (ImageView) bottomBar.findViewById(R.id.validTicketsSwitcher);
		refreshEmptyView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.train_tickets_back:
			finish();
			break;
		case R.id.train_tickets_bottom:
			KpiManager.removeKpiAsyncWithContext(this, "ACE");
			// The list toggles first and the screen refreshes after, so the icon and message match
			// the new filter.
			ticketList.toggleValidOnly();
			refreshEmptyView();
			break;
		}
	}
	
	private void refreshEmptyView() {
		TextView emptyText = (TextView) findViewById(R.id.train_tickets_zero);
		if (ticketList.isValidOnly()) {
			switcherIcon.setImageResource(R.drawable.valid_train_ticket_on);
			if (validCount == 0) {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("没有有效车票");
			} else {
				emptyText.setVisibility(View.GONE);
			}
		} else {
			switcherIcon.setImageResource(R.drawable.valid_train_ticket_off);
			if (ticketCount == 0) {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("没有车票");
			} else {
				emptyText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCountsChanged(int ticketCount, int validCount) {
		TextView emptyText = (TextView) findViewById(R.id.train_tickets_zero);
		// This callback only shows the empty message and never hides it; hiding happens in
		// refreshEmptyView. A zero total takes precedence, so counts (0,0) show the no-tickets
		// text.
		if (ticketCount == 0) {
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText("没有车票");
		} else if (validCount == 0) {
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText("没有有效车票");
		}
		// Counts are stored here so the next refreshEmptyView, after a toggle, uses them.
		this.ticketCount = ticketCount;
		this.validCount = validCount;
	}
}
