package com.dramelix.threadchat;

import android.provider.Telephony.TextBasedSmsColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.links.ChatMenuCallback;
import com.dramelix.links.LinkHighlighter;
import com.dramelix.links.LinkType;

/**
 * A recognition card row of a conversation (train ticket, bank, loan, bill, flight, other
 * recognitions): it finds its views once (initViews), binds a message to them, and opens the
 * magnified text on a double tap (setupGestures). The card rows share the views that
 * findCardViews looks up under their own id prefix.
 */
abstract class BaseItemHolder {

	protected MagnifyListener callback;

	protected View surface;
	protected ImageView selectionIndicator;
	protected TextView title;
	protected TextView detail;
	protected MagnifyTextView smsText;
	protected TextView simNum;
	protected TextView datetime;

	void attach(MagnifyListener callback) {
		this.callback = callback;
	}

	void initViews(View root) {
		findViews(root);
	}

	abstract void findViews(View root);

	protected void setupGestures() {
		MagnifyHelper.attachDoubleTap(smsText, smsText, callback);
		MagnifyHelper.attachDoubleTap(surface, smsText, callback);
	}

	/** Finds the views of a card layout whose ids are surface, title, detail ... in that order. */
	protected void findCardViews(View root, int surfaceId, int titleId, int detailId, int textId, int simId,
			int dateId, int selectionId) {
		surface = root.findViewById(surfaceId);
		title = (TextView) root.findViewById(titleId);
		detail = (TextView) root.findViewById(detailId);
		smsText = (MagnifyTextView) root.findViewById(textId);
		simNum = (TextView) root.findViewById(simId);
		datetime = (TextView) root.findViewById(dateId);
		selectionIndicator = (ImageView) root.findViewById(selectionId);
	}

	/** The message text with its links, the SIM label, the time and the multi-select tick. */
	protected void bindCommon(final MergedMsgNode node, final int position, final boolean selectMode,
			boolean showSelCheck, boolean checked, boolean showSimNum, ChatMenuCallback linkCallback,
			final ChatListCallbacks.PopMenuListener menuListener) {
		smsText.setText(node.body);
		String color = smsText.getResources().getString(node.status != TextBasedSmsColumns.MESSAGE_TYPE_INBOX ? R.string.link_color_sent : R.string.link_color_inbox);
		int rules = LinkType.PhoneNumber.getValue() | LinkType.WebAddr.getValue() | LinkType.ShortcutReply.getValue();
		LinkHighlighter.highlight(smsText, rules, color, !selectMode, linkCallback, node.replyRecogns);
		if (menuListener != null) {
			View.OnLongClickListener longClick = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!selectMode) {
						ThreadItemHolder holder = new ThreadItemHolder();
						holder.position = position;
						holder.node = node;
						holder.itemView = smsText;
						menuListener.showPopMenu(holder);
					}
					return true;
				}
			};
			surface.setOnLongClickListener(longClick);
			smsText.setOnLongClickListener(longClick);
		}
		ChatUiHelper.bindDialLabel(simNum, node.status, showSimNum, node.simId);
		datetime.setText(ChatUiHelper.formatMessageTime(node.date));
		if (showSelCheck) {
			selectionIndicator.setVisibility(View.VISIBLE);
			selectionIndicator.setImageResource(checked ? R.drawable.blacklist_icon_select : R.drawable.blacklist_icon_unselect);
		} else {
			selectionIndicator.setVisibility(View.GONE);
		}
	}
}
