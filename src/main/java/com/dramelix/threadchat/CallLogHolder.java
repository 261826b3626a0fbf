package com.dramelix.threadchat;

import android.widget.TextView;

/**
 * A call-record row of a conversation: one line, the call's status and time.
 */
class CallLogHolder {

	TextView content;

	void bind(ThreadListItem item) {
		content.setText(item.toString());
	}
}
