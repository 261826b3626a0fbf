package com.dramelix.threadchat;

import android.content.Context;
import android.provider.Telephony.TextBasedSmsColumns;
import android.util.AttributeSet;

import com.dramelix.kernel.ContentRecognHelper;
import com.sg.valdatra.R;
import com.dramelix.links.ChatMenuCallback;
import com.dramelix.links.LinkHighlighter;
import com.dramelix.links.LinkType;

/**
 * The body of a message bubble: its numbers, web addresses and recognized replies become links,
 * coloured for a received or a sent bubble (setMsgBox).
 */
public class SmsTextView extends MagnifyTextView {

	private int msgBox = TextBasedSmsColumns.MESSAGE_TYPE_INBOX;
	private int[] segmentsLength;
	private String uniqueMsgId;

	public SmsTextView(Context context) {
		super(context);
	}

	public SmsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The message's box (sms "type": 1 received, 2 sent ...). */
	public void setMsgBox(int msgBox) {
		this.msgBox = msgBox;
	}

	/** The lengths of the parts a merged message is made of. */
	public void setSegmentsLength(int[] lengths) {
		this.segmentsLength = lengths;
	}

	public int[] getSegmentsLength() {
		return segmentsLength;
	}

	/** The ids of the messages shown, as MergedMsgNode.getIdsString gives them. */
	public void setUniqueMsgId(String id) {
		this.uniqueMsgId = id;
	}

	public String getUniqueMsgId() {
		return uniqueMsgId;
	}

	/** Marks numbers, web addresses and the recognized replies of the current text as links. */
	public void addRecognitionSpans(ChatMenuCallback callback, boolean clickable, ContentRecognHelper.ReplyRecogn[] replies) {
		int rules = LinkType.PhoneNumber.getValue() | LinkType.WebAddr.getValue();
		if (replies != null && replies.length > 0) {
			rules |= LinkType.ShortcutReply.getValue();
		}
		String color = getResources().getString(
				msgBox == TextBasedSmsColumns.MESSAGE_TYPE_INBOX ? R.string.link_color_inbox : R.string.link_color_sent);
		LinkHighlighter.highlight(this, rules, color, clickable, callback, replies);
	}
}
