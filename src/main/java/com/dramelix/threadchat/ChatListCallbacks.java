package com.dramelix.threadchat;

import android.os.Handler;
import android.os.Message;

import com.dramelix.bean.MergedMsgNode;
import com.dramelix.vr.MergeType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The callbacks between the conversation screen's pieces: the activity, its ChatListView, the
 * batch bar, the row holders and the background tasks.
 */
public final class ChatListCallbacks {

	private ChatListCallbacks() {
	}

	/** Told when the batch bar closes. */
	public interface ActionListener {
		void onAction();
	}

	/** What the batch bar asks of the list while rows are being selected for deletion. */
	public interface ChatListActions {
		void enterBatchMode(BatchBarController bar);

		void exitSelection();

		int getSelectedCount();

		boolean isAllSelected();

		void toggleSelection(int position);

		void toggleSelectAll();

		boolean isLoadingHistory();

		boolean isDeleting();

		void deleteSelected();
	}

	/** A long press on a message row. */
	public interface PopMenuListener {
		void showPopMenu(ThreadItemHolder holder);
	}

	/** The resend button of a message that failed. */
	public interface ResendListener {
		void resendMsg(MergedMsgNode node, int position, boolean remove);
	}

	/** The name and number that the sender was recognized as. */
	public interface SelectListener {
		void onTitleChanged(String name, String number, int type);
	}

	/** A tap on a bank card in a message: its tail number and the message time. */
	public interface TimedSelectListener {
		void onTimedSelect(String num, long date);
	}

	/**
	 * Receives what a MergeTask found (message 100 carries the merged messages) and hands it to
	 * the list, unless the list is gone.
	 */
	public static class VrLoadHandler extends Handler {
		private final WeakReference<ChatListView> listRef;
		private final MergeType type;

		public VrLoadHandler(ChatListView list, MergeType type) {
			this.listRef = new WeakReference<ChatListView>(list);
			this.type = type;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ChatListView list = listRef.get();
			if (list != null && msg.what == 100) {
				list.onTrainListReady((ArrayList<MergedMsgNode>) msg.obj, type);
			}
		}
	}
}
