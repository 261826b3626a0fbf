package com.dramelix.threadchat;

import android.view.View;

import com.sg.valdatra.R;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.TelNode;
import com.dramelix.links.ChatMenuCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * The card of a carrier's bill or arrears message: the amount owed.
 */
class OweViewHolder extends BaseItemHolder {

	private static final Set<Integer> shownIds = new HashSet<Integer>();

	private final ChatListCallbacks.PopMenuListener menuListener;
	private final ChatMenuCallback linkCallback;

	OweViewHolder(ChatListCallbacks.PopMenuListener menuListener, ChatMenuCallback linkCallback) {
		this.menuListener = menuListener;
		this.linkCallback = linkCallback;
	}

	static void clearShownIds() {
		shownIds.clear();
	}

	static long getShownCount() {
		return shownIds.size();
	}

	@Override
	void findViews(View root) {
		findCardViews(root, R.id.owe_surface, R.id.owe_title, R.id.owe_detail, R.id.owe_sms_text, R.id.owe_sim,
				R.id.owe_datetime, R.id.owe_selection);
	}

	void bind(TelNode telNode, MergedMsgNode node, int position, boolean selectMode, boolean multiSelectMode,
			boolean checked, boolean showSimInfo) {
		bindCommon(node, position, selectMode, multiSelectMode, checked, showSimInfo, linkCallback, menuListener);
		title.setText("话费余额提醒");
		detail.setText(node.oweRecogn == null ? "" : node.oweRecogn.strMoney);
		shownIds.add(node.msgId);
	}
}
