package com.dramelix.search;

import android.view.View;

import com.dramelix.bean.TelNode;
import com.dramelix.threadchat.ChatListActivity;

/**
 * What the smart-sort pages share: one click listener for every cell, which opens the
 * conversation of the cell's node (its tag).
 */
public final class PageContainer {

	private static final View.OnClickListener CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof TelNode) {
				ChatListActivity.gotoChatListActivity(v.getContext(), (TelNode) tag, null);
			}
		}
	};

	private PageContainer() {
	}

	public static View.OnClickListener getClickListener() {
		return CLICK;
	}
}
