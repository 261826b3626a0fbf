/*
 * Binds a merged message node to a chat row. Its body, box status, recognition spans, segment
 * lengths and joined id string go to the content view, and the action frame then shows only the
 * given view.
 */
package com.dramelix.threadchat;

import android.view.View;
import android.widget.FrameLayout;

import com.dramelix.bean.MergedMsgNode;
import com.dramelix.links.ChatMenuCallback;

public class MergedMsgItemView extends ChatViewHolder {

	FrameLayout actionFrame;

	public void bind(MergedMsgNode node, final View children, MagnifyListener magnifyListener,
			ChatMenuCallback callback) {

		final int[] lengthArray = node.getLengths();
		content.setText(node.body);
		content.setMagnifyViewListener(magnifyListener);
		content.setMsgBox(node.status);
		content.addRecognitionSpans(callback, true,node.replyRecogns);
		content.setSegmentsLength(lengthArray);
		content.setUniqueMsgId(node.getIdsString());

		// Clearing first means a rebound recycled row ends up with just the new view in its frame.
		actionFrame.removeAllViews();
		actionFrame.addView(children);
	}
}
