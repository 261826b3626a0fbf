package com.dramelix.vr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony.TextBasedSmsColumns;
import android.util.Pair;

import com.dramelix.SmsHelper;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.MsgNode;
import com.dramelix.kernel.ContentRecognHelper;
import com.dramelix.kernel.PubNumRecognizer;
import com.dramelix.threadchat.ChatUiHelper;
import com.dramelix.util.AdMarker;
import com.dramelix.util.MsgDb;
import com.dramelix.util.MultipartSmsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public final class MergeTask implements Runnable {
	private final Context context;
	/* Receives the task result */
	private final Handler handler;
	/* Thread id*/
	private final int slot;
	/* Incoming phone number*/
	private final String sender;
	private final MergeType mergeType;

	public MergeTask(Context context, Handler handler,
					 int slot, String sender,
					 MergeType op) {
		this.context = context;
		this.handler = handler;
		this.slot = slot;
		this.sender = sender;
		this.mergeType = op;
	}

	@Override
	public void run() {
		// Merges the thread's status-1 messages, joining multipart slices, then runs the
		// type-specific pass; the sorted result goes to the handler.
		ArrayList<MergedMsgNode> mergedList = buildMergedList();
		Collections.sort(mergedList);

		switch (mergeType) {
		case TrainTicket: {
			// Only TrainTicket hands the list over, as obj of message 100; BankTransaction sends
			// an empty message 0, its results live in BankCardManager.
			Message m = handler.obtainMessage(100);
			m.obj = mergedList;
			handler.sendMessage(m);
			break;
		}
		case BankTransaction:
			handler.sendEmptyMessage(0);
			break;
		}
	}

	@SuppressLint("UseSparseArrays")
	private ArrayList<MergedMsgNode> buildMergedList() {
		ArrayList<MergedMsgNode> list = new ArrayList<>();

		// Load all messages of the thread.
		List<MsgNode> unmergedList = MsgDb.loadThreadMessages(context, slot, false);

		// Wrap the raw messages into merged messages.
		for (MsgNode msgNode : unmergedList) {
			// Only inbox messages are merged.
			if (msgNode.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
				list.add(new MergedMsgNode(msgNode, false));
			}
		}

		// Merge the slices of multipart sms into single nodes.
		for (int i = 0; i < list.size(); ++i) {
			MergedMsgNode mergedNode = list.get(i);

			Pair<Integer, Integer> slicePair = MultipartSmsUtil.parseCounter(mergedNode.body);
			// A node that is already multiple was built by an earlier merge and is not split
			// again.
			if (slicePair != null && !mergedNode.isMultiple()) {

				/* A TreeMap of [Count => Node] to be merged */
				TreeMap<Integer, MergedMsgNode> sliceMap = new TreeMap<>();
				/* The final merged index of the list, it should be the root node[1/2] */
				int startRemoveIdx = i;
				/* List of multiple nodes which should be removed, since they have already merged
				 * to the first node, whose value should be >= 2*/
				ArrayList<Integer> multipleIndexList = new ArrayList<>();

				sliceMap.put(slicePair.first, mergedNode);
				// The 1/n slice is the root whose index receives the merged node; if the current
				// node is a later slice, the root index stays -1 until a 1/n slice is found.
				if (slicePair.first == 1) {
					startRemoveIdx = i;
				} else {
					multipleIndexList.add(i);
					startRemoveIdx = -1;
				}

				// Let's search msgNode which is multipart sms and is acceptable to
				// concat to the current msgNode.
				//
				// Make it explicit that we will limit the searching in the range of [i : i+n],
				// where [i] is the current index of msgNode and n is the summary counter if the
				// fragmented sms.
				for (int j = i + 1; j < list.size() && j < (i + slicePair.second); j++) {
					MergedMsgNode otherNode = list.get(j);
					// Distinguishing whether the target sms can be merged with base sms.
					if (!MultipartSmsUtil.canMergeMerged(mergedNode, otherNode) || otherNode.isMultiple()) {
						continue;
					}

					// otherNode is acceptable to mergeInto the rootNode.
					Pair<Integer, Integer> otherPair = MultipartSmsUtil.parseCounter(otherNode.body);
					// Slices must declare the same total n, so a 1/2 is never joined to parts of a
					// 1/3.
					if (otherPair == null || otherPair.second != slicePair.second) {
						continue;
					}

					// Both rootNode and otherNode are multipart sms
					if (otherPair.first == 1) {
						sliceMap.put(otherPair.first, otherNode);
						startRemoveIdx = j;
					} else if (otherPair.first > 1) {
						// note it to be removed
						sliceMap.put(otherPair.first, otherNode);
						multipleIndexList.add(j);
					}
				}

				// All slices found: merge them in order into one node
				if (sliceMap.size() == slicePair.second) {
					MergedMsgNode finalNode = new MergedMsgNode();
					for (MergedMsgNode node : sliceMap.values()) {
						// TreeMap values come in counter order, so the body is absorbed 1, 2, ...,
						// n.
						finalNode.absorb(node);
					}
					// Slice 1 is found whenever all counters are present, so startRemoveIdx is a
					// real index here and is not in multipleIndexList.
					list.set(startRemoveIdx, finalNode);

					// Remove the absorbed slices, from the back so the indices stay valid
					for (int j = multipleIndexList.size() - 1; j >= 0; --j) {
						// Indices were added in ascending order, so removing from the back leaves
						// the pending ones valid.
						list.remove(multipleIndexList.get(j).intValue());
					}

					// When index i held a later slice it was removed and the list shifted left, so
					// i is stepped back to revisit the entry now at i.
					if (!list.get(i).isMultiple()) {
						--i;
					}
				}
			}
		}

		for (MergedMsgNode mergedNode : list) {
			// Runs after merging so it sees the joined bodies.
			mergedNode.stripSharedPrefix();
		}

		switch (mergeType) {
		case TrainTicket:
			AdMarker.recognizeBatch(context, slot, list);
			break;
		case BankTransaction:
			ContentRecognHelper recognHelper = ContentRecognHelper.getInstance(SmsHelper.getAppContext());
			BankCardManager bcm = BankCardManager.getInstance();
			// The singleton is cleared and refilled on each run, then frozen once all transactions
			// are added.
			bcm.clear();
			String pubId = PubNumRecognizer.getInstance().pubRecognize(sender);
			for (MergedMsgNode mergedNode : list) {
				ChatUiHelper.fillRecognResults(recognHelper, mergedNode, "200", String.valueOf(0), false);
				if (mergedNode.bankRecogn != null) {
					bcm.addTransaction(mergedNode.bankRecogn, pubId, mergedNode.body, mergedNode.date);
				}
			}
			bcm.freeze();
			break;
		}

		return list;
	}
}
