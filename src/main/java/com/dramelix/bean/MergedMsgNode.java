/*
 * Groups one or more MsgNode messages into a single thread-list item and carries the recognition
 * results shown with it. The first added message's fields are copied onto the item itself. In
 * normal mode later bodies are appended, their lengths kept per message and the date range
 * widened. In drag mode only the first stays in nodes, and the others are sorted into pending and
 * sent lists by status. mergeWith records a merge in SmsDatabaseHelper before taking in the other
 * item's messages, and split deletes that record and rebuilds one recognized item per message.
 */
package com.dramelix.bean;

import android.content.Context;
import android.provider.Telephony.TextBasedSmsColumns;
import android.util.Pair;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.recognize.cache.CachedRecognizeResult;
import com.dramelix.SmsHelper;
import com.dramelix.kernel.AdRecognizer;
import com.dramelix.kernel.CommonRecognSubItem;
import com.dramelix.kernel.ContentRecognHelper;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.threadchat.ChatUiHelper;
import com.dramelix.threadchat.ThreadItem;
import com.dramelix.util.AdMarker;
import com.dramelix.util.DataUtil;
import com.dramelix.util.ListLoadHelper;
import com.dramelix.util.MsgDb;
import com.dramelix.util.MultipartSmsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergedMsgNode extends MsgNode implements ThreadItem, Serializable {

    /**
     * Set by setTrainRecogn or setTrainChangeRecogn; when non-null it gives view kind 5, ahead of
     * the other recognitions.
     */
    private AdMarker.TicketInfo trainInfo;

    @Override
    public int compareTo(Object other) {
        return compareDate((ThreadItem) other);
    }

	/**
	 * Stored in mergeType; mergeWith sets it from the caller and isSmartMerged tests for
	 * SmartMerge. getValue gives the fixed int of each constant, e.g. DragMerge gives 2.
	 */
	public enum MergeType {
		None(0),
		SmartMerge(1),
		DragMerge(2);

		private final int value;
		private MergeType(int val) {
			value = val;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Pairs an index array with a merge type. The constructor keeps the caller's array, while
	 * getIndexes returns a fresh copy, so callers of the getter cannot change the stored indexes.
	 */
	public final static class MergeSnapshot {
		private int[] indexes;
		private MergeType mergeType = MergeType.None;

		public MergeSnapshot(int[] indexes_, MergeType type_) {
			indexes = indexes_;
			setMergeType(type_);
		}

		public int[] getIndexes() {
			int[] ret = new int[indexes.length];
			System.arraycopy(indexes, 0, ret, 0, indexes.length);
			return ret;
		}

		public MergeType getMergeType() {
			return mergeType;
		}

		private void setMergeType(MergeType val) {
			mergeType = val;
		}
	}

	/**
	 * Makes a deep copy by writing this object through Java serialization and reading it back, so
	 * the lists and recognition objects reachable from it are duplicated rather than shared.
	 * Either exception yields null, including NotSerializableException when a referenced object is
	 * not Serializable.
	 */
	public MergedMsgNode toDisplayNode() {
		MergedMsgNode ret = null;
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(this);

			ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
			ObjectInputStream oi = new ObjectInputStream(bi);

			ret = (MergedMsgNode) oi.readObject();
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}

		return ret;
	}

	/**
	 * Only an initial capacity for nodes and lengths; addNode never checks it, so more than five
	 * messages can be held.
	 */
	private final int maxNodes = 5;

	private CachedRecognizeResult recognition;

    public CachedRecognizeResult getRecognData()
    {
        return recognition;
    }

	public MergedMsgNode() {
		flagged = false;
		mergeType = MergeType.None;
		minDate = 0;
		maxDate = 0;
		selected = false;
		nodes = new ArrayList<MsgNode>(maxNodes);
		expanded = false;
		pendingNodes = new ArrayList<MsgNode>();
		dragNodes = new ArrayList<MsgNode>();
		trainInfo = null;
		partStates = null;
		replyRecogns = null;
		bankRecogn = null;
		sydRecogn = null;
		oweRecogn = null;
		planeRecogn = null;
		commonItems = null;
		adSingleItem = null;
		adMulItem = null;

		lengths = new ArrayList<Integer>(maxNodes);
		this.body = "";
		this.dragMode = false;
	}

	public MergedMsgNode(MsgNode node, boolean flagged_) {
		this(node, flagged_, false);
	}

	/**
	 * flagged starts false here and addNode then sets it from flagged_, since this node is the
	 * first one added.
	 */
	public MergedMsgNode(MsgNode node, boolean flagged_, boolean dragMode_) {
		flagged = false;
		mergeType = MergeType.None;
		minDate = 0;
		maxDate = 0;
		selected = false;
		nodes = new ArrayList<MsgNode>(maxNodes);
		expanded = false;
		pendingNodes = new ArrayList<MsgNode>();
		dragNodes = new ArrayList<MsgNode>();
		trainInfo = null;
		partStates = null;
		replyRecogns = null;
		bankRecogn = null;
		sydRecogn = null;
		oweRecogn = null;
		planeRecogn = null;
		commonItems = null;
		adSingleItem = null;
		adMulItem = null;

		lengths = new ArrayList<Integer>(maxNodes);
		this.dragMode = dragMode_;
		addNode(node, flagged_);
	}

	/**
	 * Rejects MergedMsgNode so items never nest. In drag mode only the first message's length is
	 * recorded, and a message with a null body adds no length, so lengths can have fewer entries
	 * than nodes.
	 */
	public void addNode(MsgNode node, boolean flagged_) throws IllegalArgumentException {
		if (node instanceof MergedMsgNode) {
			throw new IllegalArgumentException("MergedMsgNode::addNode, IllegalArgumentException");
		}
		if (node.body != null) {
			if (!dragMode || lengths.size() == 0) {
				// 拖拽合并的接合时候长度不能改变
				lengths.add(node.body.length());
			}
		}
		// The first message supplies the item's identity, body and date range; contactName is
		// skipped in drag mode because the drag branch below sets it according to the status.
		if (nodes.isEmpty()) {
			this.msgId			= node.msgId;
			this.threadId 	 	= node.threadId;
			this.mark			= node.mark;
			this.bodyType		= node.bodyType;
			this.folder			= node.folder;
			this.subType		= node.subType;
			this.status 		= node.status;
			this.size  			= node.size;
			this.date			= node.date;
			if (!dragMode) {
				this.contactName	= node.contactName;
			}
			this.address  		= node.address;
			this.body			= node.body;
			this.parts			= node.parts;
			this.simId			= node.simId;
			this.flagged 		= flagged_;
			this.maxDate		= node.date;
			this.minDate		= node.date;
		}
		else {
			// Later messages extend the body only outside drag mode, widen minDate and maxDate,
			// and can turn flagged on but never off.
			if (!dragMode) {
				this.body = this.body + node.body;
			}
			if (node.date > maxDate) {
				maxDate = node.date;
			}
			if (node.date < minDate) {
				minDate = node.date;
			}
			if (flagged_) {
				flagged = true;
			}
		}

		// In drag mode nodes keeps only the first message; outbox or queued goes to pendingNodes,
		// sent to dragNodes with its name appended, e.g. "A" then "A, B".
		if (dragMode) {
			if (nodes.isEmpty()) {
				nodes.add(node);
			}
			if (node.status == TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX || node.status == TextBasedSmsColumns.MESSAGE_TYPE_QUEUED) {
				pendingNodes.add(node);
			} else if (node.status == TextBasedSmsColumns.MESSAGE_TYPE_SENT){
				dragNodes.add(node);
				if ((contactName == null) || (contactName.length() == 0)) {
					this.contactName = node.contactName;
				} else {
					this.contactName = this.contactName + ", " + node.contactName;
				}
			} else {
				this.contactName = node.contactName;
			}
		}else {
			nodes.add(node);
		}
	}

    /**
     * Adds each message of mergedNode unflagged; unlike mergeWith it writes nothing to the
     * database and leaves mergeType unchanged.
     */
    public void absorb(MergedMsgNode mergedNode)
    {
        for(MsgNode node : mergedNode.nodes)
        {
            addNode(node, false);
        }
    }

    /**
     * Persists the merge before changing this item, so getIds() still holds only this item's ids
     * when saved.
     */
    public void mergeWith(Context context, int recogStatus, MergedMsgNode nodeToMerge, MergedMsgNode.MergeType mergeType) {
		if (nodeToMerge.nodes.size() == 0) {
			// 没东西，就不存了~
			return;
		}

        SmsDatabaseHelper db = SmsDatabaseHelper.getInstance(context);

		// The saved time is the later maxDate of the two, e.g. 100 here and 250 in nodeToMerge
		// saves 250.
		long maxTime = nodeToMerge.getDates();
		if (maxTime < maxDate) {
			maxTime = maxDate;
		}

		db.saveMergeSplit(recogStatus, getIds(),
						  nodeToMerge.getIds(),
						  mergeType,
						  this.status,
						  maxTime,
						  this.body + nodeToMerge.body);

		this.mergeType = mergeType;

        // Each added message takes nodeToMerge's flagged value, so a flagged source flags this
        // item.
        for(MsgNode node : nodeToMerge.nodes)
        {
            addNode(node, nodeToMerge.flagged);
        }
    }

    public List<MergedMsgNode> split(Context context, int threadId, String address)
    {
		ArrayList<MergedMsgNode> splitNodes = new ArrayList<MergedMsgNode>();
        SmsDatabaseHelper db = SmsDatabaseHelper.getInstance(context);
        db.deleteMergeSplitGroup(this.threadId, getIds());
        int[] msgIds = db.getTodoMsgIds(threadId);
        // binarySearch below needs msgIds sorted, or matches would be wrong.
        Arrays.sort(msgIds);

        ContentRecognHelper helper = ContentRecognHelper.getInstance();
		int startPart = 0;
        for(MsgNode node : nodes)
        {
            boolean recog = Arrays.binarySearch(msgIds, node.msgId) >= 0;
            MergedMsgNode mergedNode = new MergedMsgNode(node, recog);
            // startPart advances by each new item's partStates length, so each item marks its own
            // slice of this item's partStates; e.g. a first item with 2 states makes the second
            // start at index 2.
            AdMarker.markParts(context, address, mergedNode, partStates, startPart);
			if (mergedNode.partStates != null) {
				startPart = startPart + mergedNode.partStates.length;
			}
            ChatUiHelper.fillRecognResults(helper, mergedNode, "200,7", helper.GetPreRecognType(mergedNode.contactName, address), false);
			splitNodes.add(mergedNode);
        }
        return splitNodes;
    }

	public boolean isMultiple() {
		return nodes.size() > 1;
	}

	public int getNodeCount() {
		return nodes.size();
	}

	public void setMergeType(MergeType type_) {
		mergeType = type_;
	}

	public boolean isSmartMerged() {
		return (mergeType == MergeType.SmartMerge);
	}

	/**
	 * Rewrites body and lengths after removing multipart markers from a group of two or more
	 * messages. Unless the trailing-tag pass or the counter pass yields a body for every member,
	 * nothing changes.
	 */
	public void stripSharedPrefix() {
		final int last = nodes.size();
		if (last < 2)
			return;

		final String body = nodes.get(0).body;
		Pair<String, Integer> slash = MultipartSmsUtil.findTrailingTag(body);
		ArrayList<String> newBodies = new ArrayList<String>(maxNodes);
		ArrayList<Integer> newLengths = new ArrayList<Integer>(maxNodes);

		// Trailing-tag pass: when members end with the same tag as the first, the tag is cut from
		// all but the last member, which keeps its full body; a mismatch stops the pass with fewer
		// bodies than nodes.
		if (null != slash) {
			newBodies.add(body.substring(0, slash.second));
			newLengths.add(slash.second);
			for (int i = 1; i < last; ++i) {
				Pair<String, Integer> next = MultipartSmsUtil.findTrailingTag(nodes.get(i).body);
				if (null != next && next.first.equals(slash.first)) {
					if (i < last - 1) {
						newBodies.add(nodes.get(i).body.substring(0, next.second));
						newLengths.add(next.second);
					} else {
						newBodies.add(nodes.get(i).body);
						newLengths.add(nodes.get(i).body.length());
					}
				} else {
					break;
				}
			}
		}

		ListLoadHelper.IntRef start = new ListLoadHelper.IntRef(0);
		ListLoadHelper.IntRef end = new ListLoadHelper.IntRef(0);
		Pair<Integer, Integer> counter = MultipartSmsUtil.parseCounterInfo(
				nodes.get(0).body, start, end);
		// Counter pass: runs only when the first message is part 1 of more than one. If the tag
		// pass did not cover every member, it restarts from the raw bodies.
		if (null != counter && counter.first==1 && counter.second > 1) {
			if (newBodies.size() < last) {
				newBodies.clear();
				newLengths.clear();
				for (MsgNode n : nodes) {
					newBodies.add(n.body);
					newLengths.add(n.body.length());
				}
			}
			String body0 = newBodies.get(0);
			// Cuts the counter span from start to end out of the first body; e.g. a 20-character
			// body with start 3 and end 8 becomes 20 - 8 + 3 = 15 characters.
			newBodies.set(0, body0.substring(0, start.value) + body0.substring(end.value));
			newLengths.set(0, body0.length() - end.value + start.value);

			// Each later body must carry part i+1 of the same total, and its text up to end is
			// dropped. The first mismatch leaves the remaining bodies as they are, and they are
			// still joined below.
			for (int i = 1; i < last; ++i) {
				Pair<Integer, Integer> pi = MultipartSmsUtil.parseCounterInfo(newBodies.get(i), start, end);
				if (null != pi && pi.first == i + 1 && pi.second == counter.second) {
					newBodies.set(i, newBodies.get(i).substring(end.value));
					newLengths.set(i, newLengths.get(i) - end.value);
				} else {
					break;
				}
			}
		}

		// Only a full set of bodies replaces body and lengths, keeping one length per member.
		if (newBodies.size() == last) {
			StringBuilder newBody  = new StringBuilder();
			for (String s : newBodies)
				newBody.append(s);
			this.body = newBody.toString();
			lengths = newLengths;
		}
	}

	public int[] getLengths() {
		int[] ret = new int[lengths.size()];
		for (int i = 0; i < ret.length; ++i) {
			ret[i] = lengths.get(i);
		}
		return ret;
	}

	/**
	 * Runs on a new thread: deletes the message, then, if the thread still has unlocked SMS or any
	 * MMS, refreshes the thread's TelNode summary from the latest message; otherwise it clears the
	 * thread's stored records and removes the TelNode.
	 */
	public void refreshNode(final MsgNode msg, final boolean notify) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Context context = ServiceLocator.getInstance().getContext();
				MsgDb.deleteSms(msg.msgId);
				boolean emptyThread = MsgDb.countUnlockedSms(context, msg.threadId) <=0 && MsgDb.countMms(context, msg.threadId) <=0;
				TelNode node = SmsHelper.getNodeById(msg.threadId);
				if (!emptyThread) {
					if (node != null) {
						MsgNode lastMsg = MsgDb.getLatestMessage(context, msg.threadId);
						// Only a latest message with a positive threadId is used; any bodyType
						// other than 0 gets a fixed label instead of its body.
						if(lastMsg.threadId>0){
							if (lastMsg.bodyType == 0) {
								node.body = lastMsg.body;
							}else
								node.body = "彩信";
							node.date = lastMsg.date;
							node.status = lastMsg.status;
						}
					}
				}
				else {
					SmsDatabaseHelper.getInstance(context).deleteMsgsByThread(msg.threadId);
                    SmsDatabaseHelper.getInstance(context).deleteThreadOperations(msg.threadId);
					if (node != null) {
						node.msgCount = 0;
						node.body = "";
						node.unreadCount = 0;
					}
					SmsHelper.removeNode(msg.threadId);
				}
			}
		}).start();
	}

	/**
	 * Drag mode refreshes the pending and sent lists; normal mode refreshes every member and also
	 * deletes the stored merge group. Each refreshNode call starts its own thread.
	 */
	public void refreshNodes(boolean notify) {
		if (dragMode) {
			for (MsgNode node : pendingNodes) {
				refreshNode(node, notify);
			}
			for (MsgNode node : dragNodes) {
				refreshNode(node, notify);
			}
		}else {
			for (MsgNode node : nodes) {
				refreshNode(node, notify);
			}

			SmsDatabaseHelper db = SmsDatabaseHelper.getInstance(SmsHelper.getAppContext());
			db.deleteMergeSplitGroup(threadId, getIds());
		}
	}

	/**
	 * Inserts each member into the collection with the given values, reading the current time once
	 * per message.
	 */
	public void saveNodes(int subTypeId, int mark_, String address_, String contactName_, int simId_) {
		for (MsgNode node : nodes) {
			SmsHelper.insertCollectionMsg(
					SmsHelper.getAppContext(), subTypeId, mark_, node.msgId, address_, contactName_,
					node.body, System.currentTimeMillis(), simId_);
		}
	}

    /**
     * Compares this item's date, which is the first message's date, not maxDate.
     */
    public int compareDate(ThreadItem other)
    {
        long otherDate = other.getTimestamp();
        if(this.date < otherDate)
        {
            return -1;
        }
        else if(this.date == otherDate)
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

	@Override
	public long getTimestamp() {
		return this.date;
	}

	@Override
	public boolean isFlagged() {
		return this.flagged;
	}

	@Override
	public boolean isMessage() {
		return true;
	}

	@Override
	public boolean isFailed() {
		return false;
	}

	@Override
	public boolean isSelectable() {
		return bodyType == 0 || body != null;
	}

	@Override
	public boolean isMms() {
		return !isSelectable();
	}

	public boolean isDragMode() {
		return dragMode;
	}

	/**
	 * Prefers pending ids, then sent drag ids, and falls back to the item's own msgId alone.
	 */
	public int[] getDisplayIds() {
		if (pendingNodes.size() > 0) {
			return toIdArray(pendingNodes);
		}
		if (dragNodes.size() > 0) {
			return toIdArray(dragNodes);
		}
		return new int[]{msgId};
	}

	public int[] getIds()
	{
		return toIdArray(nodes);
	}
    
    private int[] toIdArray(List<MsgNode> ms)
    {
        final int last = ms.size();
        int[] ret = new int[last];
        for (int i = 0; i < last; ++i) {
            ret[i] = ms.get(i).msgId;
        }
        return ret;
    }

	/**
	 * Checks nodes only, so in drag mode it matches just the first message.
	 */
	@Override
	public boolean containsId(int msgId_) {
		for (MsgNode msg : nodes) {
			if (msg.msgId == msgId_) {
				return true;
			}
		}

		return false;
	}

    public boolean isSelected()
    {
        return selected;
    }

	@Override
    public void setDimmed(boolean selected_)
    {
        selected = selected_;
    }

	@Override
	public boolean isAddressLabel() {
		return false;
	}

	@Override
	public boolean isRecalled() {
		return status == TextBasedSmsColumns.MESSAGE_TYPE_FAILED;
	}

	@Override
	public String getAddress() {
		return address;
	}

    @Override
    public int getViewType()
    {
        // bodyType 0 maps through resolveKind, bodyType 1 gives 2 for inbox and 3 otherwise, and
        // any other type maps through resolveKind only when there is a body, else -1.
        if(bodyType == 0)
        {
			return resolveKind();
        }
        else if(bodyType == 1)
        {
            if(status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX)
            {
                return 2;
            }
            else
            {
                return 3;
            }
        }

        return body != null ? (resolveKind()) : -1;
    }

	/**
	 * A status other than inbox always gives 1; otherwise the first non-null recognition wins in the
	 * order listed, falling back to 0.
	 */
	private int resolveKind() {
		return status != TextBasedSmsColumns.MESSAGE_TYPE_INBOX ? 1 :
			trainInfo != null ? 5 :
			bankRecogn != null? 6 :
			sydRecogn != null? 7 :
			oweRecogn != null? 8 :
			planeRecogn != null? 9 :
			commonItems != null? 10 :
			adSingleItem != null ? 12 :
			adMulItem != null ? 13 :
			recognition != null ? 14 :
			0;
	}

    public long getDates()
    {
        return maxDate;
    }

	@Override
	public int getSortOrder() {
		return threadId;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded_) {
		expanded = expanded_;
	}

	public int getSentCount() {
		return dragNodes.size();
	}

	public int getPendingCount() {
		return pendingNodes.size();
	}

	/**
	 * Messages still in the outbox or queued stay pending; any other status removes the matching pending
	 * entry and, for a sent one, moves it to dragNodes.
	 */
	public MsgNode updateMember(MsgNode msg) {
		if ( msg.status == TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX || msg.status == TextBasedSmsColumns.MESSAGE_TYPE_QUEUED) {
			return null;
		}

		// Returns the updated pending node, or null if none matches; returning right after the
		// removal keeps the loop from using a shifted index.
		for (int i = 0, last = pendingNodes.size(); i < last; ++i) {
			final MsgNode node = pendingNodes.get(i);
			if (node.msgId == msg.msgId) {
				node.status = msg.status;
				if (msg.status == TextBasedSmsColumns.MESSAGE_TYPE_SENT) {	// 拖拽短信，如果要从自己的数据库变为拖拽库
					dragNodes.add(node);
					if ((contactName == null) || (contactName.length() == 0)) {
						this.contactName = node.contactName;
					} else {
						this.contactName = this.contactName + ", " + node.contactName;
					}
				}
				pendingNodes.remove(i);
				return node;
			}
		}

		return null;
	}

	/**
	 * With a single member the status is mirrored onto it; with more members only the item
	 * changes.
	 */
	public void setStatus(int status_) {
		status = status_;
		if (nodes.size() == 1) {
			nodes.get(0).status = status_;
		}
	}

	public String getIdsString() {
		final int[] ids = new int[nodes.size()];
		for (int i = 0; i < nodes.size(); ++i) {
			ids[i] = nodes.get(i).msgId;
		}
		return DataUtil.intArrayToString(ids);
	}

	/**
	 * Keys by message id, so members sharing an id keep only the last body.
	 */
	public Map<String, String> getIdMap() {
		final Map<String, String> map = new HashMap<String, String>(nodes.size());
		for (MsgNode node : nodes) {
			map.put(String.valueOf(node.msgId), node.body);
		}

		return map;
	}

	public void setTrainRecogn(ContentRecognHelper.TrainRecogn trainRecogn_) {
		trainInfo = new AdMarker.TicketInfo(trainRecogn_);
		partStates = new AdMarker.AdRecogState[trainInfo.passengers.length];
		for (int i = 0; i < partStates.length; ++i)
			partStates[i] = AdMarker.AdRecogState.Normal;
	}

	public void setTrainChangeRecogn(ContentRecognHelper.TrainChangeRecogn trainChangeRecogn_) {
		trainInfo = new AdMarker.TicketInfo(trainChangeRecogn_);
		partStates = new AdMarker.AdRecogState[trainInfo.passengers.length];
		for (int i = 0; i < partStates.length; ++i)
			partStates[i] = AdMarker.AdRecogState.Normal;
	}

	public AdMarker.TicketInfo getTrainInfo() {
		return trainInfo;
	}

	public void collectNodes(ArrayList<MsgNode> output) {
		output.addAll(nodes);
	}

    public boolean		 flagged;
    private MergeType    mergeType;
    private long         minDate;
    /**
     * minDate and maxDate span all member dates; maxDate is what getDates returns and what
     * mergeWith saves.
     */
    private long         maxDate;
    private boolean  	 selected;
    private List<MsgNode>	 nodes;
    private boolean          expanded;
    /**
     * Used in drag mode only: pendingNodes holds outbox or queued messages and dragNodes the sent
     * ones, and updateMember moves entries from the first to the second.
     */
    private List<MsgNode> pendingNodes;
    private List<MsgNode> dragNodes;

    public AdMarker.AdRecogState[] partStates; // 用于用户对红条条进行操作

    public ContentRecognHelper.ReplyRecogn[] replyRecogns;
    public ContentRecognHelper.BankRecogn bankRecogn;
    public ContentRecognHelper.SYDRecogn sydRecogn;
    public ContentRecognHelper.OweRecogn oweRecogn;
    public ContentRecognHelper.PlaneRecogn planeRecogn;
    public CommonRecognSubItem[] commonItems;
    public AdRecognizer.AdSingleItemData adSingleItem;
    public AdRecognizer.AdMulItemData adMulItem;

	/**
	 * Body lengths of the members in add order, rewritten by stripSharedPrefix; getLengths returns
	 * them as a new int array.
	 */
	private ArrayList<Integer> lengths;

	private final boolean dragMode;
}
