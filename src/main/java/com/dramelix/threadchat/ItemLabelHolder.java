/*
 * Holds a row's label view and fills it with the call item's text.
 */
package com.dramelix.threadchat;

import android.widget.TextView;

class ItemLabelHolder {

	TextView label;

	void bind(ThreadListItem item) {
		label.setText(item.toString());
	}
}
