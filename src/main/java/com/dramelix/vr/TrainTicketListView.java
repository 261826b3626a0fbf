/*
 * A ticket ListView that shows a header while loading and passes counts on to the activity.
 * setupAdapter must run before toggleValidOnly or isValidOnly; it adds the header and then builds
 * the adapter with two count listeners, the caller's first and then this view. The first
 * onCountsChanged removes the header and clears the field, so later calls do nothing.
 */
package com.dramelix.vr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.sg.valdatra.R;

import java.util.ArrayList;

/**
 * 列表开始加载时显示header，收到车票数量后移除header。
 */
public final class TrainTicketListView extends ListView implements TrainTicketAdapter.CountsListener {
	
	/**
	 * Created only in setupAdapter; toggleValidOnly and isValidOnly assume setupAdapter already ran.
	 */
	private TrainTicketAdapter adapter;
	private View headerView;
	
	public TrainTicketListView(Context context) {
		super(context);
	}

	public TrainTicketListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrainTicketListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	void setupAdapter(TrainTicketAdapter.CountsListener countsListener) {
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.chatlist_header, null);
		// The header is added before setAdapter, which ListView requires on releases before API
		// 19.
		addHeaderView(headerView);
		ArrayList<TrainTicketAdapter.CountsListener> listeners = new ArrayList<>();
		listeners.add(countsListener);
		listeners.add(this);
		adapter = new TrainTicketAdapter(getContext(), listeners);
		setAdapter(adapter);
	}
	
	@Override
	public void onCountsChanged(int ticketCount, int validCount) {
		if (headerView != null) {
			removeHeaderView(headerView);
			headerView = null;
		}
	}
	
	void toggleValidOnly() {
		adapter.toggleValidOnly();
	}

	/**
	 * Returns the adapter's valid-only flag, which is what the activity reads to pick the
	 * valid-tickets icon and text.
	 */
	boolean isValidOnly() {
		return adapter.isValidOnly();
	}
}
