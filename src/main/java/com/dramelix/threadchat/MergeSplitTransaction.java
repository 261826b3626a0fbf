/*
 * Snapshots a thread's item list, queues merge and split operations on message groups, and later
 * writes them to the message store and rebuilds the list from the snapshot. cloneNodes must run
 * before applyPending, because applyPending builds its result only from the selectable copies and
 * plain items that cloneNodes collected. pushMerge and pushSplit only record operations on a
 * stack. applyPending drains that stack from the bottom, so operations reach the store in the
 * order they were pushed. The opType field is only written and read through its accessors.
 */
package com.dramelix.threadchat;

import android.content.Context;

import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.MergedMsgNode.MergeType;
import com.dramelix.os.SmsDatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

class MergeSplitTransaction {
	private final String tag = "MergeSplitTransaction";

	private List<MergedMsgNode> mergedNodes = new ArrayList<MergedMsgNode>();
	private List<ThreadItem> plainNodes = new ArrayList<ThreadItem>();
	private Stack<PendingOp> pending = new Stack<MergeSplitTransaction.PendingOp>();
	private Context context;
	private OpType opType;

	MergeSplitTransaction(Context context) {
		this.context = context;
	}

	/**
	 * Selectable items are serialized in one pass and read back in a second pass over the same
	 * list, so each deep copy lines up with its source position. Items that are neither selectable
	 * nor address labels are kept by reference in plainNodes. Address labels are dropped because
	 * applyPending regenerates them. A selectable item must be a MergedMsgNode and must be
	 * serializable. Calling this twice appends a second set of copies.
	 */
	void cloneNodes(final List<ThreadItem> nodes){
		
		try{
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bao);
			int nodeCount = nodes.size();
			for(int i=0; i<nodeCount; i++){
				ThreadItem node = nodes.get(i);
				if(node.isSelectable()){
					oos.writeObject((MergedMsgNode)node);
				} else if(!node.isAddressLabel()){
					plainNodes.add(node);
				}
			}
			
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(bao.toByteArray()));
			// The second loop applies the same isSelectable test, so it makes exactly as many
			// readObject calls as the first loop made writeObject calls.
			for(int i=0; i<nodeCount; i++){
				ThreadItem node = nodes.get(i);
				if(node.isSelectable()){
					mergedNodes.add((MergedMsgNode)ois.readObject());
				} 
			}			
		} catch (IOException ex){
		} catch (ClassNotFoundException e) {
		}
	}
	
	/**
	 * Records the two groups that result from a drag between two groups. Nothing touches the store
	 * until applyPending.
	 */
	void pushMerge(int type, int[] indexes, long updatedTime, String msg,
			int[] otherIndexes, long updatedOtherTime, String otherMsg,
			int threadId) {
		PendingOp op = new PendingOp(OpType.Merge, type, indexes, updatedTime,
				msg, otherIndexes, updatedOtherTime, otherMsg, threadId);
		pending.push(op);
	}

	/**
	 * A split records one group only; the second-side fields stay null or zero, and applyPending
	 * never reads them for Split.
	 */
	void pushSplit(int type, int[] indexes, long updatedTime, String msg,
			int threadId) {
		PendingOp op = new PendingOp(OpType.Split, type, indexes, updatedTime,
				msg, threadId);
		pending.push(op);
	}

	boolean hasPending() {
        return pending.size() > 0;
    }
	
	/**
	 * Does nothing and returns null when dirty or nothing is pending. Operations are applied oldest
	 * first.
	 */
	List<ThreadItem> applyPending(boolean dirty, boolean loadPlain) {
		ArrayList<ThreadItem> threadItems = null;
		if(!dirty && pending.size() > 0){
    		SmsDatabaseHelper messageStore = SmsDatabaseHelper.getInstance(context);
            PendingOp op;
            while(pending.size() > 0){
            	// remove(0) takes the bottom of the stack, which is the oldest push, not the top.
            	op = pending.remove(0);
            	if(op.type == OpType.Merge){
            		// Both id arrays are joined so that a single delete clears every stored group
            		// touching any of them, e.g. firstIds {3,4} and secondIds {7} give {3,4,7}.
            		int indexes[] = new int[op.firstIds.length+op.secondIds.length];
            		int idx = 0;
            		for(int value : op.firstIds){
            			indexes[idx++] = value;
            		}
            		for(int value : op.secondIds){
            			indexes[idx++] = value;
            		}
            		messageStore.deleteMergeSplitGroup(op.threadId, indexes);
            		// A side left with a single id is not saved as a group, so that message shows
            		// on its own.
            		if(op.firstIds.length > 1)
            			messageStore.saveMergeGroup(op.threadId, op.firstIds, MergeType.DragMerge, 
            					op.dragType, op.firstTime, op.firstText);
            		if(op.secondIds.length > 1)
            			messageStore.saveMergeGroup(op.threadId, op.secondIds, MergeType.DragMerge, 
            					op.dragType, op.secondTime, op.secondText);
            	} else if(op.type == OpType.Split){
            		// A split saves its group without deleting anything first.
            		messageStore.saveMergeGroup(op.threadId, op.firstIds, MergeType.DragMerge, 
        					op.dragType, op.firstTime, op.firstText);
            	}
            }
            
            // The returned list comes from the cloneNodes snapshot, not from a fresh read of the
            // store.
            threadItems = new ArrayList<ThreadItem>();
			for (MergedMsgNode item : mergedNodes)
			{
				threadItems.add((ThreadItem)item);
			}
			for (ThreadItem item : plainNodes)
			{
				threadItems.add(item);
			}
			Collections.sort(threadItems);
    		int count = threadItems.size(); 
    		// count*2+1 covers the case where every item is a message and gets its own address
    		// label.
    		ArrayList<ThreadItem> appendItems = new ArrayList<ThreadItem>(count*2+1);
    		    		
			for (ThreadItem item : threadItems)
			{
				if(item.isMessage()){
					appendItems.add(new TextThreadItem(item.getAddress()));
				}
				appendItems.add(item);
			}
			
    		threadItems.clear();
    		threadItems.ensureCapacity(appendItems.size()+1);
    		threadItems.addAll(appendItems);
    	} 
		return threadItems;
	}

	static enum OpType{
		Merge,
		Split
	}

	private static class PendingOp{
		PendingOp(OpType type, int dragType, int[] firstIds, long firstTime, String firstText,
				    int threadId){
			this(type, dragType, firstIds, firstTime, firstText,
					null, 0, null, threadId);
		}
		PendingOp(OpType type, int dragType, int[] firstIds, long firstTime, String firstText,
			                int[] secondIds, long secondTime, String secondText, int threadId){
			this.type = type;
			this.dragType = dragType;
			this.firstIds = firstIds;
			this.firstTime = firstTime;
			this.firstText = firstText;
			this.secondIds = secondIds;
			this.secondTime = secondTime;
			this.secondText = secondText;
			this.threadId = threadId;
		}
		OpType type;
		int dragType;
		int[] firstIds;
		long firstTime;
		String firstText;
		int[] secondIds;
		long secondTime;
		String secondText;
		int threadId;
	} 

	/**
	 * @param _opType the opType to set
	 */
	public void setOpType(OpType _opType) {
		this.opType = _opType;
	}

	/**
	 * @return the opType
	 */
	public OpType getOpType() {
		return opType;
	}	 
}
