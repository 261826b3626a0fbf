package com.dramelix.threadchat;

import android.app.IntentService;
import android.content.Intent;

import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.report.KpiManager;
import com.dramelix.service.MsgService;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The conversation screen's background work, one intent at a time, by action:
 * <ul>
 * <li>"PostBatchDeletion": ThreadId, TodoIds (ids of deleted to-do messages) and MergeIdArrays
 * (the id lists of deleted merged bubbles): their to-dos and merge records go.</li>
 * <li>"Update_Ops_Time": ThreadId, OpsType (a MsgAction) and SerialMergeTime: the thread's time
 * of that operation.</li>
 * <li>"UpdateErrorStatus_OnExit": TelNodeList, the thread's nodes as the screen left them: their
 * failed-message counts go to the cached nodes, and the failure notice when none is left.</li>
 * <li>"ChatListActivity_OnResume": the new-message notices go, the thread is on screen.</li>
 * <li>"Kpi_OpenChat" and "Kpi_SendSms": usage counts under the action's name.</li>
 * </ul>
 */
public class ChatService extends IntentService {

	public ChatService() {
		super("ChatService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		SmsDatabaseHelper db = SmsDatabaseHelper.getInstance(this);
		MsgService msgService = ServiceLocator.getInstance().getService(MsgService.class);
		int threadId = intent.getIntExtra("ThreadId", 0);
		if ("PostBatchDeletion".equals(action)) {
			ArrayList<Integer> todoIds = intent.getIntegerArrayListExtra("TodoIds");
			if (todoIds != null && !todoIds.isEmpty()) {
				Set<Long> ids = new HashSet<Long>();
				for (int id : todoIds) {
					ids.add((long) id);
				}
				db.deleteTodoByMsgIds(ids);
			}
			ArrayList<CharSequence> mergeIds = intent.getCharSequenceArrayListExtra("MergeIdArrays");
			if (mergeIds != null) {
				for (CharSequence ids : mergeIds) {
					db.deleteMergeSplitGroupById(threadId, ids.toString());
				}
			}
		} else if ("Update_Ops_Time".equals(action)) {
			MsgAction type = (MsgAction) intent.getSerializableExtra("OpsType");
			if (type != null) {
				db.saveThreadAddonTime(threadId, intent.getLongExtra("SerialMergeTime", 0), type);
			}
		} else if ("UpdateErrorStatus_OnExit".equals(action)) {
			ArrayList<TelNode> nodes = intent.getParcelableArrayListExtra("TelNodeList");
			if (nodes == null || msgService == null) {
				return;
			}
			boolean anyFailed = false;
			for (TelNode node : nodes) {
				TelNode cached = msgService.getTelNodeById(node.threadId);
				if (cached != null) {
					cached.setErrorCount(node.getErrorCode());
				}
				anyFailed |= node.getErrorCode() > 0;
			}
			if (!anyFailed) {
				msgService.cancelErrorNotify();
			}
		} else if ("ChatListActivity_OnResume".equals(action)) {
			if (msgService != null) {
				msgService.clearNotifications();
			}
		} else if ("Kpi_OpenChat".equals(action) || "Kpi_SendSms".equals(action)) {
			KpiManager.removeKpiAsync(action);
		}
	}
}
