package com.dramelix.threadchat;

import android.view.View;
import android.widget.FrameLayout;

import com.dramelix.bean.MergedMsgNode;
import com.dramelix.links.ChatMenuCallback;

/**
 * Binds a merged message, whose segment lengths let the text view split the message body back into
 * its parts.
 */
public class MergedMsgItemView extends ChatViewHolder {

	FrameLayout container;

	public void bind(MergedMsgNode node, final View children, MagnifyListener magnifyListener,
			ChatMenuCallback callback) {

		final int[] lengthArray = node.getLengths();
		smsText.setText(node.body);
		smsText.setMagnifyViewListener(magnifyListener);
		smsText.setMsgBox(node.status);
		smsText.addRecognitionSpans(callback, true,node.replyRecogns);
		smsText.setSegmentsLength(lengthArray);
		smsText.setUniqueMsgId(node.getIdsString());

		// Old children are cleared first so that recycled rows do not pile up views.
		container.removeAllViews();
		container.addView(children);
	}
}
