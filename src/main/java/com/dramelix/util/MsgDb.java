/*
 * Reads and writes text and multimedia messages through the platform SMS, MMS and conversation
 * content providers, turning cursor rows into MsgNode objects and MsgNode fields into
 * ContentValues. The insert methods share one pattern: fill the standard columns, add SIM columns
 * on multi-SIM devices, insert, then parse the new row id from the last path segment of the
 * returned uri, yielding -1 on any failure. Loading a conversation reads SMS rows newest-first
 * under a count and character budget, then appends MMS rows fetched with raw SQL carried inside
 * the projection, and re-sorts by time only when MMS rows were added. Most methods use one static
 * resolver taken from the application context, while the loading and counting methods use the
 * resolver of the Context they are given.
 */
package com.dramelix.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.TextBasedSmsColumns;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.dramelix.SmsHelper;
import com.dramelix.bean.MsgNode;
import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsContract;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.sim.DualSimUtil;
import com.dramelix.sim.SimSubscriberIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MsgDb {

	private static final Uri smsUri = Uri.parse("content://sms");
	private static final Uri draftUri = Uri.parse("content://sms/draft");
	/**
	 * Resolved during class initialization, so SmsHelper must already hold its application context
	 * when MsgDb is first used.
	 */
	private static final ContentResolver resolver = SmsHelper.getAppContext().getContentResolver();

	/**
	 * Maps constant names to provider column names; toString returns the column label, which is
	 * what the ContentValues keys use.
	 */
	private enum SmsColumn {

		row_id("_id"), thread_id("thread_id"), address("address"), body("body"), date("date"), read("read");
		private final String label;

		private SmsColumn(String lbl) {
			label = lbl;
		}

		@Override
		public String toString() {
			return label;
		}
	};

	/**
	 * 保存短信节点，若已存在相同内容的近期短信则直接返回其id
	 * @return 短信id（失败为-1）与插入得到的uri
	 */
	public static Pair<Integer,Uri> saveNewSmsNode(MsgNode msg, int simId, int simSlot){
		// After the duplicate check, a found id comes back with a null uri, so callers cannot rely
		// on the uri being set when the id is valid.
		Logger2.error("MsgDB", "saveNewSmsNode");
		int resultId = -1;
		Uri uri = null;
		// Only the newest inbox row is compared, so a match returns that row's id and skips the
		// insert entirely.
		resultId = isSavedByDate(msg.date, msg.body);
		if(resultId ==-1){
			ContentValues values = new ContentValues();
			// A non-positive thread id leaves the column out, leaving the provider to fill it.
			if(msg.threadId > 0){
				values.put(SmsColumn.thread_id.toString(), msg.threadId);
			}
			values.put(SmsColumn.date.toString(), msg.date);
			values.put(SmsColumn.read.toString(), msg.read);
			// The provider's type column receives msg.status unchanged.
			values.put("type", msg.status);
			values.put(SmsColumn.address.toString(), msg.address);
			values.put(SmsColumn.body.toString(), msg.body);
			Context context = SmsHelper.getAppContext();
			if(DualSimUtil.isMultiSimDevice(context)){
				String simAddressColumn = DualSimUtil.getAddressColumnName(context);
				if(simAddressColumn!= null){
					// The slot is stored as given here, whereas saveSms passes its slot through
					// DualSimUtil.toSimId first.
					values.put(simAddressColumn, simSlot);
				}
				String simThreadColumn = DualSimUtil.getThreadColumnName(context);
				if(simThreadColumn!= null){
					// The thread-side SIM column stores a subscriber id looked up from simId; an
					// empty lookup leaves the column unset.
					String subId = SimSubscriberIds.getSubscriberIdForCard(context, simId);
					if(!TextUtils.isEmpty(subId)){
						values.put(simThreadColumn, subId);
					}
				}
			}
			try {
				// A null uri makes getLastPathSegment throw, which is swallowed, so resultId stays
				// -1; a non-numeric segment gives -1 with a non-null uri.
				uri = resolver.insert(smsUri, values);
				String idStr= uri.getLastPathSegment();
				resultId = Integer.parseInt(idStr);
			} catch (Exception e) {
			}
		}
		return new Pair<Integer, Uri>(resultId, uri);
	}

	public static int saveSms(int threadId, String address, String msg,
			long sendTime, int msg_type, int readState, int slotId) {
		// Same insert as saveNewSmsNode but with no duplicate check, and one slotId feeding both
		// SIM columns.
		Logger2.error("MsgDB", "saveSms");
		int resultId = -1;
		ContentValues values = new ContentValues();
		if (threadId > 0) {
			values.put(SmsColumn.thread_id.toString(), threadId);
		}
		values.put(SmsColumn.date.toString(), sendTime);
		values.put(SmsColumn.read.toString(), readState);
		values.put("type", msg_type);
		values.put(SmsColumn.address.toString(), address);
		values.put(SmsColumn.body.toString(), msg);

		Context context = SmsHelper.getAppContext();
		if(DualSimUtil.isMultiSimDevice(context)){
			String simAddressColumn = DualSimUtil.getAddressColumnName(context);
			if(simAddressColumn!= null){
				values.put(simAddressColumn, DualSimUtil.toSimId(slotId));
			}
			String simThreadColumn = DualSimUtil.getThreadColumnName(context);
			if(simThreadColumn!= null){
				String subId = SimSubscriberIds.getSubscriberIdForCard(context, slotId);
				if(!TextUtils.isEmpty(subId)){
					values.put(simThreadColumn, subId);
				}
			}
		}

		try {
			Uri result = resolver.insert(smsUri, values);
			String idStr = result.getLastPathSegment();
			// Any failure between insert and parse is swallowed and the method returns -1.
			resultId = Integer.parseInt(idStr);
		} catch (Exception e) {
		}
		return resultId;
	}

	public static MsgNode loadDraft(int threadId) {
		Cursor cursor = null;
		try {
			String[] projection = SmsContract.projection;
			// Type 3 is the draft type that insertMessage writes and MESSAGE_TYPE_DRAFT names
			// below.
			String selection = "thread_id=" + threadId + " and type=3";
			cursor = resolver.query(draftUri, projection, selection, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MsgNode node = new MsgNode();
					// Column indexes follow the order of SmsContract.projection; index 5 is
					// skipped because the status is fixed to draft.
					node.msgId = cursor.getInt(0);
					node.threadId = cursor.getInt(1);
					node.address =  cursor.getString(2);
					node.address = SmsHelper.normalizeAddress(node.address);
					node.date = cursor.getLong(3);
					node.read = cursor.getInt(4);
					node.status = TextBasedSmsColumns.MESSAGE_TYPE_DRAFT;
					node.body = cursor.getString(6);
					node.bodyType = 0;
					// Returning inside the loop means only the first matching draft is read; no
					// row or an exception gives null.
					return node;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * @return 插入的草稿的id，若失败，返回-1
	 */
	public static int insertMessage(int threadId, String address, String message, long sendTime) {
		int resultId = -1;
		// Removing the thread's existing drafts first keeps this path from piling up several
		// drafts per thread.
		deleteDraftByThread(threadId);
		ContentValues values = new ContentValues();
		values.put(SmsColumn.thread_id.toString(), threadId);
		values.put(SmsColumn.date.toString(), sendTime);
		// Drafts are stored as already read so they do not count as unread messages.
		values.put(SmsColumn.read.toString(), 1);
		values.put(SmsColumn.address.toString(), address);
		values.put(SmsColumn.body.toString(), message);
		values.put("type", 3);
		try {
			Uri result = resolver.insert(draftUri, values);
			String idStr = result.getLastPathSegment();
			resultId = Integer.parseInt(idStr);
		} catch (Exception e) {
		}
		return resultId;
	}

	public static void saveSmsStatus(int msg_id, long msg_date, int newType){
		ContentValues values = new ContentValues();
		values.put("type", newType);
		try {
			// A positive id updates that one row; otherwise every row whose date equals msg_date
			// gets the new type.
			if(msg_id > 0){
				String[] selectionArgs = new String[] { String.valueOf(msg_id) };
				resolver.update(Uri.parse("content://sms"), values, "_id=?", selectionArgs);
			}else{
				String[] selectionArgs = new String[] { String.valueOf(msg_date) };
				resolver.update(Uri.parse("content://sms"), values, "date=?", selectionArgs);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static MsgNode getDraftByThread(int thread_id) {
		Logger2.error("MsgDB", "fetchDraftByThreadId");

		// Returns the newest message of any type in the thread, ordered by date desc, with only
		// id, date, body and status filled; null when the thread has no rows.
		Uri uri = Uri.parse("content://sms/");
		String[] selectionArgs = new String[] { String.valueOf(thread_id) };
		String[] projection = new String[] { "_id", "date", "body", "type"};

		Cursor cursor = null;
		MsgNode msg = null;
		try {
			cursor = resolver.query(uri, projection, "thread_id=?", selectionArgs, "date desc");

			if (cursor != null && cursor.moveToNext()) {
				msg = new MsgNode();
				msg.msgId = cursor.getInt(0);
				msg.date = cursor.getLong(1);
				msg.body = cursor.getString(2);
				msg.status = cursor.getInt(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return msg;
	}

	private static int isSavedByDate(long sentDate, String messageBody) {
		Logger2.error("MsgDB", "isSavedByDate");

		Uri uri = Uri.parse("content://sms/");
		int result = -1;
		Cursor cursor = null;
		// Selection argument "1" restricts the check to inbox rows.
		String[] selectionArgs = new String[] { "1" };
		String[] projection = new String[] { "_id", "date", "body" };

		try {
			cursor = resolver.query(uri, projection, "type =?", selectionArgs, "date desc");

			// Only the first row of the date-descending cursor is examined, so an older identical
			// message never matches.
			if (cursor != null && cursor.moveToNext()) {
				int id = cursor.getInt(0);
				long dbDate = cursor.getLong(1);
				String body = cursor.getString(2);

				// Example: if the newest inbox body equals messageBody and
				// PhoneUtils.isWithinDuration accepts its date with 500, that row's id is
				// returned; a different body gives -1.
				if (body != null && messageBody != null && body.equals(messageBody) && PhoneUtils.isWithinDuration(dbDate, 500)) {
					result = id;
					Logger2.error("MsgDB", "isSavedByDate saved!!!");
				} else {
					Logger2.error("MsgDB", "isSavedByDate No saved!!!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Runs on a new plain thread and discards the update count, so callers get no signal when it
	 * finishes.
	 */
	public static void markThreadsReadAsync(final int[] threadIds){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				markThreadsRead(threadIds);
			}
		}).start();
	}
	
	/**
	 * 标记一组对话已读
	 * 
	 * @param threadIds
	 *            指定所要标记已读的对话ids
	 * @return 真正的有效更新记录的条数， 错误时返回 0
	 */
	public static int markThreadsRead(int[] threadIds) {
		// Stays 0 when the update throws.
		int result = 0;
		try {
			ContentValues values = new ContentValues(2);
			values.put("read", "1");
			values.put("seen", "1");
			// The read=0 filter means the returned count is the number of rows that were actually
			// unread, not every row in the threads.
			result = resolver.update(smsUri, values,
					"read=0 and thread_id in " + AppUtil.intArrayToString(threadIds), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void deleteSms(int msgId) {
		try {
			// Appending the id to the sms uri targets exactly one row, so no selection is needed.
			resolver.delete(Uri.parse("content://sms/" + msgId), null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 该会话中删除的草稿数目，错误时返回-1
	 */
	public static int deleteDraftByThread(int threadId) {
		// Stays -1 only when delete throws; a thread without drafts gives 0.
		int resultId = -1;
		try {
			String selection = "thread_id=" + threadId + " and type=3";
			resultId = resolver.delete(smsUri, selection, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultId;
	}

	public static void deleteThreads(TelNode tel) {
		Logger2.error("MsgDB", "batchDelThread In");

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// The conversations path removes the whole thread through the combined mms-sms provider in
		// a single batch operation; failures are only logged.
		operations.add(ContentProviderOperation.newDelete(Uri.parse("content://mms-sms/conversations/" + tel.threadId)).build());

		try {
			resolver.applyBatch("mms-sms", operations);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.error("MsgDB", "batchDelThread Out");
	}

	/**
	 * 通过收件人号码获取会话id
	 * 
	 * @param recipient 收件人号码
	 * @return 会话id
	 */
	public static int getThreadIdByRecipient(String recipient) {
		// The provider's threadID path maps the recipient query parameter to a thread id; -1 means
		// no row came back or the query threw.
		Uri allThreadsUri = Uri.parse("content://mms-sms/threadID");

		String[] projection = new String[] { "_id" };
		Uri.Builder builder = allThreadsUri.buildUpon();
		builder.appendQueryParameter("recipient", recipient);

		Cursor cursor = null;
		int foundId = -1;
		try{
			cursor = resolver.query(builder.build(), projection, null, null, null);
			if (cursor != null) {
				if(cursor.moveToNext()){
					foundId = cursor.getInt(0);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(cursor!=null)
			cursor.close();
		}
		
		return foundId;
	}

	public static int getThreadIdByRecipients(List<String> recipients) {
		Uri allThreadsUri = Uri.parse("content://mms-sms/threadID");

		String[] projection = new String[] { "_id" };
		Uri.Builder builder = allThreadsUri.buildUpon();
		// Each recipient becomes its own repeated "recipient" parameter in list order; an empty
		// list sends none.
		for (String rec : recipients) {
			builder.appendQueryParameter("recipient", rec);
		}

		int foundId = -1;
		Cursor cursor = null;
		
		try {
			cursor = resolver.query(builder.build(), projection, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					foundId = cursor.getInt(0);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}

		return foundId;
	}

	public static void setSmsRead(int msg_id, long msg_date) {
		Logger2.warn("MsgDB", "setSmsRead id =" + msg_id);
		try {
			ContentValues values = new ContentValues();
			values.put("read", 1);
			// Same keying rule as saveSmsStatus: by id when positive, else every row with that
			// exact date.
			if(msg_id > 0){
				String[] selectionArgs = new String[] { String.valueOf(msg_id) };
				resolver.update(Uri.parse("content://sms"), values, "_id=?", selectionArgs);
			}else{
				String[] selectionArgs = new String[] { String.valueOf(msg_date) };
				resolver.update(Uri.parse("content://sms"), values, "date=?", selectionArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除该电话号码会话中收件箱的短信
	 */
	public static void deleteConversation(String address) {
		// The cached node is looked up by address first and falls back to the thread id resolved
		// from the same address.
		TelNode node = SmsHelper.findNodeByAddress(address);
		int threadId = getThreadIdByRecipient(address);
		if (node == null) {
			node = SmsHelper.getNodeById(threadId);
		}
		String simAddressColumnName = null;
		if(DualSimUtil.isMultiSimDevice(SmsHelper.getAppContext())){
			simAddressColumnName = DualSimUtil.getAddressColumnName(SmsHelper.getAppContext());
		}

		Set<Long> msgIds = new HashSet<Long>();
		ArrayList<MsgNode> msgNodes = new ArrayList<MsgNode>();

		Cursor cursor = null;
		SmsDatabaseHelper todoDb = SmsDatabaseHelper.getDefaultInstance();
		
		try {
			String selection = "thread_id=" + threadId + " and type=1";
			
			// The SIM column, when known, is appended as index 3 so the copied nodes keep their
			// card.
			String[] projection = simAddressColumnName == null ? new String[] { "_id", "date", "body" } 
					: new String[] { "_id", "date", "body" , simAddressColumnName};
			
			cursor = resolver.query(smsUri, projection, selection, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					msgIds.add(cursor.getLong(0));
					MsgNode node2 = new MsgNode();
					node2.address = address;
					node2.date = cursor.getLong(1);
					node2.read = 1;
					node2.body = cursor.getString(2);
					// The copies are marked read with bodyType 1 before being handed to
					// saveSpamMessage.
					node2.bodyType = 1;
					if(simAddressColumnName != null){
						int simId  = cursor.getInt(3);
						node2.simId = simId;
					}
					msgNodes.add(node2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Copies are saved to the local database before the provider rows are deleted below, so
		// the message text is kept after the inbox rows are gone.
		for(MsgNode node2 : msgNodes){
			todoDb.saveSpamMessage(node2);
		}
		
		todoDb.deleteTodoByMsgIds(msgIds);
		
		try {
			// Only inbox rows go; sent messages and drafts stay in the thread.
			String selection = "thread_id=" + threadId + " and type=1";
			resolver.delete(smsUri, selection, null);
			
			String[] projection = new String[] { "_id" };
			String selection2 = "thread_id="+threadId;
			cursor = resolver.query(smsUri, projection, selection2, null, null);
			if (cursor != null) {
				// An empty thread after the delete drops the cached node; removeNode must run
				// before threadId is zeroed because it is keyed by that id.
				if(cursor.getCount()==0 && node !=null){
					node.msgCount = 0;
					SmsHelper.removeNode(node.threadId);
					node.threadId = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}			
		}
	}

	public static ArrayList<MsgNode> loadThreadMessages(Context context, int threadId, boolean forceDisplayNameAddress) {
		// Long.MAX_VALUE puts no upper date bound, and two Integer.MAX_VALUE limits keep the stop
		// test from firing, so the whole thread loads; the fresh flags and counter are discarded.
		return loadMessages(context, new int[]{threadId}, Long.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, new ListLoadHelper.LoadFlags(false), new ListLoadHelper.LoadCounter(0L), forceDisplayNameAddress);
	}
	
	public static ArrayList<MsgNode> loadMessages(Context context, int[] threadIds, long fromSmsDate,int smsLimit, int smsCharLimit, ListLoadHelper.LoadFlags loadFlags, ListLoadHelper.LoadCounter loadCounter, boolean forceDisplayNameAddress) {
		ArrayList<MsgNode> result = new ArrayList<MsgNode>();
		querySmsPage(context, threadIds, result, fromSmsDate, smsLimit, smsCharLimit, loadFlags, loadCounter, forceDisplayNameAddress);		
		// The SMS page already comes out in ascending date order, so sorting is needed only when
		// MMS rows were appended after it.
		if (queryMmsInto(context, threadIds, result, forceDisplayNameAddress) > 0) {
			Collections.sort(result, new SortComparators.MsgNodeTimeAscComparator());
		}		
		return result;
	}
	
	private static void querySmsPage(Context context, int[] threadIds, ArrayList<MsgNode> result, long fromSmsDate,int smsLimit, int smsCharLimit, ListLoadHelper.LoadFlags loadFlags, ListLoadHelper.LoadCounter loadCounter, boolean forceDisplayNameAddress) {
		String simThreadColumn = null;
		String simAddressColumn = null;

		Uri unlockedSmsUri = Uri.parse("content://sms/");
		// Selects unlocked rows older than fromSmsDate, which lets a caller page backwards by
		// passing the oldest date already loaded.
		String selection = "locked=0 and thread_id in " + AppUtil.intArrayToString(threadIds) + " and date<" + fromSmsDate;
		
		String[] projection = SmsContract.projection;
		boolean isMultiSimDevice = false;
		if(DualSimUtil.isMultiSimDevice(context)){
			isMultiSimDevice = true;
			simThreadColumn = DualSimUtil.getThreadColumnName(context);
			// The subscriber-id column wins; the slot column is looked up only when the thread
			// column is unavailable.
			if(simThreadColumn==null){
				simAddressColumn = DualSimUtil.getAddressColumnName(context);
			}
			
			// 在投影末尾追加卡信息所在的列
			String sortColumn = simThreadColumn!=null?simThreadColumn:simAddressColumn;
			if(sortColumn!=null){
				projection = new String[SmsContract.projection.length+1];
				// Copies the original projection's full length into the slots before the new last
				// one, which holds the SIM column.
				System.arraycopy(SmsContract.projection, 0, projection, 0, projection.length-1);
				projection[projection.length-1] = sortColumn;
			}
		}
		
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(unlockedSmsUri, projection, selection, null, "date asc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		LinkedList<MsgNode> tmp = new LinkedList<MsgNode>(); 		
		if (cursor != null) {			
			SparseArray<String> addressCacheMap = new SparseArray<String>();
			try{
				int total = cursor.getCount();					
				// Moving to the last row and then one step past it lets moveToPrevious start at
				// the newest row; on an empty cursor the loop body never runs.
				cursor.moveToLast();
				cursor.moveToNext();
				int charCount = 0;
				int count = 0;
				while (cursor.moveToPrevious()) {// 按逆序加至tmp中
					MsgNode node = new MsgNode();
					node.msgId = cursor.getInt(0);
					node.threadId = cursor.getInt(1);
					if(forceDisplayNameAddress){
						node.address = cursor.getString(2);
						node.address = SmsHelper.normalizeAddress(node.address);
					}else{
						node.address = readAddressCached(cursor, 2, node.threadId, addressCacheMap);
					}
					node.date = cursor.getLong(3);
					node.read = cursor.getInt(4);
					node.status = cursor.getInt(5);
					node.body = cursor.getString(6);
					node.bodyType = 0;
					
					if(isMultiSimDevice && simThreadColumn!=null){
						String subscriberId = cursor.getString(cursor.getColumnIndex(simThreadColumn));
						node.simId = SimSubscriberIds.getCardIndexForImsi(context, subscriberId);
					}else if(isMultiSimDevice && simAddressColumn!=null){
						int rawSimId = cursor.getInt(cursor.getColumnIndex(simAddressColumn));
						node.simId = DualSimUtil.toDisplaySlot(rawSimId);
					}
					// Rows are visited newest to oldest, so addFirst keeps tmp in ascending date
					// order.
					tmp.addFirst(node);	
					count++;
					charCount+=node.body.length();
					
					// Both limits must be reached to stop; example: smsLimit 20 and smsCharLimit
					// 1000 with 20 rows totalling 800 characters keep loading until the characters
					// pass 1000.
					if (count >= smsLimit && charCount > smsCharLimit) {
						break;
					}else{
						continue;
					}
				}		
				// True when the page reached every matching row, meaning nothing older remains;
				// left unchanged if the query failed.
				loadFlags.value = count >= total;
			}finally{
				cursor.close();				
			}
		}
		result.addAll(tmp);
		if(result.size()>0){
			// Records the date of the oldest loaded row, the bound the date selection needs for
			// the next older page.
			loadCounter.value = result.get(0).date;
		}
	}
	
	private static int queryMmsInto(Context context, int[] threadIds, ArrayList<MsgNode> result, boolean forceDisplayNameAddress){
		int entriesCount = 0;
		ContentResolver resolver = context.getContentResolver();
		// The whole SQL body travels as the single projection column; the trailing "--" comments
		// out whatever the provider appends after it.
		String prefixClause = buildMmsProjection(resolver, threadIds);
		String[] mmsProjection = new String[] { prefixClause };
		Cursor cursor = null;
		try {
			cursor = resolver.query(Uri.parse("content://mms"), mmsProjection, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			try{
				SparseArray<String> addressCacheMap = new SparseArray<String>();
				while (cursor.moveToNext()) {// 彩信
					MsgNode mmsNode = new MsgNode();
					// Indexes follow the column order built in buildMmsProjection: id, thread,
					// read, st, msg_box, date, address, ct_l.
					mmsNode.msgId = cursor.getInt(0);
					mmsNode.threadId = cursor.getInt(1);
					mmsNode.bodyType = 1;
					mmsNode.read = cursor.getInt(2);
					mmsNode.status = cursor.getInt(3);
					mmsNode.status = cursor.getInt(4);
					// MMS dates are stored in seconds, so multiplying by 1000 puts them on the
					// same millisecond scale as SMS dates for sorting.
					mmsNode.date = cursor.getLong(5) * 1000;
					if(forceDisplayNameAddress){
						mmsNode.address = cursor.getString(6);
						mmsNode.address = SmsHelper.normalizeAddress(mmsNode.address);
					}else{
						mmsNode.address = readAddressCached(cursor, 6, mmsNode.threadId, addressCacheMap);
					}
					// The body field receives the ct_l column, not message text.
					mmsNode.body = cursor.getString(7);
					result.add(mmsNode);
				}
				// The row count is returned so loadMessages knows whether anything was added; it
				// stays 0 if reading failed.
				entriesCount = cursor.getCount();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				cursor.close();				
			}
		}
		return entriesCount;
	}

	/**
	 * Build prefix clause of mms query.
	 */
	private static String buildMmsProjection(ContentResolver resolver, int[] threadIds) {
		String prefix = null;
		String projection = null;
		boolean miuiEnabled = DeviceInfo2.getMiuiInfo().isMiui;

		String threadIdsStr = AppUtil.intArrayToString(threadIds);

		if (miuiEnabled) {
			// A LIMIT 0 query against pdu returns no rows but exposes the column names, used only
			// to test whether a deleted column exists.
			Cursor c = resolver.query(Uri.parse("content://mms"), new String[] { " * FROM pdu LIMIT 0 -- " }, null, null, null);
			try {
				if (c != null) {
					if (c.getColumnIndex("deleted") >= 0) {
						// With a deleted column present, rows flagged deleted are filtered out;
						// group by pdu._id collapses the several addr rows of one message into one
						// row.
						prefix = "pdu._id, pdu.thread_id, pdu.read, pdu.st, pdu.msg_box, pdu.date, addr.address, pdu.ct_l " +
								" from pdu, addr " +
								" where " +
								"(deleted == 0) " +
								"and (pdu._id=addr.msg_id) " +
								"and (pdu.thread_id in "+threadIdsStr+") " +
								"group by pdu._id --";
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		// Non-MIUI devices, and MIUI devices without the deleted column, get the same query minus
		// that filter.
		if(prefix == null){
			prefix = "pdu._id, pdu.thread_id, pdu.read, pdu.st, pdu.msg_box, pdu.date, addr.address, pdu.ct_l " +
					" from pdu, addr " +
					" where " +
					"(pdu._id=addr.msg_id) " +
					"and (pdu.thread_id in "+threadIdsStr+") " +
					"group by pdu._id --";
		}
		projection = prefix;

		return projection;
	}

	private static String readAddressCached(Cursor cursor, int columnIndex, int threadId, SparseArray<String> map){
		// The first row seen for each thread decides the address used for every later row of that
		// thread in this query.
		String res = map.get(threadId); 
		if(res == null){
			res = cursor.getString(columnIndex);
			if(res==null){
				// A null address is stored as an empty string so the thread counts as cached and
				// is not read again.
				res = "";
			}else{
				res = SmsHelper.normalizeAddress(res);
			}
			map.put(threadId, res);
		}
		return res;
	}
	
	/**
	 * 统计出某个会话中,未锁定的短信数目
	 */
	public static int countUnlockedSms(Context context, int threadId) {
		Uri unlockedSmsUri = Uri.parse("content://sms/");
		String[] selectionArgs = new String[] { String.valueOf(threadId) };
		// count(*) returns a single row holding the number of unlocked SMS in the thread; 0 on no
		// row or failure.
		String[] projection = new String[] { "count(*)" };

		Cursor cursor = null;
		int count = 0;
		try {
			cursor = context.getContentResolver().query(unlockedSmsUri, projection, "locked=0 and thread_id =? ", selectionArgs, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * 统计某个会话中彩信数目
	 */
	public static int countMms(Context context, int threadId) {
		Uri mmsUri = Uri.parse("content://mms");
		ContentResolver resolver = context.getContentResolver();
		// group by pdu._id yields one row per message, each holding its own addr count.
		String prefix = "count(*)  from pdu, addr  where (pdu._id=addr.msg_id) and (pdu.thread_id=" + threadId + ") group by pdu._id --";

		String[] mmsProjection = new String[] { prefix };
		Cursor cursor = null;
		int mmsCount = 0;
		try {
			cursor = resolver.query(mmsUri, mmsProjection, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					// getCount counts the grouped rows, so the result is the number of messages;
					// example: 3 messages with 2 addresses each give 3 rows of value 2, and 3 is
					// returned.
					mmsCount = cursor.getCount();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mmsCount;
	}
	
	/**
	 * 获取某一个会话中最新的一条消息
	 */
	public static MsgNode getLatestMessage(Context context, int threadId) {
		MsgNode smsNode = new MsgNode();
		MsgNode mmsnode = new MsgNode();
		ContentResolver resolver = context.getContentResolver();
		// The newest unlocked SMS fills smsNode; this query has no catch, so a provider exception
		// reaches the caller.
		Cursor cursor = resolver.query(Uri.parse("content://sms/"), new String[] { "_id", "date", "read", "type", "body" }, " locked=0 and thread_id = " + threadId + " ", null, "date desc");
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					smsNode.msgId = cursor.getInt(0);
					smsNode.threadId = threadId;
					smsNode.date = cursor.getLong(1);
					smsNode.read = cursor.getInt(2);
					smsNode.status = cursor.getInt(3);
					smsNode.body = cursor.getString(4);
					smsNode.bodyType = 0;
				}
			} finally {
				cursor.close();
			}
		}
		
		String prefix = buildMmsProjection(resolver, new int[]{threadId});
		// Cuts the trailing "--", appends the ordering and re-adds the comment marker, so the
		// "date desc" sort argument below is commented out and ordering comes from this clause.
		prefix = prefix.substring(0, prefix.lastIndexOf("--")) + "order by pdu.date desc --";
		String[] mmsProjection = new String[] { prefix };
		cursor = resolver.query(Uri.parse("content://mms"), mmsProjection, null, null, "date desc");
		if(cursor!=null){
			try {
				if (cursor.moveToNext()) {
					mmsnode.msgId = cursor.getInt(0);
					mmsnode.threadId = cursor.getInt(1);
					mmsnode.bodyType = 1;
					mmsnode.read = cursor.getInt(2);
					mmsnode.status = cursor.getInt(3);
					mmsnode.status = cursor.getInt(4);
					mmsnode.date = cursor.getLong(5) * 1000;
					mmsnode.address = cursor.getString(6);
					mmsnode.address = SmsHelper.normalizeAddress(mmsnode.address);
					mmsnode.body = cursor.getString(7);
				} 
			}finally {
				cursor.close();
			}
		}
		
		// Both dates are in milliseconds, and a tie goes to the MMS node; when neither query finds
		// a row, the unfilled MMS node is returned rather than null.
		if (smsNode.date > mmsnode.date) {
			return smsNode;
		}
		return mmsnode;
	}
	
}
