package com.dramelix.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrovan.valdatra.app.util.KeywordScorer;
import com.dramelix.SmsHelper;
import com.dramelix.kernel.PeopleRecognizer;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.threadchat.ChatThread;
import com.dramelix.util.AvatarLoader;
import com.dramelix.util.BitmapUtil;
import com.dramelix.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

public class TelNode implements Parcelable, Cloneable {

	/**
	 * Ids in (0, OFFSET) are normal. copyWithOffset adds OFFSET to mark a group thread and
	 * getBaseId removes it, e.g. 42 becomes 1000042 and back.
	 */
	public static int OFFSET = 1000000;

	/** Kind of the node: one of the TYPE_ constants, or a positive id. */
	public int type;

	public int subId;

	public int simIndex;
	public long timestamp;
	public int readFlag;
	public volatile int threadId;
	public int msgCount;
	public int mmsCount;
	public int unreadCount;
	public int snippetCs;
	public int draftFlag;
	public int mmsDraftCount;
	public int msgBox;
	private int errorCode;
	public int replied;
	public long date;
	public long versionDate;
	public String displayName;
	public String extraText;
	public String note;
	public String address;
	public String contactNames;
	public String secondaryAddress;
	public String phoneNumber;
	public String body;
	public String label;
	public int simId;
	public ArrayList<RecipNode> recipients;
	public int subType;
	public int sendState;
	public static int TYPE_OUTBOX = -1;
	public static int TYPE_FAILED = -2;
	public static int TYPE_NOTICE = -3;
	public static int TYPE_SPECIAL = -4;
	public static int TYPE_THREAD = -66;
	public static int TYPE_ALT = -88;
	public static int TYPE_LIMIT = -100;
	public static int TYPE_ERROR = -1000;
	public static int TYPE_PLACEHOLDER = -2000;

