package com.dramelix.ui;

import android.os.Handler;
import android.os.Message;

import com.dramelix.bean.TelNode;
import com.dramelix.util.ListLoadHelper;
import com.dramelix.util.Logger2;

import java.util.ArrayList;

/**
 * Moves loader results onto the thread this handler belongs to, where list widgets may be touched;
 * what 1 and what 2 both carry TelNodeLists.
 */
class LoadingHandler extends Handler {
	private MainActivity activity;

	public LoadingHandler(MainActivity activity) {
		this.activity = activity;
	}

	// 这里因为在线程中无法操作UI组件，所以该handle方法负责将数据填充到UI组件中。
	public void handleMessage(Message msg) {
		Logger2.info("LoadingMainactivityDataHandler"," LoadingMainactivityDataHandler---msg.what=" + msg.what);

		
		if (msg.what == 1) {

			TelNodeLists result = (TelNodeLists) msg.obj;
			activity.refreshWithData(result);
		} else if (msg.what == 2) {

			final TelNodeLists r = (TelNodeLists) msg.obj;
			activity.refreshList(
					r.primaryNodes,
					r.secondaryNodes);
		}
	}
}
