/*
 * Turns the ticket items left in PendingTickets.tickets into list rows, reading that static list
 * once in the constructor and then clearing it, so it must be filled before the adapter is built.
 * Each selectable MergedMsgNode that has train info becomes a TicketItem, kept in allItems in
 * ascending expiry order. visibleItems holds either only active tickets or all of them, depending
 * on validOnly, which toggleValidOnly flips. getView binds a recycled row, greys it and shows a
 * status icon for returned, rescheduled or expired tickets. A click stores the ticket in
 * PendingTickets.selectedItem before opening SingleTrainTicketActivity.
 */
package com.dramelix.vr;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.report.KpiManager;
import com.dramelix.threadchat.ThreadItem;
import com.dramelix.util.AdMarker;
import com.dramelix.util.AdMarker.AdRecogState;
import com.dramelix.util.AdMarker.TicketInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

final class TrainTicketAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<TicketItem> visibleItems;
	private ArrayList<TicketItem> allItems;
	private List<CountsListener> listeners;
	/**
	 * true shows only active tickets; false shows every ticket.
	 */
	private boolean validOnly = true;

	boolean isValidOnly() {
		return validOnly;
	}

	/**
	 * Receives the total and visible ticket counts, once per listener, at the end of construction.
	 */
	interface CountsListener {
		void onCountsChanged(int allCount, int visibleCount);
	}

	/**
	 * Snapshot of one ticket's train info; expireAt comes from the message date plus the ticket's
	 * date and lunar date, and states is assigned by loadItems after construction.
	 */
	static final class TicketItem {
		String title;
		String date;
		String lunarDate;
		long expireAt;
		String[] passengers;
		String departPlace;
		String trainNumber;
		String[] seatTypes;
		AdRecogState[] states;
		String body;

		TicketItem(MergedMsgNode mergedMsgNode) {
			TicketInfo trainInfo = mergedMsgNode.getTrainInfo();
			title = trainInfo.title;
			date = trainInfo.date;
			lunarDate = trainInfo.lunarDate;
			expireAt = AdMarker.computeExpireAt(mergedMsgNode.date, trainInfo.date, trainInfo.lunarDate);
			passengers = trainInfo.passengers;
			departPlace = trainInfo.departPlace;
			trainNumber = trainInfo.train;
			seatTypes = trainInfo.seats;
			body = mergedMsgNode.body;
		}

		/**
		 * Active means not expired and passenger states neither all Returned nor all Rescheduled;
		 * states {Returned, Normal} keep the ticket active.
		 */
		boolean isActive() {
			return !isExpired() && !allReturned() && !allRescheduled();
		}

		/**
		 * Lists only passengers whose state at the same index is Normal, space separated without a
		 * trailing space; passengers {A, B, C} with states {Normal, Returned, Normal} give "A C",
		 * and more passengers than states give an empty string.
		 */
		String joinNormalPassengers() {
			StringBuilder passenger = new StringBuilder();
			if (passengers.length <= states.length) {
				for (int i = 0; i < passengers.length; ++i) {
					if (states[i] == AdRecogState.Normal) {
						passenger.append(passengers[i]).append(" ");
					}
				}
			}
			if (passenger.length() > 0) {
				passenger.deleteCharAt(passenger.length() - 1);
			}
			return passenger.toString();
		}

		/**
		 * Used for inactive rows, where every passenger is listed whatever their state.
		 */
		private String joinPassengers() {
			StringBuilder passenger = new StringBuilder();
			for (String passenger1 : passengers) {
				passenger.append(passenger1).append(" ");
			}
			if (passenger.length() > 0) {
				passenger.deleteCharAt(passenger.length() - 1);
			}
			return passenger.toString();
		}

		/**
		 * Compares against the clock at each call, so a ticket can become expired between
		 * refreshes without any reload.
		 */
		boolean isExpired() {
			long now = System.currentTimeMillis();
			return expireAt < now;
		}

		/**
		 * An empty states array leaves the flag true here and in allRescheduled, so such a ticket
		 * is never active.
		 */
		boolean allReturned() {
			boolean allDown = true;
			for (AdRecogState state : states) {
				if (state != AdRecogState.Returned) {
					allDown = false;
				}
			}
			return allDown;
		}

		boolean allRescheduled() {
			boolean isAllRescheduled = true;
			for (AdRecogState state : states) {
				if (state != AdRecogState.Rescheduled) {
					isAllRescheduled = false;
				}
			}
			return isAllRescheduled;
		}
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * listeners is iterated during construction, so it must be non-null, and each listener hears
	 * the counts before the constructor returns.
	 */
	public TrainTicketAdapter(Context context, List<CountsListener> listeners) {
		this.inflater = LayoutInflater.from(context);
		this.listeners = listeners;
		loadItems();
	}

	private void loadItems() {
		visibleItems = new ArrayList<>();
		allItems = new ArrayList<>();
		LinkedList<TicketItem> tickets = new LinkedList<>();
		if (PendingTickets.tickets != null) {
			for (ThreadItem item : PendingTickets.tickets) {
				if (!item.isSelectable()) {
					continue;
				}
				// Selectable items are cast to MergedMsgNode; those without train info produce no
				// row.
				MergedMsgNode mergedMsgNode = (MergedMsgNode) item;
				if (mergedMsgNode.getTrainInfo() == null) {
					continue;
				}
				TicketItem ticketItem = new TicketItem(mergedMsgNode);
				ticketItem.states = mergedMsgNode.partStates;
				insertSorted(tickets, ticketItem);
			}
			// Clearing makes the handoff one-shot: an adapter built afterwards finds no tickets.
			PendingTickets.tickets = null;
		}

		// allItems keeps the ascending expiry order built by insertSorted, which visibleItems
		// inherits.
		allItems.addAll(tickets);
		refreshVisible();
		// Listeners hear only the initial counts; toggleValidOnly does not notify them.
		for (CountsListener listener : listeners) {
			listener.onCountsChanged(allItems.size(), visibleItems.size());
		}
	}

	/**
	 * Rebuilds visibleItems in place from allItems, judging isActive against the current time.
	 */
	private void refreshVisible() {
		visibleItems.clear();
		int allSize = allItems.size();
		for (int i = 0; i < allSize; ++i) {
			TicketItem item = allItems.get(i);
			if (item.isActive()) {
				visibleItems.add(item);
			}
		}
	}

	/**
	 * Scans for the first ticket whose expiry is not earlier and inserts before it; expiry 20 into
	 * [10, 20, 30] lands at index 1, ahead of the equal entry.
	 */
	private static void insertSorted(LinkedList<TicketItem> tickets, TicketItem ticketItem) {
		/* Insert tickets in increasing order of expiry */
		int i = 0;
		for (TicketItem ti : tickets) {
			if (ticketItem.expireAt <= ti.expireAt) {
				break;
			}
			++i;
		}
		tickets.add(i, ticketItem);
	}

	/**
	 * Turning the filter back on re-runs isActive, so tickets that expired since loading drop out;
	 * turning it off shows every ticket in expiry order.
	 */
	void toggleValidOnly() {
		validOnly = !validOnly;
		if (validOnly) {
			refreshVisible();
		} else {
			visibleItems.clear();
			visibleItems.addAll(allItems);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	public TicketItem getItemAt(int position) {
		return visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in visibleItems, so the same ticket gets a different id after the
		// filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TicketItem item = getItemAt(position);
		ViewHolder holder;
		// A new row caches its child views in a ViewHolder set as the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_simple_train_ticket, null);
			holder.dateView = (TextView) convertView.findViewById(R.id.simple_train_ticket_date);
			holder.lunarView = (TextView) convertView.findViewById(R.id.simple_train_ticket_lunar);
			holder.passengersView = (TextView) convertView.findViewById(
					R.id.simple_train_ticket_passengers);
			holder.departView = (TextView) convertView.findViewById(R.id.simple_train_ticket_depart_place);
			holder.numView = (TextView) convertView.findViewById(R.id.simple_train_ticket_num);
			holder.statusView = (ImageView) convertView.findViewById(R.id.simple_train_ticket_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.dateView.setText(item.date);
		// A festival looked up by expiry time replaces the weekday after the lunar date; its first
		// element is the label shown.
		String[] dayOfWeek = AdMarker.getLunarFestival(item.expireAt);
		if (dayOfWeek != null) {
			holder.lunarView.setText(item.lunarDate + " / " + dayOfWeek[0]);
		} else {
			holder.lunarView.setText(item.lunarDate + " / " + formatWeekday(item.expireAt));
		}

		boolean allReturned = item.allReturned();
		boolean allRescheduled = item.allRescheduled();
		boolean isExpired = item.isExpired();
		// Inactive tickets list every passenger, active ones only passengers still Normal.
		if (allReturned || allRescheduled || isExpired) {
			holder.passengersView.setText(item.joinPassengers());
		} else {
			holder.passengersView.setText(item.joinNormalPassengers());
		}
		holder.departView.setText(item.departPlace);
		holder.numView.setText(item.trainNumber);
		// When several conditions hold, the icon follows the order returned, rescheduled, expired.
		if (allReturned) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setImageResource(R.drawable.ic_train_ticket_returned);
		} else if (allRescheduled) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setImageResource(R.drawable.ic_train_ticket_rescheduled);
		} else if (isExpired) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setImageResource(R.drawable.ic_train_ticket_overdue);
		} else {
			holder.statusView.setVisibility(View.GONE);
		}
		// Every field of an inactive row shares one muted color; active rows give the date its own
		// color.
		if (allReturned || allRescheduled || isExpired) {
			holder.dateView.setTextColor(0xFFA5ABB6);
			holder.lunarView.setTextColor(0xFFA5ABB6);
			holder.passengersView.setTextColor(0xFFA5ABB6);
			holder.departView.setTextColor(0xFFA5ABB6);
			holder.numView.setTextColor(0xFFA5ABB6);
		} else {
			holder.dateView.setTextColor(0xFF4D95EF);
			holder.lunarView.setTextColor(0xFF494D58);
			holder.passengersView.setTextColor(0xFF494D58);
			holder.departView.setTextColor(0xFF494D58);
			holder.numView.setTextColor(0xFF494D58);
		}

		// The listener is set on every bind because a recycled row must capture the ticket now at
		// this position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				KpiManager.removeKpiAsync("ACD");
				PendingTickets.selectedItem = item;
				Intent intent = new Intent(context, SingleTrainTicketActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Uses the device's default time zone and Calendar.DAY_OF_WEEK to choose a Chinese weekday
	 * name.
	 */
	private String formatWeekday(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		String day;
		switch (dayOfWeek) {
		case Calendar.MONDAY:
			day = "星期一";
			break;
		case Calendar.TUESDAY:
			day = "星期二";
			break;
		case Calendar.WEDNESDAY:
			day = "星期三";
			break;
		case Calendar.THURSDAY:
			day = "星期四";
			break;
		case Calendar.FRIDAY:
			day = "星期五";
			break;
		case Calendar.SATURDAY:
			day = "星期六";
			break;
		case Calendar.SUNDAY:
			day = "星期日";
			break;
		default:
			day = "星期";
			break;
		}
		return day;
	}

	private static final class ViewHolder {
		private TextView dateView;
		private TextView lunarView;
		private TextView passengersView;
		private TextView departView;
		private TextView numView;
		private ImageView statusView;
	}
}
