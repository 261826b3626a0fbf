/*
 * Plain per-row holder; the bound merged node starts null.
 */
package com.dramelix.threadchat;

import android.view.View;

import com.dramelix.bean.MergedMsgNode;

public class ThreadItemHolder {

	int position;
	View itemView;
	SmsTextView bodyView;
	MergedMsgNode node = null;
};