	/**
	 * Parcel round trip: createFromParcel must read fields in the order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<TelNode> CREATOR = new Creator<TelNode>() {
		public TelNode[] newArray(int size) {
			return new TelNode[size];
		}

		public TelNode createFromParcel(Parcel source) {
			return new TelNode(source);
		}
	};

	public static class TelNodeExtra implements Cloneable {
		private ChatThread delegate;
		public String text;
		public long time;
		public int level;
		public int flags;
		
		/**
		 * Shallow copy with the delegate replaced by its copy for outer. Returns null if cloning
		 * throws.
		 */
		public TelNodeExtra cloneFor(Object outer) {
			TelNodeExtra e = null;
			try {
				e = (TelNodeExtra) super.clone();
				if (delegate != null)
					e.delegate = delegate.copyWithout(outer);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return e;
		}
	}
	public TelNodeExtra state;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return deepCopy();
	}

	/**
	 * super.clone shares every field, so state and both lists are rebuilt here. Copies that come
	 * back null are dropped, and null is returned if anything throws. Note that cloneFor receives
	 * the source node, not the copy.
	 */
	public TelNode deepCopy() {
		TelNode node = null;
		try {
			node = (TelNode) super.clone();
			if (state != null)
				node.state = state.cloneFor(this);
			
			//MsgNode,RecipNode must be deeply copied.
			if (msgNodes != null) {
				node.msgNodes = new ArrayList<MsgNode>();
				for (MsgNode msg : msgNodes) {
					MsgNode n = msg.cloneWithParts();
					if (n != null)
						node.msgNodes.add(n);
				}
			}
			if (recipients != null) {
				node.recipients = new ArrayList<RecipNode>();
				for (RecipNode rec : recipients) {
					RecipNode r = rec.copy();
					if (r != null)
						node.recipients.add(r);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return node;
	}

	public TelNode(){ }
	
	/**
	 * Order must match writeToParcel exactly. recipients are only present for TYPE_THREAD.
	 * subType, sendState, label, state, msgNodes, cachedIndex and sendCount are not carried
	 * across.
	 */
	TelNode(Parcel in) {
		this.type = in.readInt();
		this.subId = in.readInt();
		this.simIndex = in.readInt();
		this.timestamp = in.readLong();
		this.readFlag = in.readInt();
		this.threadId = in.readInt();
		this.msgCount = in.readInt();
		this.mmsCount = in.readInt();
		this.unreadCount = in.readInt();
		this.snippetCs = in.readInt();
		this.draftFlag = in.readInt();
		this.mmsDraftCount = in.readInt();
		this.msgBox = in.readInt();
		this.errorCode = in.readInt();
		this.replied = in.readInt();
		this.date = in.readLong();
		this.versionDate = in.readLong();
		this.displayName = in.readString();
		this.extraText = in.readString();
		this.note = in.readString();
		this.address = in.readString();
		this.contactNames = in.readString();
		this.secondaryAddress = in.readString();
		this.phoneNumber = in.readString();
		this.body = in.readString();
		this.simId = in.readInt();
		if (this.type == TYPE_THREAD) {
			this.recipients = new ArrayList<RecipNode>();
			in.readTypedList(recipients, RecipNode.CREATOR);
		}
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * displayName, address and phoneNumber all start as the raw address, and type stays 0.
	 */
	public static TelNode fromConversation(ThreadInfo cv) {
		TelNode node = new TelNode();
		node.threadId = cv.threadId;
		node.msgCount = cv.msgCount;
		node.mmsCount = cv.mmsCount;
		node.unreadCount = cv.unreadCount;
		node.snippetCs = cv.snippetCs;
		node.errorCode = cv.error;
		node.draftFlag = cv.smsDraft;
		node.mmsDraftCount = cv.mmsDraft;
		node.msgBox = cv.msgBox;
		node.replied = cv.replyed;
		node.date = cv.date;

		node.displayName = cv.address;
		node.address = cv.address;
		node.phoneNumber = cv.address;
		node.body = cv.snippet;
		return node;
	}

	public static TelNode fromConversationRecognized(ThreadInfo cv) {
		TelNode node = new TelNode();
		node.threadId = cv.threadId;
		node.msgCount = cv.msgCount;
		node.mmsCount = cv.mmsCount;
		node.unreadCount = cv.unreadCount;
		node.snippetCs = cv.snippetCs;
		node.errorCode = cv.error;
		node.draftFlag = cv.smsDraft;
		node.mmsDraftCount = cv.mmsDraft;
		node.msgBox = cv.msgBox;
		node.replied = cv.replyed;
		node.date = cv.date;

		node.displayName = cv.address;
		node.address = cv.address;
		node.phoneNumber = cv.address;
		node.body = cv.snippet;
		PeopleRecognizer.getInstance().recognName(node);
		return node;
	}

	/**
	 * Counts as one message, and msgBox takes the message status.
	 */
	public static TelNode fromMsgNode(MsgNode msg) {
		TelNode node = new TelNode();

		node.displayName = msg.address;
		node.address = msg.address;
		node.phoneNumber = msg.address;
		node.body = msg.body;
		node.date = msg.date;
		node.msgBox = msg.status;
		node.threadId = msg.threadId;
		node.msgCount = 1;
		PeopleRecognizer.getInstance().recognName(node);
		return node;
	}
	public void updateFromMsgNode(MsgNode msg) {
		this.phoneNumber = msg.address;
		this.body = msg.body;
		this.date = msg.date;
		this.msgBox = msg.status;
		this.threadId = msg.threadId;
		PeopleRecognizer.getInstance().recognName(this);
	}
	public static TelNode createPlaceholder()
	{
		final TelNode node = new TelNode();
		
		node.type = TYPE_PLACEHOLDER;
		
		return node;
	}
	
	public boolean isPlaceholder()
	{
		return type == TYPE_PLACEHOLDER;
	}
	public static TelNode fromAddress(String addr) {
		TelNode node = new TelNode();
		node.address = addr;
		node.phoneNumber = addr;
		node.msgCount = 0;
		PeopleRecognizer.getInstance().recognName(node);
		return node;
	}

	/**
	 * Any field added here must also be read at the same position in TelNode(Parcel). recipients
	 * must be non-null for TYPE_THREAD.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeInt(this.subId);
		dest.writeInt(this.simIndex);
		dest.writeLong(this.timestamp);
		dest.writeInt(this.readFlag);
		dest.writeInt(this.threadId);
		dest.writeInt(this.msgCount);
		dest.writeInt(this.mmsCount);
		dest.writeInt(this.unreadCount);
		dest.writeInt(this.snippetCs);
		dest.writeInt(this.draftFlag);
		dest.writeInt(this.mmsDraftCount);
		dest.writeInt(this.msgBox);
		dest.writeInt(this.errorCode);
		dest.writeInt(this.replied);
		dest.writeLong(this.date);
		dest.writeLong(this.versionDate);
		dest.writeString(this.displayName);
		dest.writeString(this.extraText);
		dest.writeString(this.note);
		dest.writeString(this.address);
		dest.writeString(this.contactNames);
		dest.writeString(this.secondaryAddress);
		dest.writeString(this.phoneNumber);
		dest.writeString(this.body);
		dest.writeInt(this.simId);
		if (this.type == TYPE_THREAD) {
			dest.writeTypedList(this.recipients);
		}
	}

	/**
	 * Only identity fields are copied. Counts, body and dates stay at their defaults.
	 */
	public TelNode copyWithOffset() {
		TelNode node = new TelNode();
		node.type = this.type + OFFSET;
		node.subId = this.subId;
		node.simIndex = this.simIndex;
		node.displayName = this.displayName;
		node.address = this.address;
		node.timestamp = this.timestamp;
		node.versionDate = this.versionDate;
		node.readFlag = this.readFlag;
		node.contactNames = this.contactNames;
		return node;
	}
	
	public boolean isNormal(){
		return type > 0 && type < OFFSET;
	}

	/**
	 * Strictly greater, so a type equal to OFFSET is neither normal nor a group thread.
	 */
	public boolean isGroupThread() {
		return type > OFFSET;
	}

	public int getBaseId() {
		return type > OFFSET ? type - OFFSET : type;
	}

	/**
	 * Accepts outbox, failed, 0 and positive types. Notice and every lower constant are invalid.
	 */
	public boolean isValid() {
		return type >= TYPE_FAILED;
	}

	public boolean isSpecial() {
		return type == TYPE_OUTBOX || type == TYPE_FAILED
				|| type == TYPE_NOTICE || type == 0;
	}

	public boolean hasContent() {
		return (msgCount > 0 && body != null) || draftFlag > 0;
	}

	public boolean isVisible() {
		return true;
	}

	public boolean isNotice() {
		return type == TYPE_NOTICE;
	}
	
	/**
	 * 判断有新消息是否提醒
	 */
	public boolean shouldNotify() {
		// Type 0 and unreplied, non-mobile, draft-free notices always notify. Positive types never
		// notify. A non-mobile type of 0 or below falls back to true, and a mobile one asks the
		// keyword scorer.
		boolean notify = ((type == TYPE_NOTICE && replied == 0 && !isMobileNumber() && draftFlag == 0) || type == 0);
		boolean n = isMobileNumber() || type > 0;
		if (!notify && !n) {
			// neither a notice, a mobile number nor a normal thread
			notify = true;
		} else if (!notify && type <= 0) {
			notify = KeywordScorer.getInstance().isAboveThreshold(body);
		}
		
		return notify;
	}

	public boolean isOutbox() {
		return type == TYPE_OUTBOX;
	}
	
	public boolean isFailed() {
		return  type == TYPE_FAILED;
	}

	public static boolean isValidId(int id) {
		return id>0 && id < OFFSET;
	}

	public boolean isNormalOrHigher() {
		return type > TYPE_NOTICE;
	}

	public boolean hasExtraText() {
		return type == TYPE_FAILED && extraText != null
				&& extraText.length() > 0;
	}

	public boolean isThread() {
		return type == TYPE_THREAD;
	}

	public boolean isSpecialType() {
		return type == TYPE_SPECIAL;
	}

	/**
	 * phoneNumber wins over address. After removing spaces and hyphens, the number needs at least
	 * 11 characters and a second character other than '0'. Examples: "138 0013 8000" (11) and
	 * "+8613800138000" (14) both pass.
	 */
	public boolean isMobileNumber() {
		String phone = null;
		if (phoneNumber != null)
			phone = phoneNumber;
		else if (address != null)
			phone = address;
		if (phone == null)
			return false;
		else {
			phone = phone.replaceAll(" ", "").replaceAll("-", "");
			if (phone.length() < 11 || phone.charAt(1)=='0')
				return false;
			if (phone.length() == 11
					|| (phone.startsWith("+86") && phone.length() == 14)
					|| (phone.startsWith("86") && phone.length() == 13)
					|| (phone.startsWith("12520") && phone.length()>10)
					|| (phone.startsWith("0086") && phone.length()>10)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * For threads, recipients must be non-null. The trailing comma is removed, so an empty list
	 * gives "".
	 */
	public String getRecipientPhones() {
		if (this.type == TYPE_THREAD) {
			StringBuilder sb = new StringBuilder();
			for (RecipNode r : this.recipients) {
				sb.append(r.number).append(",");
			}
			int len = sb.length();
			if (len > 0)
				sb.deleteCharAt(len - 1);
			return sb.toString();
		}
		return this.phoneNumber;
	}

	/**
	 * Uses each recipient's name, or its number when the name is null.
	 */
	public String getRecipientNames() {
		if (this.type == TYPE_THREAD) {
			StringBuilder sb = new StringBuilder();
			for (RecipNode r : this.recipients) {
				if(r.name==null)
					sb.append(r.number).append(",");
				else
					sb.append(r.name).append(",");
			}
			int len = sb.length();
			if (len > 0)
				sb.deleteCharAt(len - 1);
			return sb.toString();
		}
		return this.displayName==null?this.phoneNumber:this.displayName;
	}

	public String getFormattedAddress() {
		if (phoneNumber != null) {
			return SmsHelper.normalizeAddress(phoneNumber);
		} else if (address != null) {
			return SmsHelper.normalizeAddress(address);
		} else {
			return "";
		}
	}

	public String getDisplayName() {
		return !TextUtils.isEmpty(this.displayName) ? this.displayName : getFormattedAddress();
	}

	public String getRawAddress() {
		return address != null?address:(phoneNumber != null ? phoneNumber : null);
	}

	/**
	 * Reads the flags of preNode, not this node. Priority is simple 0, merge 1, alert or lock 2,
	 * else 3, and 4 when there is no state.
	 */
	public int classify(TelNode preNode) {

		if (preNode.state == null) {
			return 4;
		} else {
			if (hasSimpleFlag(preNode)) {
				return 0;
			} else if (hasMergeFlag(preNode)) {
				return 1;
			} else if (hasAlertFlag(preNode) || hasLockFlag(preNode)) {
				return 2;
			} else {
				return 3;
			}
		}
	}

	/**
	 * The later of date and state.time.
	 */
	public long getSortTime() {
		if (state == null)
			return date;
		else if (state.time < date)
			return date;
		else
			return state.time;
	}

	/**
	 * Flag bits: 0x01 simple, 0x04 merge, 0x08 alert, 0x20 lock, 0x40 hidden, 0x100 pinned. All of
	 * these checks require node.state to be non-null.
	 */
	public static boolean hasSimpleFlag(TelNode node) {
		return (node.state.flags & 0x01) != 0;
	}

	public static boolean hasMergeFlag(TelNode preNode) {
		return (preNode.state.flags & 0x04) != 0;
	}

	public static boolean hasAlertFlag(TelNode preNode) {
		return (preNode.state.flags & 0x08) != 0;
	}

	public static boolean hasLockFlag(TelNode preNode) {
		return (preNode.state.flags & 0x20) != 0;
	}

	public static boolean hasHiddenFlag(TelNode preNode) {
		return (preNode.state.flags & 0x40) != 0;
	}

	public static void markAsExtra(TelNode node) {
		if (node.state == null) {
			node.state = new TelNodeExtra();
		}
		// Overwrites every earlier flag, leaving only lock, plus merge when there are unread
		// messages.
		node.state.flags = 0x20;
		if (node.unreadCount > 0) {
			node.state.flags |= 0x04;
		}
	}
	
	public static boolean hasPinnedFlag(TelNode preNode) {
		return (preNode.state.flags & 0x100) != 0;
	}

	public void copyStateFrom(TelNode last) {
		this.body = last.body;
		this.date = last.date;
		this.msgCount = last.msgCount;
		this.unreadCount = last.unreadCount;
		this.msgBox = last.msgBox;
		this.replied = last.replied;
		this.errorCode = last.errorCode;
		this.threadId = last.threadId;
	}

	/**
	 * Matches txt against the initials of the space-separated contact names, e.g. "ab cd ef" gives
	 * "ace", so "ce" matches. txt must be non-null.
	 */
	public boolean hasInitialMatch(String txt) {
		
		txt = txt.toLowerCase();
		boolean found = false;
		if (contactNames != null && contactNames.length() != 0) {
			String[] arr = contactNames.split(" ");
			String init = "";
			for (String w : arr) {
				if (w.length() > 0) {
					init += w.toLowerCase().charAt(0);
				}
			}
			found = init.contains(txt);
		}
		return found;
	}

	public boolean containsName(String txt) {
		txt = txt.toLowerCase();
		boolean found = false;
		if (contactNames != null && contactNames.length() != 0) {
			// Spaces are removed so a query can span name parts.
			String init = contactNames.toLowerCase().replaceAll(" ", "");
			found = init.contains(txt);
		}
		return found;
	}

	public ArrayList<MsgNode> msgNodes;
	public int cachedIndex;
	
	public void addMsgNode(MsgNode msgNode) {
		if (this.msgNodes == null)
			this.msgNodes = new ArrayList<MsgNode>();
		this.msgNodes.add(msgNode);
	}

	public void updateFromConversation(ThreadInfo cvt) {

		threadId = cvt.threadId;
		phoneNumber = cvt.address;
		// address is only replaced for groups or when unset. phoneNumber is always overwritten.
		if (cvt.isGroup == 1 || address == null)
			address = cvt.address;
		unreadCount = cvt.unreadCount;
		msgCount = cvt.msgCount;
		date = cvt.date;
		body = cvt.snippet;
		snippetCs = cvt.snippetCs;
		errorCode = cvt.error;
		replied = cvt.replyed;
		draftFlag = cvt.smsDraft;
		mmsDraftCount = cvt.mmsDraft;
		msgBox = cvt.msgBox;
		this.simId = cvt.simId;
	}

	public void appendMsg(MsgNode cvt) {
		this.msgBox = cvt.status;
		this.body = cvt.body;
		this.date = cvt.date;
		// Every appended message counts as unread.
		msgCount++;
		unreadCount++;
		this.phoneNumber = cvt.address;
		this.snippetCs = 0;
	}
	

	public int sendCount = 0;


	/**
	 * Replaces recipients. Addresses missing from addrMap are skipped, yet the "(n人)" count uses
	 * every split part, e.g. "a b c" with b unmapped gives "(3人)" and two names.
	 */
	public void buildGroupRecipients(ThreadInfo cvt, HashMap<String, String> addrMap, HashMap<String, TelNode> contactCache) {
		Logger2.warn("TelNode", "appendThread - groupid=" + this.threadId + " addr=" + cvt.address + "\nbody="+cvt.snippet);
		recipients = new ArrayList<RecipNode>();
		
		Logger2.warn("TelNode", "addGroupAddress - group" + cvt.address);
		String[] addrs = cvt.address.split("\\s");
		StringBuilder sbAddr = new StringBuilder("");
		StringBuilder sb = new StringBuilder("");
		for (int i=0; i<addrs.length;i++) {
			String addr = addrs[i];
			String shortAddr = addrMap.get(addr);
			if (shortAddr == null)
				continue;
			RecipNode recipient = new RecipNode();
			recipient.number = shortAddr;
			Logger2.warn("TelNode", "appendThreadPage - group address="
					+ recipient.number);
			// recipient.number ends up normalized, but phoneNumber is built from the unnormalized
			// short addresses.
			String pnum = recipient.number = SmsHelper.normalizeAddress(shortAddr);
			TelNode contact = contactCache.get(pnum);
			if (contact != null) {
				recipient.type = contact.type;
				recipient.name = contact.displayName;
				recipient.simIndex = contact.simIndex;
				Logger2.warn("TelNode", "appendThreadPage - group "+recipient.name);
			} else {
				recipient.name = recipient.number;
			}

			if(sbAddr.length() == 0)
				sbAddr.append(shortAddr);
			else
				sbAddr.append(',').append(shortAddr);
			
			if (sb.length() == 0)
				sb.append(recipient.name);
			else
				sb.append(',').append(recipient.name);

			recipients.add(recipient);
		}

		if (sb.length() > 0) {
			this.displayName = "(" + addrs.length + "人)" + sb.toString();
		} else {
			this.displayName = "(" + addrs.length + "人)群发消息";
		}
		this.phoneNumber = sbAddr.toString();
		Logger2.warn("TelNode", "addGroupAddress - group" + this.phoneNumber);
	}

	public boolean isGroupType() {
		return this.type == TYPE_NOTICE || this.type == TYPE_FAILED;
	}

	/**
	 * Creates state when absent so the delegate always has a holder.
	 */
	public void setDelegate(ChatThread threadInfo) {
		if (this.state == null )
			this.state = new TelNodeExtra();			
		state.delegate = threadInfo;
	}
	public ChatThread getDelegate()
	{
		return state == null ? null : state.delegate;
	}

	public boolean hasError() {
		return this.errorCode > 0;
	}

	public boolean isFailedSending() {
		ChatThread thread = getDelegate();
		// With a delegate, its unread state decides instead of errorCode.
		return thread==null?(this.errorCode>0):thread.hasUnread(); 
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * The delegate recounts after every change so its counts follow errorCode.
	 */
	public void setErrorCode(int val) {
		this.errorCode = val;
		ChatThread thread = this.getDelegate();
		if (thread != null)
			thread.recountUnread();
	}

	public void reduceErrorCode(int amount) {
		this.errorCode -= amount;
		ChatThread thread = this.getDelegate();
		if (thread != null)
			thread.recountUnread();
	}

	/**
	 * 0 means not computed yet. The value is persisted per avatar cache key, and a stored 0 is
	 * replaced with a default color.
	 */
	public int getCachedIndex() {
		if (cachedIndex == 0) {
			AvatarLoader loader = AvatarLoader.getInstance();
			int cacheKey = loader.getCacheKey(this);
			// check if exists in sp
			AppInfo appInfo = AppInfo.getInstance();
			int ind = appInfo.getIntForKey(cacheKey);
			if (ind == 0) {
				ind = BitmapUtil.getDefaultColor();
				appInfo.setIntForKey(cacheKey, ind);
			}
			cachedIndex = ind;
		}
		return cachedIndex;
	}
}
