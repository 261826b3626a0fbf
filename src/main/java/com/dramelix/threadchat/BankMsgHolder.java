package com.dramelix.threadchat;

import android.view.View;

import com.sg.valdatra.R;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.TelNode;
import com.dramelix.kernel.ContentRecognHelper;
import com.dramelix.links.ChatMenuCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * The card of a bank message: card, amount, reason and balance. A tap opens that card's
 * transactions (TimedSelectListener).
 */
class BankMsgHolder extends BaseItemHolder {

	private static final Set<Integer> selected = new HashSet<Integer>();

	private final ChatListCallbacks.PopMenuListener menuListener;
	private final ChatMenuCallback linkCallback;
	private final ChatListCallbacks.TimedSelectListener selectListener;

	BankMsgHolder(ChatListCallbacks.PopMenuListener menuListener, ChatMenuCallback linkCallback,
			ChatListCallbacks.TimedSelectListener selectListener) {
		this.menuListener = menuListener;
		this.linkCallback = linkCallback;
		this.selectListener = selectListener;
	}

	static void clearSelected() {
		selected.clear();
	}

	static long selectedCount() {
		return selected.size();
	}

	@Override
	void findViews(View root) {
		findCardViews(root, R.id.bank_surface, R.id.bank_title, R.id.bank_detail, R.id.bank_sms_text, R.id.bank_sim,
				R.id.bank_datetime, R.id.bank_selection);
	}

	void bindData(TelNode telNode, final MergedMsgNode node, int position, final boolean selectMode,
			boolean multiSelectMode, boolean checked, boolean showSimInfo) {
		bindCommon(node, position, selectMode, multiSelectMode, checked, showSimInfo, linkCallback, menuListener);
		final ContentRecognHelper.BankRecogn bank = node.bankRecogn;
		if (bank == null) {
			return;
		}
		title.setText(bank.strName + " 尾号" + bank.strNumber);
		StringBuilder text = new StringBuilder();
		text.append(bank.strMoneyReason).append(' ').append(bank.strMoney);
		if (bank.strTotalMoney != null && bank.strTotalMoney.length() > 0) {
			text.append(" 余额").append(bank.strTotalMoney);
		}
		detail.setText(text.toString());
		surface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!selectMode) {
					selected.add(node.msgId);
					selectListener.onTimedSelect(bank.strNumber, node.date);
				}
			}
		});
	}
}
