package com.dramelix.vr;

import com.dramelix.threadchat.ThreadItem;

import java.util.List;

/**
 * Static hand-off between screens; not synchronized, so it is meant for use on one thread.
 */
public final class PendingTickets {
	/** Items handed to the next TrainTicketAdapter; cleared once loaded */
	public static List<ThreadItem> tickets;
	/* Which ticket the user has selected */
	public static TrainTicketAdapter.TicketItem selectedItem = null;
}
