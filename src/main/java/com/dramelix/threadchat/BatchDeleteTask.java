/*
 * Deletes the selected messages of a chat thread off the UI thread and reports through a handler.
 * run marks deleted items and tells the chat service their ids. It removes the rows from the SMS
 * provider one by one or in id ranges, and drops the thread's local records if no message item
 * remains. It then fixes per-number counters and previews. The handler gets message 3 with flags,
 * message 2 with progress from 0 to 1, and message 1 with the surviving items.
 */
package com.dramelix.threadchat;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;

import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.MsgNode;
import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BatchDeleteTask implements Runnable {

	private final Context context;
	private final ChatListHandler handler;
	private final ChatThread store;
	private final int threadId;
	private final int[] ids;
	private final List<ThreadItem> items;
	private final boolean[] keepFlags;

	BatchDeleteTask(Context context, ChatListHandler handler, ChatThread store, List<ThreadItem> items,
			boolean[] flags) {
		this.context = context;
		this.handler = handler;
		this.store = store;
		this.threadId = store.getPrimaryId();
		this.ids = store.getNodeIds();
		this.items = items;
		this.keepFlags = flags;
	}

	@Override
	@SuppressLint("UseSparseArrays")
	public void run() {
		final List<ThreadItem> items = this.items;
		final int threadId = this.threadId;
		final Context context = this.context;

		int size = items.size();
		boolean anySentDeleted = false;
		// Takes the flag of the last message item, scanning from the end; with no message item it
		// stays false.
		for (int i = size - 1; i >= 0; i--) {
			if (items.get(i).isMessage()) {
				anySentDeleted = keepFlags[i];
				break;
			}
		}

		List<DeleteEntry> deleteEntries = new ArrayList<DeleteEntry>();
		final ArrayList<CharSequence> idArray = new ArrayList<CharSequence>();
		final ArrayList<Integer> todoIds = new ArrayList<Integer>();
		int deleteCount = 0, index = 0;
		// the list shrinks while selected items are removed, so its size is read on every pass
		for (int i = 0; i < items.size(); i++, index++) {
			ThreadItem item = items.get(i);
			if (!item.isSelectable()) {
				continue;
			}
			MergedMsgNode node = (MergedMsgNode) item;
			int[] mergeIds = node.isDragMode() ? node.getDisplayIds() : node.getIds();

			if (keepFlags[index]) {
				idArray.add(com.dramelix.util.DataUtil.intArrayToString(mergeIds));
				boolean fail = node.flagged;
				for (int id : mergeIds) {
					deleteEntries.add(new DeleteEntry(id, true));
					deleteCount++;

					if (fail) {
						todoIds.add(id);
					}
				}
				items.remove(i--);

			} else {
				// Unselected ids are recorded too, so the batched path can see where a run of
				// selected ids ends.
				for (int id : mergeIds) {
					deleteEntries.add(new DeleteEntry(id, false));
				}
			}
		}

		Intent intent = new Intent(context, ChatService.class);
		intent.setAction("PostBatchDeletion");
		Bundle con = new Bundle();
		con.putInt("ThreadId", threadId);
		con.putIntegerArrayList("TodoIds", todoIds);
		con.putCharSequenceArrayList("MergeIdArrays", idArray);
		intent.putExtras(con);
		context.startService(intent);

		// Range deletion is used only from KitKat on with at least 50 entries, so deleteBatched
		// never gets an empty list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && deleteEntries.size() >= 50) {
			deleteBatched(deleteEntries, deleteCount);
		} else {
			deleteEach(deleteEntries, deleteCount);
		}

		// The thread counts as removed when no message item survives, for example when only call
		// records are left.
		boolean threadRemoved = true;
		for (ThreadItem item : items) {
			if (item.isMessage()) {
				threadRemoved = false;
				break;
			}
		}
		if (threadRemoved) {
			SmsDatabaseHelper helper = SmsDatabaseHelper.getInstance(context);
			helper.deleteMsgsByThread(threadId);
			helper.deleteThreadOperations(threadId);
		}

		Message msg = handler.obtainMessage(3);
		msg.arg1 = threadId;
		msg.obj = new Pair<Boolean, Boolean>(threadRemoved, anySentDeleted);
		handler.sendMessage(msg);

		// Each node id starts at zero, so every node gets a reduceErrorCode call. Each remaining
		// recalled item adds one to its own threadId's count.
		Map<Integer, Integer> updateUnread = new HashMap<Integer, Integer>();
		for (int id : this.ids) {
			updateUnread.put(id, 0);
		}
		for (ThreadItem item : items) {
			if (item.isRecalled()) {
				MergedMsgNode node = (MergedMsgNode) item;
				Integer count = updateUnread.get(node.threadId);
				if (count == null) {
					updateUnread.put(node.threadId, 1);
				} else {
					updateUnread.put(node.threadId, count + 1);
				}
			}
		}

		for (Map.Entry<Integer, Integer> x : updateUnread.entrySet()) {
			TelNode owner = store.findNodeById(x.getKey());
			owner.reduceErrorCode(x.getValue());
		}

		for (int id : this.ids) {
			TelNode node = store.findNodeById(id);
			// Nodes without messages are skipped. A latest message with threadId <= 0 means none
			// remain, so the preview and counters are reset. Non-text bodies get a fixed MMS
			// label.
			if (node.msgCount <= 0)
				continue;

			MsgNode newest = com.dramelix.util.MsgDb.getLatestMessage(context, id);
			if (newest.threadId <= 0) {
				node.msgCount = 0;
				node.body = "";
				node.unreadCount = 0;
				continue;
			}
			if (newest.bodyType == 0) {
				node.body = newest.body;
			} else {
				node.body = "彩信";
			}
			node.date = newest.date;
			node.status = newest.status;
		}

		msg = handler.obtainMessage(1, items);
		handler.sendMessage(msg);
	}

	private void deleteEach(List<DeleteEntry> deleteEntries, int total) {
		ContentResolver resolver = context.getContentResolver();
		long time = System.currentTimeMillis();
		int index = 0;
		for (int n = 0, m = deleteEntries.size(); n < m; n++) {
			DeleteEntry entry = deleteEntries.get(n);
			if (!entry.selected) {
				continue;
			}
			try {
				resolver.delete(Uri.parse("content://sms/" + entry.position), null, null);
				index++;
				// total is deleteCount, the number of selected ids, so 2 of 8 done gives 0.25.
				// Failed deletes are logged and do not advance index.
				float progress = (float) index / total;
				// Progress is sent at most once per 500 ms, and a final 1f always follows the
				// loop.
				if (System.currentTimeMillis() - time >= 500) {
					Message msg = handler.obtainMessage(2);
					msg.obj = progress;
					handler.sendMessage(msg);
					time = System.currentTimeMillis();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Message msg = handler.obtainMessage(2);
		msg.obj = 1f;
		handler.sendMessage(msg);
	}

	private void deleteBatched(List<DeleteEntry> deleteEntries, int total) {
		// Sorting by id turns every run of consecutive selected entries into one contiguous id
		// range that a single delete can cover.
		Collections.sort(deleteEntries);
		String values = AppUtil.intArrayToString(ids);
		ContentResolver resolver = context.getContentResolver();
		int index = 0;
		int size = deleteEntries.size();
		// A run is also flushed after every batched selected entries, a tenth of the list, so 60
		// entries give 6.
		int batched = size / 10;
		if (batched < 1) {
			batched = 1;
		}
		int actual = 0;
		ArrayList<ContentProviderOperation> dels = new ArrayList<ContentProviderOperation>();
		Uri smsUri = Uri.parse("content://sms/");
		int lastId = -1;
		int startId = -1;
		boolean lastSelected = false;
		DeleteEntry entry = null;
		// lastSelected is updated after each body runs, so inside the body it holds the previous
		// entry's flag.
		for (int n = 0; n < size; n++, lastSelected = entry.selected) {
			entry = deleteEntries.get(n);
			if (entry.selected) {
				actual++;
				index++;
				lastId = entry.position;
				if (!lastSelected) {
					startId = entry.position;
				}
				float progress = (float) actual / total;
				if (index >= batched) {
					// The range is limited to the store's thread ids. After a mid-run flush the
					// next range restarts at lastId, so that id is covered twice.
					dels.add(ContentProviderOperation.newDelete(smsUri)
							.withSelection("thread_id in " + values + " and _id>=" + startId + " and _id<=" + lastId,
									null).build());
					applyOperations(resolver, dels);
					index = 0;
					startId = lastId;
				}
				Message msg = handler.obtainMessage(2);
				msg.obj = progress;
				handler.sendMessage(msg);
			} else if (lastSelected) {
				dels.add(ContentProviderOperation.newDelete(smsUri)
						.withSelection("thread_id in " + values + " and _id>=" + startId + " and _id<=" + lastId, null)
						.build());
				applyOperations(resolver, dels);
				index = 0;
			}
		}

		// A run that reaches the end of the list is flushed here, followed by a final progress of
		// 1.
		if (entry.selected) {
			dels.add(ContentProviderOperation.newDelete(smsUri)
					.withSelection("thread_id in " + values + " and _id>=" + startId + " and _id<=" + lastId, null)
					.build());
			applyOperations(resolver, dels);

			Message msg = handler.obtainMessage(2);
			msg.obj = 1f;
			handler.sendMessage(msg);
		}
	}

	private void applyOperations(ContentResolver resolver, ArrayList<ContentProviderOperation> ops) {
		try {
			// Any exception from applyBatch is dropped; clearing in finally leaves the list empty
			// for the next range either way.
			resolver.applyBatch("sms", ops);
		} catch (Exception e) {
		} finally {
			ops.clear();
		}
	}

	/**
	 * Pairs an SMS id with whether it is to be deleted, ordered by id ascending.
	 */
	private static class DeleteEntry implements Comparable {
		private final int position;
		private final boolean selected;

		private DeleteEntry(int position, boolean selected) {
			this.position = position;
			this.selected = selected;
		}

		public int compareWith(DeleteEntry another) {
			return this.position > another.position ? 1 : (this.position < another.position ? -1 : 0);
		}

		@Override
		public int compareTo(Object another) {
			return compareWith((DeleteEntry) another);
		}
	}
}
