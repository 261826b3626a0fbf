package com.dramelix.threadchat;

import android.view.View;

import com.sg.valdatra.R;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.util.AdMarker;

import java.util.HashSet;
import java.util.Set;

/**
 * The card of a railway ticket message: train, date and time, station and passengers.
 */
class TrainTicketHolder extends BaseItemHolder {

	/** Messages whose card was tapped in this conversation, for the usage report. */
	private static final Set<Integer> selected = new HashSet<Integer>();

	private final ChatListActivity activity;

	TrainTicketHolder(ChatListActivity activity) {
		this.activity = activity;
	}

	static void clearSelected() {
		selected.clear();
	}

	static long selectedCount() {
		return selected.size();
	}

	@Override
	void findViews(View root) {
		findCardViews(root, R.id.railway_ticket_surface, R.id.railway_ticket_title, R.id.railway_ticket_detail,
				R.id.railway_ticket_sms_text, R.id.railway_ticket_sim, R.id.railway_ticket_datetime,
				R.id.railway_ticket_selection);
	}

	void bindData(final MergedMsgNode node, int position, boolean selectMode, boolean multiSelectMode,
			boolean checked, boolean showSimInfo) {
		bindCommon(node, position, selectMode, multiSelectMode, checked, showSimInfo, activity, activity);
		AdMarker.TicketInfo ticket = node.getTrainInfo();
		if (ticket != null) {
			title.setText(ticket.train + " " + ticket.date + " " + ticket.lunarDate);
			StringBuilder people = new StringBuilder(ticket.departPlace == null ? "" : ticket.departPlace);
			if (ticket.passengers != null) {
				for (int i = 0; i < ticket.passengers.length; i++) {
					people.append(' ').append(ticket.passengers[i]);
					if (ticket.seats != null && i < ticket.seats.length) {
						people.append(' ').append(ticket.seats[i]);
					}
				}
			}
			detail.setText(people.toString());
		}
		surface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected.add(node.msgId);
			}
		});
	}
}
