package com.dramelix.threadchat;

import android.widget.TextView;

/**
 * A separator row of a conversation naming the number the rows below it came from.
 */
class TextItemHolder {

	TextView addressView;

	void bind(TextThreadItem item) {
		addressView.setText(item.getAddress());
	}
}
