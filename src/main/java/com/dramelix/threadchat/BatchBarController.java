/*
 * Switches a chat list between its normal bar and a batch-selection bar. enterBatchMode saves and
 * hides the more button and the ver icon, shows select-all, hands itself to the host, swaps the
 * bars, stores the exit listener and applies the initial selection. exitBatchMode restores the
 * saved visibilities and fires the listener once. Clicks on delete and select-all are ignored
 * while the host is deleting or loading history, and exit is refused in those states.
 */
package com.dramelix.threadchat;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialog;
import com.evrovan.valdatra.app.ui.widget.SlgConfirmButton;

final class BatchBarController {

	private final View rootView;
	private final View verIcon;
	private final View moreButton;
	private final View normalBar;
	private final View batchBar;
	private final Button selectAllButton;
	private final ChatListCallbacks.ChatListActions host;

	/**
	 * Captured on entry so that exit restores whatever the title bar showed before; both start as
	 * VISIBLE.
	 */
	private int savedVerVisibility;
	private int savedMoreVisibility;
	private boolean inSelectMode;
	private SlgConfirmButton deleteButton;
	private ChatListCallbacks.ActionListener listener;
	private String title = null;

	BatchBarController(View rootView, ChatListCallbacks.ChatListActions host, View normalBar, View batchBar) {
		savedMoreVisibility = View.VISIBLE;
		savedVerVisibility = View.VISIBLE;
		inSelectMode = false;

		this.rootView = rootView;
		this.verIcon = this.rootView.findViewById(R.id.chatlist_ver_iv);
		this.moreButton = this.rootView.findViewById(R.id.titlebar_btn_more);
		this.selectAllButton = ((Button) this.rootView.findViewById(R.id.chatlist_batchops_selectall));

		this.host = host;

		this.normalBar = normalBar;
		this.batchBar = batchBar;

		this.deleteButton = ((SlgConfirmButton) batchBar.findViewById(R.id.chatlist_batchops_bottombar_deletion));

		deleteButton.init();
		deleteButton.setBackgroundResource(R.drawable.toolbar_background);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No dialog opens when nothing is selected or while a delete or history load runs.
				// Otherwise the prompt shows the current count, so 3 selected asks about 3
				// messages, and only confirming deletes.
				if (BatchBarController.this.host.getSelectedCount() <= 0 || BatchBarController.this.host.isDeleting()
						|| BatchBarController.this.host.isLoadingHistory())
					return;
				new ConfirmDialog(deleteButton).show(
						String.format("确定删除所选的%d条短信？", BatchBarController.this.host.getSelectedCount()), "确定", "取消",
						new ConfirmDialog.ConfirmListener() {

							@Override
							public void onConfirm(View v) {
								BatchBarController.this.host.deleteSelected();
							}

							@Override
							public void onCancel(View v) {
							}
						});
			}
		});
		deleteButton.setPrefixTitle("删除");
		deleteButton.setNumber(0);
		deleteButton.setTitleSize(18.0f);
	}

	void setTitle(String title) {
		this.title = title;
	}

	String getTitle() {
		return title;
	}

	void enterBatchMode(final Context context, FragmentManager fm, ChatListCallbacks.ActionListener listener, int mode) {
		// Saving before hiding matters: a value read after setVisibility(GONE) would restore GONE
		// on exit.
		this.savedMoreVisibility = moreButton.getVisibility();
		this.moreButton.setVisibility(View.GONE);

		this.savedVerVisibility = verIcon.getVisibility();
		this.verIcon.setVisibility(View.GONE);

		this.selectAllButton.setVisibility(View.VISIBLE);
		this.selectAllButton.setText(R.string.chatlist_activity_btn_selectall);
		this.selectAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (host.isDeleting()) {
					return;
				}
				if (host.isLoadingHistory()) {
					return;
				}
				host.toggleSelectAll();
			}
		});

		host.enterBatchMode(this);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);

		normalBar.setVisibility(View.GONE);
		batchBar.setVisibility(View.VISIBLE);
		this.listener = listener;
		inSelectMode = true;

		// The initial selection for mode is applied last, after the bars are swapped and isActive
		// already reports true.
		host.toggleSelection(mode);
	}

	void exitBatchMode() {
		// While the host is deleting or loading history this is a no-op, so every view and the
		// listener stay untouched.
		if ((!canExit())) {
			return;
		}

		inSelectMode = false;
		verIcon.setVisibility(savedVerVisibility);
		selectAllButton.setVisibility(View.GONE);
		moreButton.setVisibility(savedMoreVisibility);

		normalBar.setVisibility(View.VISIBLE);
		host.exitSelection();

		batchBar.setVisibility(View.GONE);
		// Needs a prior enterBatchMode, which set the listener; clearing it makes the notification
		// one-shot per batch session.
		listener.onAction();
		listener = null;
	}

	private boolean canExit() {
		return (!host.isDeleting() && !host.isLoadingHistory());
	}

	boolean isActive() {
		return inSelectMode;
	}

	void onItemsChanged() {
		// The select-all button works as a toggle, so its label tracks whether the host has every
		// item selected.
		if (host.isAllSelected()) {
			selectAllButton.setText(R.string.chatlist_activity_btn_notselectall);
		} else {
			selectAllButton.setText(R.string.chatlist_activity_btn_selectall);
		}
	}

	void onSelectedCountChanged(int count) {
		onItemsChanged();
		deleteButton.setNumber(count);
	}
}
