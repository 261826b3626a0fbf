package com.dramelix.threadchat;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.dramelix.bean.RecipNode;
import com.dramelix.bean.TelNode;
import com.dramelix.kernel.AdRecognizer;
import com.dramelix.kernel.PubNumRecognizer;
import com.dramelix.util.AdMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * The threads shown together in one conversation: one node, or every node that shares an
 * address on the main list (a "special" chat). One of them is the primary node: the one that was
 * opened, and the one replies go to.
 */
public class ChatThread {
	private final ArrayList<TelNode> nodes = new ArrayList<TelNode>();
	private int primary;
	private String senderName;
	private int failedTotal;

	public ChatThread(List<TelNode> nodes) {
		this.nodes.addAll(nodes);
		recountUnread();
	}

	public ChatThread(TelNode node) {
		this.nodes.add(node);
		recountUnread();
	}

	public List<TelNode> getNodes() {
		return nodes;
	}

	public TelNode getPrimaryNode() {
		return nodes.get(primary);
	}

	public int getPrimaryId() {
		return getPrimaryNode().threadId;
	}

	public String getPrimaryAddress() {
		return getPrimaryNode().getAddress();
	}

	/** Makes the node of that thread the primary one; an unknown id keeps the current one. */
	public void selectNode(int threadId) {
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).threadId == threadId) {
				primary = i;
				senderName = null;
				return;
			}
		}
	}

	/** A group thread: one thread with several recipients. */
	public boolean isTravel() {
		return getPrimaryNode().isGroup();
	}

	/** Several threads of one address shown together. */
	public boolean isSpecial() {
		return nodes.size() > 1;
	}

	public TelNode findNodeById(int threadId) {
		for (TelNode node : nodes) {
			if (node.threadId == threadId) {
				return node;
			}
		}
		return null;
	}

	public TelNode findNodeByAddress(String address) {
		if (TextUtils.isEmpty(address)) {
			return null;
		}
		for (TelNode node : nodes) {
			if (PhoneNumberUtils.compare(address, node.getAddress())) {
				return node;
			}
		}
		return null;
	}

	public boolean containsAddress(String address) {
		return findNodeByAddress(address) != null;
	}

	public int[] getNodeIds() {
		int[] ids = new int[nodes.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = nodes.get(i).threadId;
		}
		return ids;
	}

	public List<String> getAddresses() {
		List<String> addresses = new ArrayList<String>();
		for (TelNode node : nodes) {
			addresses.add(node.getAddress());
		}
		return addresses;
	}

	/** The addresses joined with ",", cut to maxLen characters with "..." when longer. */
	public String joinAddresses(int maxLen) {
		StringBuilder sb = new StringBuilder();
		for (TelNode node : nodes) {
			String addr = node.getAddress();
			if (TextUtils.isEmpty(addr)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(addr);
		}
		if (maxLen > 0 && sb.length() > maxLen) {
			return sb.substring(0, maxLen) + "...";
		}
		return sb.toString();
	}

	public String getSenderName() {
		if (senderName == null) {
			senderName = getPrimaryNode().getRecipientNames();
		}
		return senderName;
	}

	/** Forgets the cached name so that it is read again from the node (after a contact edit). */
	public void resetSender() {
		senderName = null;
	}

	public void setName(String name) {
		getPrimaryNode().name = name;
		senderName = null;
	}

	public void setNumber(String number) {
		getPrimaryNode().number = number;
	}

	public ArrayList<RecipNode> getRecipNodes() {
		return getPrimaryNode().recipNodes;
	}

	/** The node shown for the avatar of a merged row: its first contact, if any. */
	public TelNode getPeerNode() {
		for (TelNode node : nodes) {
			if (node.isContact()) {
				return node;
			}
		}
		return null;
	}

	public boolean hasMarkedNode() {
		return getPrimaryNode().isIdentified();
	}

	public boolean hasUnreadNode() {
		for (TelNode node : nodes) {
			if (node.unreadCount > 0) {
				return true;
			}
		}
		return false;
	}

	public void clearUnreadMarks() {
		for (TelNode node : nodes) {
			node.unreadCount = 0;
		}
	}

	/** Sums the failed messages of every node; hasUnread reads the sum. */
	public void recountUnread() {
		int total = 0;
		for (TelNode node : nodes) {
			total += node.getErrorCode();
		}
		failedTotal = total;
	}

	public boolean hasUnread() {
		return failedTotal > 0;
	}

	public boolean sameNodesAs(ChatThread other) {
		if (other == null || other.nodes.size() != nodes.size()) {
			return false;
		}
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).threadId != other.nodes.get(i).threadId) {
				return false;
			}
		}
		return true;
	}

	/** The same threads without the given node, for a copy of that node. */
	public ChatThread copyWithout(Object outer) {
		ArrayList<TelNode> rest = new ArrayList<TelNode>(nodes);
		rest.remove(outer);
		if (rest.isEmpty()) {
			return null;
		}
		return new ChatThread(rest);
	}

	/** The thread whose tickets AdMarker marks: the primary one when its sender is the railway's. */
	public int findAdNodeId() {
		return isTravelSender() ? getPrimaryId() : 0;
	}

	public String getBankName() {
		return PubNumRecognizer.getInstance().getBankName(getPrimaryAddress());
	}

	public boolean isCarrierService() {
		String address = getPrimaryAddress();
		return address != null && (address.contains("10086") || address.contains("10010") || address.contains("10001"));
	}

	public boolean isTravelSender() {
		return AdMarker.isRailwayNumber(getPrimaryAddress());
	}

	/** A sender whose messages the downloaded ad data (AdRecognizer) has cards for. */
	public boolean isAdSender() {
		String address = getPrimaryAddress();
		for (AdRecognizer.AdData ad : AdRecognizer.getInstance().getData()) {
			if (ad.mPubPhoneNum != null && ad.mPubPhoneNum.equals(address)) {
				return true;
			}
		}
		return false;
	}
}
