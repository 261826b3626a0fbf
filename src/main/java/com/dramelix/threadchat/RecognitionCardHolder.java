package com.dramelix.threadchat;

import android.content.Context;
import android.view.View;

import com.sg.valdatra.R;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.kernel.CommonRecognSubItem;
import com.dramelix.links.ChatMenuCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The card of a message with other recognitions (codes, bills, deliveries ...): each recognized
 * item as "title: text" under the message. The recognition kinds shown in a conversation are
 * counted for the usage report.
 */
class RecognitionCardHolder extends BaseItemHolder {

	/** Message id to the recognition kind of its first item, for the messages shown. */
	private static final Map<Integer, Integer> recognKeys = new HashMap<Integer, Integer>();
	/** The furthest row counted since the list was built; rows above it are not counted again. */
	private static int watermark = -1;

	private final ChatListCallbacks.PopMenuListener menuListener;
	private final ChatMenuCallback linkCallback;

	RecognitionCardHolder(ChatListCallbacks.PopMenuListener menuListener, ChatMenuCallback linkCallback) {
		this.menuListener = menuListener;
		this.linkCallback = linkCallback;
	}

	static void clearRecognKeys() {
		recognKeys.clear();
	}

	static void resetWatermark() {
		watermark = -1;
	}

	static long countRecognType14() {
		return count(14, -1);
	}

	static long countRecognType17() {
		return count(17, -1);
	}

	static long countRecognType20() {
		return count(20, -1);
	}

	static long countRecognType16() {
		return count(16, -1);
	}

	static long countRecognType10And22() {
		return count(10, 22);
	}

	/** Messages shown whose kind is none of those counted on their own. */
	static long countExtraKeys() {
		long n = 0;
		for (int type : recognKeys.values()) {
			if (type != 14 && type != 17 && type != 20 && type != 16 && type != 10 && type != 22) {
				n++;
			}
		}
		return n;
	}

	private static long count(int type, int other) {
		long n = 0;
		for (int t : recognKeys.values()) {
			if (t == type || t == other) {
				n++;
			}
		}
		return n;
	}

	@Override
	void findViews(View root) {
		findCardViews(root, R.id.common_vr_surface, R.id.common_vr_title, R.id.common_vr_detail,
				R.id.common_vr_sms_text, R.id.common_vr_sim, R.id.common_vr_datetime, R.id.common_vr_selection);
	}

	void bindMessage(Context context, MergedMsgNode node, int position, boolean selectMode,
			boolean multiSelectMode, boolean checked, boolean showSimInfo, ChatThread thread) {
		bindCommon(node, position, selectMode, multiSelectMode, checked, showSimInfo, linkCallback, menuListener);
		CommonRecognSubItem[] items = node.commonItems;
		StringBuilder lines = new StringBuilder();
		if (items != null) {
			for (CommonRecognSubItem item : items) {
				if (item == null) {
					continue;
				}
				if (lines.length() > 0) {
					lines.append('\n');
				}
				lines.append(item.sTitle == null ? "" : item.sTitle + "：").append(item.sText == null ? "" : item.sText);
			}
		}
		String sender = thread == null || thread.getPrimaryNode() == null ? null : thread.getPrimaryNode().name;
		title.setText(sender == null ? node.address : sender);
		detail.setText(lines.toString());
		if (position > watermark) {
			watermark = position;
			if (items != null && items.length > 0 && items[0] != null) {
				recognKeys.put(node.msgId, items[0].nRecognType);
			}
		}
	}
}
