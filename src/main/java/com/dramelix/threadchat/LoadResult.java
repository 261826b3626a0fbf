package com.dramelix.threadchat;

import com.dramelix.bean.MsgNode;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a conversation that MessageLoadTask hands to ChatListView (message 100): the rows,
 * whether it is the first page, the messages loaded so far, and where the next older page starts.
 */
class LoadResult {
	final boolean isInitial;
	final SearchDirection direction;
	final ArrayList<MsgNode> loadedNodes;
	final ArrayList<ThreadItem> items;
	final boolean allLoaded;
	final long beforeTime;
	/** The row to show first (the search hit), or -1. */
	int position;

	LoadResult(boolean isInitial, SearchDirection direction, ArrayList<MsgNode> loadedNodes,
			ArrayList<ThreadItem> items, boolean allLoaded, long beforeTime) {
		this.isInitial = isInitial;
		this.direction = direction;
		this.loadedNodes = loadedNodes;
		this.items = items;
		this.allLoaded = allLoaded;
		this.beforeTime = beforeTime;
	}
}
