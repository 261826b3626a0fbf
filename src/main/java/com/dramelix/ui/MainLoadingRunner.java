/*
 * Builds the two conversation lists for the main screen and hands them to a LoadingHandler as
 * message what 1, which passes them to MainActivity.refreshWithData. Input nodes are split into
 * primary and stranger lists. One summary row stands for the stranger list, primary rows sharing
 * an address are grouped, and the result is sorted by rank. Subjects are then optionally fitted
 * and the first stranger row is lifted to the top. The same TelNodeLists object is cleared and
 * refilled on every run, and the input TelNode objects are changed in place.
 */
package com.dramelix.ui;

import android.graphics.Paint;
import android.os.Message;

import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.threadchat.ChatThread;
import com.dramelix.util.Logger2;
import com.dramelix.util.SortComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MainLoadingRunner implements Runnable {
	private final LoadingHandler handler;
	private final List<TelNode> nodes;
	/**
	 * Reused on every run and sent as the message payload, so the receiver holds the same object
	 * that the next run clears.
	 */
	private final TelNodeLists result;
	private final SmsDatabaseHelper blockManager;
	private final Paint paint;
	private final int maxWidth;
	/**
	 * Only gates subject fitting in run; when false, displaySubject is not recomputed on that
	 * pass.
	 */
	private boolean sortEnabled = true;
	

	MainLoadingRunner(MainActivity activity,
			LoadingHandler handler, List<TelNode> nodes, Paint paint,
			int maxWidth) {
		this.handler = handler;
		this.nodes = nodes;
		result = new TelNodeLists();
		blockManager = SmsDatabaseHelper.getInstance(activity);
		this.paint = paint;
		this.maxWidth = maxWidth;
		
	}
	
	void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	public void run() {
		Logger2.error("MainActivityLoadingRunner", "run In");

		prepareData();

		if (sortEnabled) {
			MainActivityHelper.truncateSubjects(result.primaryNodes, paint,
					maxWidth);

		}
		ArrayList<TelNode> primaryNodes = result.primaryNodes;

		// When no stranger row is found topindex stays 0, so nothing moves; otherwise the first
		// stranger row is moved to position 0 and the others keep their order.
		int topindex = 0;
		for (int i = 0, size = primaryNodes.size(); i < size; i++) {
			TelNode tn = primaryNodes.get(i);
			if (tn.isStranger()) {
				topindex = i;
				break;
			}
		}

		if (topindex > 0) {
			primaryNodes.add(0, primaryNodes.remove(topindex));
		}

		Message m = handler.obtainMessage();
		m.obj = result;
		m.what = 1;
		handler.sendMessage(m);
	}

	private void prepareData() {
		Logger2.error("MainActivityLoadingRunner", "prepareData In");

		TelNodeLists result = this.result;

		result.primaryNodes.clear();
		result.secondaryNodes.clear();

		// Thread ids from SmsDatabaseHelper that markBlocked checks stranger rows against.
		Set<Integer> siIds = blockManager.getThreadIdsWithOperation();

		ArrayList<TelNode> primaryNodes = result.primaryNodes;
		ArrayList<TelNode> secondaryNodes = result.secondaryNodes;

		/*
		 * 将会话列表分为两部分，并判断会话是否被屏蔽
		 */
		for (TelNode n : nodes) {

			if (!n.isDisplayable()) {
				continue;
			}

			// A stranger goes to the primary list only when it has messages, a body and a thread
			// id in siIds. Short-circuit evaluation means markBlocked runs only in that case,
			// where it also sets the blocked mark. Every other stranger goes to the secondary
			// list.
			if (n.isStranger()
					&& !(n.msgCount > 0 && n.body != null
							&& MainActivityHelper.markBlocked(n, siIds))) {

				TelNode.markStranger(n);
				secondaryNodes.add(n);

			} else {
				MainActivityHelper.initNodeState(n);
				primaryNodes.add(n);
			}
		}

		SortComparators.TelNodeRankComparator rankComparator = new SortComparators.TelNodeRankComparator();
		// 把会话消息框 插入在最后一条短信下
		if (secondaryNodes.size() > 0) {
			// After sorting, the first secondary node is the one whose name, text, time and thread
			// id the summary row copies.
			Collections.sort(secondaryNodes, rankComparator);

			TelNode latestInvalid = secondaryNodes.get(0);
			// The summary row is a new node with its own extra. It takes the top stranger's
			// address, so it is grouped with any primary row of that same address below.
			TelNode invalidSmsMark = new TelNode();

			invalidSmsMark.name = latestInvalid.name;
			invalidSmsMark.draftText = latestInvalid.draftText;
			invalidSmsMark.body = latestInvalid.body;
			invalidSmsMark.date = latestInvalid.date;
			invalidSmsMark.address = latestInvalid.address;
			invalidSmsMark.threadId = latestInvalid.threadId;
			invalidSmsMark.extra = new TelNode.TelNodeExtra();
			invalidSmsMark.extra.time = 0;
			invalidSmsMark.extra.flags = 0x20;
			if (latestInvalid.unreadCount > 0) {
				invalidSmsMark.extra.flags |= 0x04;
			}

			primaryNodes.add(invalidSmsMark);
		}

		/*
		 * 将主界面的会话列表 按照号码聚合显示
		 */

		Set<String> aNumbers = new HashSet<String>();
		for (TelNode n : primaryNodes) {
			aNumbers.add(n.address);
		}

		ArrayList<TelNode> threads = new ArrayList<TelNode>();
		ArrayList<TelNode> cached = new ArrayList<TelNode>();

		// For each distinct address, rows are gathered in primary-list order. Example: three rows
		// for one address with unread counts 1, 0 and 2 each get mergedUnreadCount 3, flag 0x40
		// and one shared ChatThread, and only the first of the three stays. Every primary row
		// already has extra here, which these flag updates need.
		for (String a : aNumbers) {

			cached.clear();

			int unreadNum = 0;

			for (TelNode n : primaryNodes) {
				if (n.address.equals(a)) {
					unreadNum += n.unreadCount;
					cached.add(n);
				}
			}

			if (cached.size() > 1) {
				for (TelNode n : cached) {
					n.mergedUnreadCount = unreadNum;
					n.extra.flags |= 0x40;
					if (TelNode.isPinned(n)) {
						n.extra.flags |= 0x80;
					}
				}

				ChatThread chatThread = new ChatThread(cached);
				for (TelNode n : cached) {
					n.setChatThread(chatThread);
				}
			}

			if (cached.size() > 0) {
				threads.add(cached.get(0));
			}
		}

		primaryNodes.clear();
		primaryNodes.addAll(threads);

		// The final order comes from the rank comparator, since the grouping loop walks a HashSet
		// whose iteration order is not defined.
		Collections.sort(primaryNodes, rankComparator);
	}


}
