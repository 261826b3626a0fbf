/*
 * A conversation-list entry whose kind is encoded in type. Negative TYPE_ values mark special
 * boxes and groups, positive values are contact ids, and ids raised by OFFSET are hidden copies.
 * Nodes are built from a ThreadInfo, a MsgNode or a bare address, and later refreshed by
 * applyThread, appendMsg or applyGroup; PeopleRecognizer.recognName runs on most new nodes.
 * Parcelling uses a fixed field order, and cloneNode deep-copies the message and recipient lists.
 * The optional extra holds flag bits, a time and a ChatThread delegate that the flag helpers and
 * the error-count methods go through.
 */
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
	 * copyWithOffset adds this to type, and isHidden and getBaseId test and undo it, e.g. 5
	 * becomes 1000005 and back to 5.
	 */
	public static int OFFSET = 1000000;

	/** Kind of the node: one of the TYPE_ constants, or a positive id. */
	public int type;

	public int subId;

	public int simIndex;
	public long timestamp;
	public int readFlag;
	/**
	 * volatile, so a write on one thread is visible to reads on other threads.
	 */
	public volatile int threadId;
	public int msgCount;
	public int mmsCount;
	public int unreadCount;
	public int snippetCs;
	public int draftId;
	public int mmsDraftCount;
	public int status;
	/**
	 * Private, so changes go through setErrorCount or reduceErrorCode, which also make the
	 * delegate recount.
	 */
	private int failedCount;
	public int replyFlag;
	public long date;
	public long versionDate;
	public String name;
	public String draftText;
	public String note;
	public String address;
	public String pinyin;
	public String secondaryAddress;
	public String number;
	public String body;
	public String subLabel;
	public int simId;
	public ArrayList<RecipNode> recipNodes;
	public int subType;
	public int visitState;
	/**
	 * isValid accepts types >= TYPE_FAILED and isEnabled accepts types > TYPE_NOTICE, so both keep
	 * only -1, -2, 0 and positive ids; the relative order of these values matters.
	 */
	public static int TYPE_OUTBOX = -1;
	public static int TYPE_FAILED = -2;
	public static int TYPE_NOTICE = -3;
	public static int SUBSCRIPTION_TYPE = -4;
	public static int TYPE_GROUP = -66;
	public static int TYPE_ALT = -88;
	public static int TYPE_LIMIT = -100;
	public static int TYPE_EXCLUDED = -1000;
	public static int TYPE_PLACEHOLDER = -2000;

	/**
	 * Unparcelling goes through the TelNode(Parcel) constructor.
	 */
	public static final Parcelable.Creator<TelNode> CREATOR = new Creator<TelNode>() {
		public TelNode[] newArray(int size) {
			return new TelNode[size];
		}

		public TelNode createFromParcel(Parcel source) {
			return new TelNode(source);
		}
	};

	/**
	 * flags carries the bits read by the static helpers below, time feeds getLastTime, and
	 * delegate is reached only through setChatThread and getChatThread.
	 */
	public static class TelNodeExtra implements Cloneable {
		private ChatThread delegate;
		public String displaySubject;
		public long time;
		public int oftenPersonFlag;
		public int flags;
		
		/**
		 * Shallow copy, then the delegate is replaced by copyWithout(outer). Returns null if the
		 * clone throws.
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
	public TelNodeExtra extra;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Goes through cloneNode, so a failure prints a trace instead of throwing.
		return cloneNode();
	}

	/**
	 * super.clone shares every field, so extra and both lists are rebuilt here. Copies that come
	 * back null are dropped, and null is returned if anything throws. Note that cloneFor receives
	 * the source node, not the copy.
	 */
	public TelNode cloneNode() {
		TelNode node = null;
		try {
			// TelNode is Cloneable, so this copies every field, with extra and both lists still
			// shared until they are replaced below.
			node = (TelNode) super.clone();
			if (extra != null)
				node.extra = extra.cloneFor(this);
			
			//MsgNode,RecipNode must be deeply copied.
			if (msgNodes != null) {
				node.msgNodes = new ArrayList<MsgNode>();
				for (MsgNode msg : msgNodes) {
					MsgNode n = msg.cloneWithParts();
					if (n != null)
						node.msgNodes.add(n);
				}
			}
			if (recipNodes != null) {
				node.recipNodes = new ArrayList<RecipNode>();
				for (RecipNode rec : recipNodes) {
					RecipNode r = rec.copy();
					if (r != null)
						node.recipNodes.add(r);
				}
			}
		} catch (Exception ex) {
			// If a later step throws, the partly built copy already held in node is returned.
			ex.printStackTrace();
		}
		return node;
	}

	/**
	 * type starts at 0, which isSpecial and isStranger both accept.
	 */
	public TelNode(){ }
	
	/**
	 * Order must match writeToParcel exactly. recipNodes are only present for TYPE_GROUP.
	 * subType, visitState, subLabel, extra, msgNodes, cachedIndex and sendCount are not carried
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
		this.draftId = in.readInt();
		this.mmsDraftCount = in.readInt();
		this.status = in.readInt();
		this.failedCount = in.readInt();
		this.replyFlag = in.readInt();
		this.date = in.readLong();
		this.versionDate = in.readLong();
		this.name = in.readString();
		this.draftText = in.readString();
		this.note = in.readString();
		this.address = in.readString();
		this.pinyin = in.readString();
		this.secondaryAddress = in.readString();
		this.number = in.readString();
		this.body = in.readString();
		this.simId = in.readInt();
		// type was read first, so this check sees the value just decoded and matches the writer's
		// condition.
		if (this.type == TYPE_GROUP) {
			this.recipNodes = new ArrayList<RecipNode>();
			in.readTypedList(recipNodes, RecipNode.CREATOR);
		}
	}

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * name, address and number all start as the raw address, and type stays 0.
	 */
	public static TelNode fromThread(ThreadInfo cv) {
		TelNode node = new TelNode();
		node.threadId = cv.threadId;
		node.msgCount = cv.msgCount;
		node.mmsCount = cv.mmsCount;
		node.unreadCount = cv.unreadCount;
		node.snippetCs = cv.snippetType;
		node.failedCount = cv.todoCount;
		node.draftId = cv.todoCount;
		node.mmsDraftCount = cv.mmsDraft;
		node.status = cv.lastType;
		node.replyFlag = cv.replyed;
		node.date = cv.date;

		node.name = cv.address;
		node.address = cv.address;
		node.number = cv.address;
		node.body = cv.snippet;
		return node;
	}

	/**
	 * Sets the same fields as fromThread, then runs recognName. The two field lists must be kept
	 * in step.
	 */
	public static TelNode fromThreadFull(ThreadInfo cv) {
		TelNode node = new TelNode();
		node.threadId = cv.threadId;
		node.msgCount = cv.msgCount;
		node.mmsCount = cv.mmsCount;
		node.unreadCount = cv.unreadCount;
		node.snippetCs = cv.snippetType;
		node.failedCount = cv.todoCount;
		node.draftId = cv.todoCount;
		node.mmsDraftCount = cv.mmsDraft;
		node.status = cv.lastType;
		node.replyFlag = cv.replyed;
		node.date = cv.date;

		node.name = cv.address;
		node.address = cv.address;
		node.number = cv.address;
		node.body = cv.snippet;
		PeopleRecognizer.getInstance().recognName(node);
		return node;
	}

	/**
	 * Counts as one message, and status takes the message status.
	 */
	public static TelNode fromMsg(MsgNode msg) {
		TelNode node = new TelNode();

		node.name = msg.address;
		node.address = msg.address;
		node.number = msg.address;
		node.body = msg.body;
		node.date = msg.date;
		node.status = msg.status;
		node.threadId = msg.threadId;
		node.msgCount = 1;
		// Called last, so it sees the name, address and number set above.
		PeopleRecognizer.getInstance().recognName(node);
		return node;
	}
	/**
	 * Replaces number but not address or name directly, then re-runs recognName. msgCount is left
	 * unchanged.
	 */
	public void updateFromMsgNode(MsgNode msg) {
		this.number = msg.address;
		this.body = msg.body;
		this.date = msg.date;
		this.status = msg.status;
		this.threadId = msg.threadId;
		PeopleRecognizer.getInstance().recognName(this);
	}
	public static TelNode emptyNode()
	{
		// isPlaceholder is true for this node and isSearchable false.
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
		node.number = addr;
		// With msgCount 0, isDisplayable is false unless draftId > 0.
		node.msgCount = 0;
		PeopleRecognizer.getInstance().recognName(node);
		return node;
	}

	/**
	 * Any field added here must also be read at the same position in TelNode(Parcel). recipNodes
	 * must be non-null for TYPE_GROUP.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// type goes first so the reader can decide whether the recipient list follows.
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
		dest.writeInt(this.draftId);
		dest.writeInt(this.mmsDraftCount);
		dest.writeInt(this.status);
		dest.writeInt(this.failedCount);
		dest.writeInt(this.replyFlag);
		dest.writeLong(this.date);
		dest.writeLong(this.versionDate);
		dest.writeString(this.name);
		dest.writeString(this.draftText);
		dest.writeString(this.note);
		dest.writeString(this.address);
		dest.writeString(this.pinyin);
		dest.writeString(this.secondaryAddress);
		dest.writeString(this.number);
		dest.writeString(this.body);
		dest.writeInt(this.simId);
		if (this.type == TYPE_GROUP) {
			dest.writeTypedList(this.recipNodes);
		}
	}

	/**
	 * Copies only identity fields, while counts, body and threadId keep their defaults. Example:
	 * type 5 gives 1000005, so isHidden is true and getBaseId returns 5. Type 0 gives exactly
	 * OFFSET, which is neither hidden nor a contact.
	 */
	public TelNode copyWithOffset() {
		TelNode node = new TelNode();
		node.type = this.type + OFFSET;
		node.subId = this.subId;
		node.simIndex = this.simIndex;
		node.name = this.name;
		node.address = this.address;
		node.timestamp = this.timestamp;
		node.versionDate = this.versionDate;
		node.readFlag = this.readFlag;
		node.pinyin = this.pinyin;
		return node;
	}
	
	public boolean isContact(){
		// Ids from 1 to OFFSET-1, the same range as isValidId.
		return type > 0 && type < OFFSET;
	}

	public boolean isHidden() {
		// The test is strict, so a type equal to OFFSET is neither hidden nor a contact.
		return type > OFFSET;
	}

	public int getBaseId() {
		// Negative and ordinary ids come back unchanged.
		return type > OFFSET ? type - OFFSET : type;
	}

	public boolean isValid() {
		return type >= TYPE_FAILED;
	}

	public boolean isSpecial() {
		return type == TYPE_OUTBOX || type == TYPE_FAILED
				|| type == TYPE_NOTICE || type == 0;
	}

	public boolean isDisplayable() {
		// A draft alone makes an empty thread displayable.
		return (msgCount > 0 && body != null) || draftId > 0;
	}

	public boolean isShown() {
		return true;
	}

	public boolean isNotice() {
		return type == TYPE_NOTICE;
	}
	
	/**
	 * 判断有新消息是否提醒
	 */
	public boolean shouldNotify() {
		// Starts true for type 0, or for a notice with no reply, no draft and a non-person number.
		boolean notify = ((type == TYPE_NOTICE && replyFlag == 0 && !isPerson() && draftId == 0) || type == 0);
		boolean n = isPerson() || type > 0;
		// Examples: contact type 5 gives notify false and n true, and since type > 0 the result is
		// false. A notice from a mobile number fails the first test, and since type <= 0 the
		// keyword score decides. TYPE_GROUP with a non-person address gives true.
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

	public boolean isEnabled() {
		return type > TYPE_NOTICE;
	}

	public boolean hasExtraText() {
		// Draft text counts only for failed nodes.
		return type == TYPE_FAILED && draftText != null
				&& draftText.length() > 0;
	}

	public boolean isGroup() {
		return type == TYPE_GROUP;
	}

	public boolean isSubscription() {
		return type == SUBSCRIPTION_TYPE;
	}

	/**
	 * number wins over address. After removing spaces and hyphens, the number needs at least
	 * 11 characters and a second character other than '0'. Examples: "138 0013 8000" (11) and
	 * "+8613800138000" (14) both pass.
	 */
	public boolean isPerson() {
		String phone = null;
		if (number != null)
			phone = number;
		else if (address != null)
			phone = address;
		if (phone == null)
			return false;
		else {
			// Only spaces and hyphens are removed. The length check comes first, so charAt(1)
			// always exists.
			phone = phone.replaceAll(" ", "").replaceAll("-", "");
			if (phone.length() < 11 || phone.charAt(1)=='0')
				return false;
			// Any 11-character string passes, and longer ones need a listed prefix with its
			// length, e.g. 13 characters starting with "86". A 12-character "86…" fails.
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
	 * For threads, recipNodes must be non-null. The trailing comma is removed, so an empty list
	 * gives "".
	 */
	public String getAddress() {
		if (this.type == TYPE_GROUP) {
			StringBuilder sb = new StringBuilder();
			for (RecipNode r : this.recipNodes) {
				sb.append(r.address).append(",");
			}
			int len = sb.length();
			if (len > 0)
				sb.deleteCharAt(len - 1);
			return sb.toString();
		}
		// Non-group nodes return number, which can be null even when address is set.
		return this.number;
	}

	public String getRecipientNames() {
		if (this.type == TYPE_GROUP) {
			StringBuilder sb = new StringBuilder();
			for (RecipNode r : this.recipNodes) {
				// Each recipient falls back to its address when it has no name.
				if(r.name==null)
					sb.append(r.address).append(",");
				else
					sb.append(r.name).append(",");
			}
			int len = sb.length();
			if (len > 0)
				sb.deleteCharAt(len - 1);
			return sb.toString();
		}
		// A non-group falls back to number, which may also be null.
		return this.name==null?this.number:this.name;
	}

	public String getFormattedAddress() {
		if (number != null) {
			// number is preferred here, while getNumber prefers address.
			return SmsHelper.normalizeAddress(number);
		} else if (address != null) {
			return SmsHelper.normalizeAddress(address);
		} else {
			return "";
		}
	}

	public String getDisplayName() {
		// An empty name counts as missing, just like null.
		return !TextUtils.isEmpty(this.name) ? this.name : getFormattedAddress();
	}

	public String getNumber() {
		// Prefers address, the reverse of getFormattedAddress and isPerson.
		return address != null?address:(number != null ? number : null);
	}

	/**
	 * Reads the flags of preNode, not this node. Priority is simple 0, merge 1, alert or lock 2,
	 * else 3, and 4 when there is no extra.
	 */
	public int getRank(TelNode preNode) {

		// preNode must be non-null. The checks run in order, so a node with both the simple and
		// alert bits ranks 0.
		if (preNode.extra == null) {
			return 4;
		} else {
			if (hasSimpleFlag(preNode)) {
				return 0;
			} else if (isUnread(preNode)) {
				return 1;
			} else if (hasAlertFlag(preNode) || isStrangerGroup(preNode)) {
				return 2;
			} else {
				return 3;
			}
		}
	}

	/**
	 * The later of date and extra.time.
	 */
	public long getLastTime() {
		// A tie returns extra.time, which is the same value.
		if (extra == null)
			return date;
		else if (extra.time < date)
			return date;
		else
			return extra.time;
	}

	/**
	 * Flag bits: 0x01 simple, 0x04 merge, 0x08 alert, 0x20 lock, 0x40 hidden, 0x100 pinned. All of
	 * these checks require node.extra to be non-null.
	 */
	public static boolean hasSimpleFlag(TelNode node) {
		return (node.extra.flags & 0x01) != 0;
	}

	public static boolean isUnread(TelNode preNode) {
		return (preNode.extra.flags & 0x04) != 0;
	}

	public static boolean hasAlertFlag(TelNode preNode) {
		return (preNode.extra.flags & 0x08) != 0;
	}

	public static boolean isStrangerGroup(TelNode preNode) {
		return (preNode.extra.flags & 0x20) != 0;
	}

	public static boolean isSenderGroup(TelNode preNode) {
		return (preNode.extra.flags & 0x40) != 0;
	}

	public static void markStranger(TelNode node) {
		if (node.extra == null) {
			node.extra = new TelNodeExtra();
		}
		// Assigns rather than ORs, so any simple, alert or pinned bits are cleared. Example:
		// unreadCount 3 gives 0x20|0x04 = 0x24.
		node.extra.flags = 0x20;
		if (node.unreadCount > 0) {
			node.extra.flags |= 0x04;
		}
	}
	
	public static boolean isPinned(TelNode preNode) {
		return (preNode.extra.flags & 0x100) != 0;
	}

	public void copyStateFrom(TelNode last) {
		// Copies counts, snippet and thread, but not type, name, address or number.
		this.body = last.body;
		this.date = last.date;
		this.msgCount = last.msgCount;
		this.unreadCount = last.unreadCount;
		this.status = last.status;
		this.replyFlag = last.replyFlag;
		this.failedCount = last.failedCount;
		this.threadId = last.threadId;
	}

	public boolean matchesPinyinInitials(String txt) {
		
		// txt must be non-null. Initials come from space-separated syllables, e.g. "bei jing"
		// gives "bj", so "bj" or "j" matches. An empty txt matches whenever pinyin is non-empty.
		txt = txt.toLowerCase();
		boolean found = false;
		if (pinyin != null && pinyin.length() != 0) {
			String[] arr = pinyin.split(" ");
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

	public boolean matchesPinyin(String txt) {
		txt = txt.toLowerCase();
		boolean found = false;
		if (pinyin != null && pinyin.length() != 0) {
			// Spaces are dropped, so "bei jing" becomes "beijing" and "eiji" matches across the
			// syllable gap.
			String init = pinyin.toLowerCase().replaceAll(" ", "");
			found = init.contains(txt);
		}
		return found;
	}

	/**
	 * Created on first addMsg, deep-copied by cloneNode and not written to the parcel.
	 */
	public ArrayList<MsgNode> msgNodes;
	/**
	 * 0 means not yet computed; getCachedIndex fills it.
	 */
	public int cachedIndex;
	
	public void addMsg(MsgNode msgNode) {
		if (this.msgNodes == null)
			this.msgNodes = new ArrayList<MsgNode>();
		this.msgNodes.add(msgNode);
	}

	public void applyThread(ThreadInfo cvt) {

		threadId = cvt.threadId;
		number = cvt.address;
		// address is only replaced for groups or when unset. number is always overwritten.
		if (cvt.isGroup == 1 || address == null)
			address = cvt.address;
		unreadCount = cvt.unreadCount;
		msgCount = cvt.msgCount;
		date = cvt.date;
		body = cvt.snippet;
		snippetCs = cvt.snippetType;
		failedCount = cvt.todoCount;
		replyFlag = cvt.replyed;
		draftId = cvt.todoCount;
		mmsDraftCount = cvt.mmsDraft;
		status = cvt.lastType;
		// simId is set here but not by fromThread.
		this.simId = cvt.simId;
	}

	public void appendMsg(MsgNode cvt) {
		// Treats the message as newly received: both counts go up by one, the snippet is replaced
		// and snippetCs resets to 0. address is unchanged.
		this.status = cvt.status;
		this.body = cvt.body;
		this.date = cvt.date;
		msgCount++;
		unreadCount++;
		this.number = cvt.address;
		this.snippetCs = 0;
	}
	

	/**
	 * Not written to the parcel and not copied by copyStateFrom.
	 */
	public int sendCount = 0;

	/** How name was found: from the number itself, a public-number list, or recognition. */
	public static final int NAME_TYPE_NUMBER = 0;
	public static final int NAME_TYPE_PUBLIC = 1;
	public static final int NAME_TYPE_RECOGNIZED = 2;
	/**
	 * Defaults to 0, NAME_TYPE_NUMBER.
	 */
	public int nameType;
	public String title;
	public String pubName;
	public String facePath;
	public int msgType;
	public int mergedUnreadCount;
	public int blocked;
	public int inboxCount;
	public int sentCount;
	public long lastCallDate;

	/** Columns of the contacts' phone rows (SmsContract.CONTACT_COLUMNS). */
	public int phoneId;
	public int phoneType;
	public String typeLabel;
	public int photoId;
	public long lastTimeContacted;
	public int starred;
	public String lookupKey;
	public long rawContactId;

	/** A number not in the contacts and not a public number. */
	public boolean isStranger() {
		// Only type 0, so contacts, groups and special boxes never count.
		return type == 0 && nameType != NAME_TYPE_PUBLIC;
	}

	/** A withheld number: none at all, or one of the negative markers the radio gives. */
	public boolean isPrivate() {
		// Uses getNumber, so address is checked before number.
		String n = getNumber();
		return TextUtils.isEmpty(n) || n.startsWith("-");
	}

	public boolean isClickable() {
		return !isPrivate() && !isGroup();
	}

	public boolean isRecognized() {
		return nameType == NAME_TYPE_RECOGNIZED;
	}

	public boolean isPublicNumber() {
		return nameType == NAME_TYPE_PUBLIC;
	}

	public boolean isIdentified() {
		return isRecognized() || isPublicNumber();
	}

	/** A recognized name that is not a person's mobile number, such as a shop or a bank. */
	public boolean isCompany() {
		return isRecognized() && !isPerson();
	}

	/** Companies and public numbers get their face from the server. */
	public boolean needsAvatar() {
		return isCompany() || isPublicNumber();
	}

	public boolean needsRecognize() {
		// True for type 0, the special negative types and hidden ids above OFFSET.
		return !isContact() && !isGroup();
	}

	public boolean hasPhoto() {
		return photoId > 0;
	}

	public boolean isSearchable() {
		return !isSubscription() && !isPlaceholder();
	}

	public boolean hasDraft() {
		return draftId > 0;
	}

	public boolean hasSubLabel() {
		return !TextUtils.isEmpty(subLabel);
	}

	public boolean hasName() {
		// A name equal to number counts as none. fromThread sets both to the address, so hasName
		// stays false until a different name is set.
		return !TextUtils.isEmpty(name) && !name.equals(number);
	}

	public boolean matchesName(String keyword) {
		return name != null && name.contains(keyword);
	}

	public boolean matchesNumber(String keyword) {
		return number != null && number.contains(keyword);
	}

	public void setFlag(int flags) {
		// Replaces all bits; markStranger and the helpers read this value.
		if (extra == null)
			extra = new TelNodeExtra();
		extra.flags = flags;
	}

	public int getNumberHash() {
		// Hashes the normalized form, so differently formatted versions of one number that
		// normalize alike give the same hash.
		return getFormattedAddress().hashCode();
	}


	/**
	 * Replaces recipNodes. Addresses missing from addrMap are skipped, yet the "(n人)" count uses
	 * every split part, e.g. "a b c" with b unmapped gives "(3人)" and two names.
	 */
	public void applyGroup(ThreadInfo cvt, HashMap<String, String> addrMap, HashMap<String, TelNode> contactCache) {
		Logger2.warn("TelNode", "appendThread - groupid=" + this.threadId + " addr=" + cvt.address + "\nbody="+cvt.snippet);
		recipNodes = new ArrayList<RecipNode>();
		
		Logger2.warn("TelNode", "addGroupAddress - group" + cvt.address);
		// Splits on each whitespace character. Two in a row leave an empty part that still counts
		// toward the total.
		String[] addrs = cvt.address.split("\\s");
		StringBuilder sbAddr = new StringBuilder("");
		StringBuilder sb = new StringBuilder("");
		for (int i=0; i<addrs.length;i++) {
			String addr = addrs[i];
			// addrMap maps each raw address to its short form. contactCache below is keyed by the
			// normalized form.
			String shortAddr = addrMap.get(addr);
			if (shortAddr == null)
				continue;
			RecipNode recipient = new RecipNode();
			recipient.address = shortAddr;
			Logger2.warn("TelNode", "appendThreadPage - group address="
					+ recipient.address);
			// recipient.address ends up normalized, but number is built from the unnormalized
			// short addresses.
			String pnum = recipient.address = SmsHelper.normalizeAddress(shortAddr);
			TelNode contact = contactCache.get(pnum);
			if (contact != null) {
				recipient.type = contact.type;
				recipient.name = contact.name;
				recipient.simIndex = contact.simIndex;
				Logger2.warn("TelNode", "appendThreadPage - group "+recipient.name);
			} else {
				// Without a cached contact, the normalized address becomes the name.
				recipient.name = recipient.address;
			}

			if(sbAddr.length() == 0)
				sbAddr.append(shortAddr);
			else
				sbAddr.append(',').append(shortAddr);
			
			if (sb.length() == 0)
				sb.append(recipient.name);
			else
				sb.append(',').append(recipient.name);

			recipNodes.add(recipient);
		}

		if (sb.length() > 0) {
			// Example: three parts with two mapped give "(3人)" followed by the two names joined by
			// commas.
			this.name = "(" + addrs.length + "人)" + sb.toString();
		} else {
			this.name = "(" + addrs.length + "人)群发消息";
		}
		// A comma-joined list of short addresses before normalization, which getAddress does not
		// read.
		this.number = sbAddr.toString();
		Logger2.warn("TelNode", "addGroupAddress - group" + this.number);
	}

	public boolean isGroupType() {
		// True only for TYPE_NOTICE and TYPE_FAILED; isGroup is the test for TYPE_GROUP.
		return this.type == TYPE_NOTICE || this.type == TYPE_FAILED;
	}

	/**
	 * Creates extra when absent so the delegate always has a holder.
	 */
	public void setChatThread(ChatThread threadInfo) {
		if (this.extra == null )
			this.extra = new TelNodeExtra();			
		extra.delegate = threadInfo;
	}
	public ChatThread getChatThread()
	{
		// null when no extra exists.
		return extra == null ? null : extra.delegate;
	}

	public boolean hasError() {
		return this.failedCount > 0;
	}

	public boolean isSendFailed() {
		ChatThread thread = getChatThread();
		// With a delegate, its unread extra decides instead of failedCount.
		return thread==null?(this.failedCount>0):thread.hasUnread(); 
	}

	public int getErrorCode() {
		return this.failedCount;
	}

	/**
	 * The delegate recounts after every change so its counts follow failedCount.
	 */
	public void setErrorCount(int val) {
		this.failedCount = val;
		ChatThread thread = this.getChatThread();
		if (thread != null)
			thread.recountUnread();
	}

	public void reduceErrorCode(int amount) {
		// Nothing clamps the count, so 1 minus 2 gives -1, which hasError treats as no error.
		this.failedCount -= amount;
		ChatThread thread = this.getChatThread();
		if (thread != null)
			thread.recountUnread();
	}

	public int getCachedIndex() {
		// The colour index is looked up once per node, keyed by AvatarLoader.getCacheKey. A stored
		// 0 counts as absent, so a default colour is chosen and saved for later lookups.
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
