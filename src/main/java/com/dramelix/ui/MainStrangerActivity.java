/*
 * Shows a list of conversation nodes passed in by the launching Intent, and lets the user either
 * open one or enter a multi-select mode to mark threads read or delete them. The adapter's
 * editMode flag decides what a tap does: in edit mode it toggles the row's check, otherwise it
 * opens the chat list. selectedNodes mirrors the adapter's checked rows, and updateSelectionState
 * derives selectedThreadIds and the two bottom-button counts from it. Deletion runs from a confirm
 * dialog to MultiDelDialog, and then from an action_muti_del_stranger broadcast to deleteSelected,
 * which hands a snapshot to BatchDeleteManager. A cancel broadcast carries a count that
 * afterDelete uses to blank and prune rows, and a refresh broadcast replaces the list and closes
 * the progress dialog.
 */
package com.dramelix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialog;
import com.evrovan.valdatra.app.ui.widget.SlgConfirmButton;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.dramelix.SmsHelper;
import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsContract;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.report.KpiManager;
import com.dramelix.search.SearchHelper;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.sim.DualSimUtil;
import com.dramelix.threadchat.ChatListActivity;
import com.dramelix.util.ViewUtils;
import com.dramelix.util.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MainStrangerActivity  extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	public TextView topMsgTextView;
	private TextView cancelTextView ;
	/**
	 * True between onResume and onPause.
	 */
	private boolean resumed = false;
	/**
	 * Copy of adapter.isAllChecked() taken at the last updateSelectionState call; the select-all
	 * label's click reads it to choose between selecting and clearing every row.
	 */
	private boolean allSelected = false;
	private View backButton ;
	public SmsDatabaseHelper dbHelper = null;
	public SQLiteDatabase database = null;
	public StrangerListAdapter adapter;
	private RelativeLayout topLayout;
	private RelativeLayout multiModeSelectLayout;
	private TextView selectAllTextView;
	private View bottomLayout;
	private SlgConfirmButton readButton;
	private SlgConfirmButton deleteButton;
	private LoadingDialog progressDialog;
	public MultiDelDialog multiDelDialog;
	private BackgroundTask<?> workTask;
	private MultiDelReceiver multiDelReceiver;
	public  ListView listView;
	/**
	 * Never reassigned in this class, so it stays 0 and every setSelection(scrollPosition) scrolls
	 * the list back to its top.
	 */
	private int scrollPosition = 0;
	/**
	 * Nodes of the checked rows, kept in step with the adapter by toggleSelection, selectAll,
	 * deselectAll and enterMultiMode; its size is the number shown on the delete button.
	 */
	public ArrayList<TelNode> selectedNodes = new ArrayList<TelNode>();
	/**
	 * Snapshot of the selection handed to the batch delete; afterDelete reads its first entries by
	 * index using the count from the cancel broadcast.
	 */
	public ArrayList<TelNode> pendingDeleteNodes = new ArrayList<TelNode>();
	/**
	 * Threads the read button acts on, rebuilt from selectedNodes on each updateSelectionState
	 * call; being a set, nodes sharing a thread id count once.
	 */
	private Set<Integer> selectedThreadIds = new HashSet<Integer>();
	/**
	 * Handles the three local actions registered in onCreate. Any exception, including one from an
	 * Intent with no action, is printed and swallowed inside onReceive.
	 */
	public class MultiDelReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(intent.getAction().equals(
						"action_muti_del_stranger")){
					deleteSelected();
				}else if(intent.getAction().equals(
						"action_muti_del_stranger_cancle")){
					// A missing extra yields -1 and skips afterDelete. A value of 0 still runs it:
					// no row is blanked, but undisplayable rows are pruned and multi mode is left.
					int size = intent.getIntExtra("action_muti_stranger_cancle_index", -1);
					if(size > -1){
						afterDelete(size);
					}
				}else if(intent.getAction().equals(
						"action_refresh_stranger_data")){
					// Replaces the whole list with the parcelled nodes. Entries that are not
					// TelNode are skipped, and a missing extra leaves the list empty.
					ArrayList<TelNode> nodes = new ArrayList<TelNode>();
					if (intent != null) {
						ArrayList<Parcelable> list = intent.getParcelableArrayListExtra("key_selected_data_result");
						if (list != null) {
							for (Parcelable parcelable : list) {
								if (parcelable instanceof TelNode) {
									nodes.add((TelNode) parcelable);
								}
							}
						}
						SmsHelper.ensureNodeExtras(nodes);
					}
					adapter.items = nodes;
					adapter.notifyDataSetChanged();
					// Closes whatever progress dialog is held, such as the one markAsRead opens.
					dismissProgress();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger2.info("MainStrangerActivity", "onCreate In");
		super.onCreate(savedInstanceState);
		multiDelReceiver = new MultiDelReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_muti_del_stranger");
		filter.addAction("action_muti_del_stranger_cancle");
		filter.addAction("action_refresh_stranger_data");
		// These actions are only sent from within the app, so they go through the app's local
		// broadcasts, which no other app can send.
		LocalBroadcastManager.getInstance(this).registerReceiver(multiDelReceiver, filter);
		setContentView(R.layout.main_stranger_activity);
		ViewUtils.noop(this);

		listView = (ListView) findViewById(R.id.main_stranger_list);
		// The adapter's flag is true only when both SIMs are ready and DualSimUtil reports a
		// non-empty date column name.
		adapter = new StrangerListAdapter(this , DualSimUtil.areBothSimsReady(this) 
				&& !TextUtils.isEmpty(DualSimUtil.getDateColumnName(this)));
		// The initial items come from the same extra, filtered the same way, that the refresh
		// broadcast uses.
		Intent intent = getIntent();
		ArrayList<TelNode> nodes = new ArrayList<TelNode>();
		if (intent != null) {
			ArrayList<Parcelable> list = intent.getParcelableArrayListExtra("key_selected_data_result");
			if (list != null) {
				for (Parcelable parcelable : list) {
					if (parcelable instanceof TelNode) {
						nodes.add((TelNode) parcelable);
					}
				}
			}
			SmsHelper.ensureNodeExtras(nodes);
		}
		adapter.items = nodes;
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		listView.setAdapter(adapter);
		topLayout = (RelativeLayout) findViewById(R.id.main_stranger_top_relativelayout);
		multiModeSelectLayout =  (RelativeLayout) findViewById(R.id.main_stranger_enter_mulmode_select);
		cancelTextView = (TextView) findViewById(R.id.main_stranger_mulNode_select_cancel);
		selectAllTextView = (TextView) findViewById(R.id.main_stranger_mulNode_Select);
		selectAllTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(allSelected){
					deselectAll();
				}else{
					selectAll();
				}
			}
		});
		bottomLayout = findViewById(R.id.main_strange_multi_mode_bottom_layout);
		listView.setSelection(scrollPosition);
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the soft keyboard.
				SearchHelper.setKeyboardVisible(false, getApplicationContext(),view);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		backButton = findViewById(R.id.main_stranger_msg_btn_back);
		topMsgTextView = (TextView) findViewById(R.id.main_stranger_top_msg_textview);
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimension(
				R.dimen.main_title_font_size));
		
		AppInfo.getInstance(this).setLastTime(System.currentTimeMillis());
		initBottomButtons();
		Logger2.info("MainStrangerActivity", "onCreate Out");
	
	}
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(multiDelReceiver);
		super.onDestroy();
	}
	
	/**
	 * Wires the two multi-mode buttons and the control that enters multi mode; the numbers on the
	 * buttons are set afterwards by updateSelectionState.
	 */
	private void initBottomButtons() {
		readButton = (SlgConfirmButton) findViewById(R.id.main_strange_multi_mode_bottom_read);
		readButton.init();
		readButton.setPrefixTitle("\u5DF2\u8BFB");
		readButton.setTitleSize(18.0F);
		readButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// exitMultiMode clears selectedNodes but not selectedThreadIds, so markAsRead
				// still sees the ids gathered before. When the button's title equals the fixed
				// whole-read title, every unread row in the list is marked instead of the
				// selection.
				exitMultiMode();
				markAsRead("\u5168\u90E8\u5DF2\u8BFB".equals(readButton.getButtonTitle()));
			}
		});
		deleteButton = (SlgConfirmButton) findViewById(R.id.main_strange_multi_mode_bottom_delete);
		deleteButton.init();
		deleteButton.setPrefixTitle("\u5220\u9664");
		deleteButton.setTitleSize(18.0F);
		deleteButton.setNumber(0);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delete does nothing outside edit mode, and it only opens the confirm dialog when
				// at least one node is selected.
				if(adapter.editMode){
					if(selectedNodes.size() > 0){
						showDeleteConfirm();
					}
					adapter.setEditMode(false);
				}
			}
		});
		findViewById(R.id.main_tongming_mergedchat)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!adapter.editMode) {
							enterMultiMode();
						}
					}
				});
	}
	
	/**
	 * Drops any held dialog before making a new one. Cancelling the new dialog releases it through
	 * dismissProgress, and exceptions while building it are printed and ignored.
	 */
	public void showProgress(String text) {
		try {
			dismissProgress();
			progressDialog = new LoadingDialog(this, text);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissProgress();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no dialog is held; nulling the field makes repeated calls harmless.
	 */
	public void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets read=1 on the SMS and MMS rows of the chosen threads in a background task. In
	 * whole-read mode the threads are every listed node with unread messages, otherwise they are
	 * selectedThreadIds. The method returns early when there is nothing to mark, and a running
	 * task is cancelled first so the new call supersedes it.
	 */
	private void markAsRead(boolean wholeReadMode) {
		if (!wholeReadMode
				&& (selectedThreadIds.size() == 0)) {
			return;
		}

		dismissProgress();
		if (workTask != null) {
			workTask.cancel(true);
			workTask = null;
		}

		final Set<Integer> threadIds = new HashSet<Integer>();
		if (wholeReadMode) {
			for (TelNode node : adapter.items) {
				if (node.unreadCount > 0) {
					threadIds.add(node.threadId);
				}
			}
		} else {
			threadIds.addAll(selectedThreadIds);
		}

		if (threadIds.size() < 1) {
			return;
		}

		workTask = new BackgroundTask<Integer>() {
			@Override
			protected Integer doWork() throws Exception {
				int col = 0;
				try {
					ContentValues cv = new ContentValues();
					cv.put("read", 1);
					// Builds a clause such as thread_id IN ('5','9') for ids 5 and 9, in set
					// iteration order, then trims the trailing comma. threadIds is never empty
					// here because of the size check above.
					StringBuffer whereStr = new StringBuffer();
					whereStr.append("thread_id IN (");
					Iterator<Integer> it = threadIds.iterator();
					while (it.hasNext()) {
						whereStr.append("'" + it.next() + "'");
						whereStr.append(',');
					}
					if (whereStr.charAt(whereStr.length() - 1) == ',') {
						whereStr.setLength(whereStr.length() - 1);
					}
					whereStr.append(")");
					// col is the total number of rows changed across both tables; an exception
					// keeps whatever was counted before it.
					col += getContentResolver().update(SmsContract.MSG_URI,cv, whereStr.toString(), null);
					col += getContentResolver().update(SmsContract.mmsUri,cv, whereStr.toString(), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return col;
			}

			@Override
			protected void onCompletion(Integer result, Throwable throwable,
					boolean cancelled) {
				handleCompletion(result, throwable, cancelled);
			}

			protected void handleCompletion(Integer result, Throwable throwable,
					boolean cancelled) {
				// The dialog is closed here only when the task failed, was cancelled or changed no
				// rows. After a successful update it stays open until something else dismisses it,
				// such as the refresh broadcast.
				if (result != null && !cancelled) {
					if (result == 0) {
						dismissProgress();
					}
				} else {
					dismissProgress();
				}
			}
		};
		TaskExecutor.getInstance().execute(workTask);
		showProgress("\u6B63\u5728\u5C06\u672A\u8BFB\u77ED\u4FE1\u6807\u4E3A\u5DF2\u8BFB");
	}
	
	/**
	 * The confirm listener only opens MultiDelDialog with the selection count as text; the
	 * deletion itself runs in deleteSelected, which this class calls only from its broadcast
	 * receiver.
	 */
	protected void showDeleteConfirm() {
		ConfirmDialog dialog = new ConfirmDialog(this.bottomLayout);
		dialog.show(("\u662F\u5426\u5220\u9664\u6240\u9009\u4F1A\u8BDD"), null,
				null, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(View v) {
						if(selectedNodes.size() > 0){
							multiDelDialog = new MultiDelDialog(MainStrangerActivity.this, selectedNodes.size() +"", "MainStrangerActivity");
							multiDelDialog.setCanceledOnTouchOutside(false);
							multiDelDialog.show();
						}
					}

					@Override
					public void onCancel(View v) {
					}
				});
	}

	/**
	 * Empties selectedNodes and refills it with every adapter item in order, so it matches the
	 * fully checked adapter without duplicates.
	 */
	public void selectAll() {
		int thiscount = selectedNodes.size();
		for (int j = thiscount - 1; j >= 0; j--) {
			selectedNodes.remove(j);
		}

		adapter.setAllChecked(true);
		for (int i = 0; i < adapter.getItems().size(); i++) {
			selectedNodes.add(adapter.getItems().get(i));
		}
		showMultiModeBar();
	}

	public void deselectAll() {
		adapter.setAllChecked(false);
		int count = selectedNodes.size();
		for (int j = count - 1; j >= 0; j--) {
			selectedNodes.remove(j);
		}
		showMultiModeBar();
	}
	
	/**
	 * Shows the multi-select bars, recomputes the button counts and label, and bumps
	 * NewsItemViewHolder's update time before the rows redraw.
	 */
	private void showMultiModeBar() {
		topLayout.setVisibility(View.GONE);
		multiModeSelectLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		updateSelectionState();
		NewsItemViewHolder.touchUpdateTime();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs on every resume and after leaving multi mode. Because onCreate always assigns adapter,
	 * the branch normally runs: it sets the title, makes back finish with a slide animation, and
	 * calls setEditMode(true) on the adapter.
	 */
	public void refreshTitle() {
		boolean count = adapter != null;
		if (count) {
			topMsgTextView.setText(R.string.main_activity_stange_group);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
				}
			});
			if (adapter != null) {
				adapter.setEditMode(true);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	@Override
	public void onResume() {
		Logger2.info("MainStrangerActivity", "onResume In");
		super.onResume();
		resumed = true;
		refreshTitle();
		Logger2.info("MainStrangerActivity", "onResume Out");
	}

	@Override
	public void onPause() {
		Logger2.info("MainStrangerActivity", "onPause");
		super.onPause();
		resumed = false;
	}

	/**
	 * Flips one row's check and keeps selectedNodes in step. Unchecking removes the first node
	 * with the row's threadId; checking appends the row's node.
	 */
	private void toggleSelection(int position) {
		if (adapter.isChecked(position)) {
			adapter.setChecked(position, false);
			for (int i=0;i<selectedNodes.size();i++) {
				if(selectedNodes.get(i).threadId == adapter.getItems().get(position).threadId){
					selectedNodes.remove(i);
					break;
				}
			}
			
		} else {
			adapter.setChecked(position,true);
			selectedNodes.add(adapter.getItems().get(position));
			
		}

		showMultiModeBar();
	}

	/**
	 * Clears the edit flag and the selection, restores the normal top bar and scrolls back to
	 * scrollPosition. selectedThreadIds is left as it was.
	 */
	private void exitMultiMode() {
		adapter.editMode = false;
		int count = selectedNodes.size();
		for (int i = count - 1; i >= 0; i--) {
			selectedNodes.remove(i);			
		}
		updateLayoutVisibility();
		refreshTitle();
		adapter.setEditMode(false);
		adapter.notifyDataSetChanged();
		listView.setSelection(scrollPosition);

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger2.info("FragmentComplexList", "Item clicked: " + id);

		// In edit mode a tap toggles only a row within the item range. Otherwise it opens the chat
		// list for the node, zeroing the node's in-memory unread count first.
		if (adapter.editMode) {
			int size = adapter.getItems().size();

			if (position >= 0 && position < size) {
				toggleSelection(position);
			}
		} else {
			if (position >= 0
					&& position <= adapter.getItems().size()) {
				KpiManager.removeKpiAsync("b32");
				TelNode node = adapter.getItems().get(position);
				if(node.unreadCount > 0){
					node.unreadCount = 0;
				}
				ChatListActivity.gotoChatListActivity(this, node,null);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger2.info("MainStrangerActivity", "onKeyDown keyCode = "+keyCode+" event = "+event);
		// For a back key-down, ret stays true, so the event is consumed. In edit mode it leaves
		// multi mode the way exitMultiMode does, minus the scroll reset; otherwise the activity
		// finishes with the slide animation.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ret) {
			Logger2.info("MainStrangerActivity", "onKeyDown 1 keyCode = "+keyCode+" event = "+event);
			// Rebuilds the adapter with the same SIM check as onCreate if it is null.
			if (adapter == null) {
				adapter = new StrangerListAdapter(this, DualSimUtil.areBothSimsReady(this) 
						&& !TextUtils.isEmpty(DualSimUtil.getDateColumnName(this)));
				listView.setAdapter(adapter);
			}
			if (adapter.editMode) {
				adapter.editMode = false;
				int count = selectedNodes.size();
				for (int i = count - 1; i >= 0; i--) {
						selectedNodes.remove(i);
				}
				updateLayoutVisibility();
				refreshTitle();
				adapter.setEditMode(false);
				adapter.notifyDataSetChanged();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press enters multi mode without checking the pressed row, and it always consumes
		// the event.
		if(!adapter.editMode){
			enterMultiMode();
		}

		return true;
	}
	/**
	 * Sets the edit flag and clears every check and both selection lists before showing the bars,
	 * so both button counts start at zero; cancel is wired to exitMultiMode here.
	 */
	private void enterMultiMode() {
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitMultiMode();
			}
		});
		adapter.editMode = true;
		adapter.setAllChecked(false);
		selectedNodes.clear();
		pendingDeleteNodes.clear();

		updateLayoutVisibility();
		adapter.setEditMode(false);
		updateSelectionState();
		NewsItemViewHolder.touchUpdateTime();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds selectedThreadIds from selectedNodes: a pinned node always counts, any other only
	 * when it has unread messages. For example, a pinned read thread plus an unpinned thread with
	 * 3 unread gives a read count of 2, while an unpinned read thread adds nothing. The delete
	 * count is the node count.
	 */
	private void updateSelectionState() {
		boolean all = adapter.isAllChecked();

		selectedThreadIds.clear();
		for (TelNode node : selectedNodes) {
			if(TelNode.isPinned(node) == true){
				selectedThreadIds.add(node.threadId);
			}else{
				if(node.unreadCount > 0){
					selectedThreadIds.add(node.threadId);
				}
			}
		}


		if (all) {
			allSelected = true;
			selectAllTextView.setText("\u5168\u4E0D\u9009");
		} else {
			allSelected = false;
			selectAllTextView.setText("\u5168\u9009");
		}

		int msgCount = selectedNodes.size();
		deleteButton.setNumber(msgCount);
		readButton.setNumber(selectedThreadIds.size());
				
	}
	
	private void updateLayoutVisibility() {
		if (adapter.editMode) {
			topLayout.setVisibility(View.GONE);
			multiModeSelectLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			topLayout.setVisibility(View.VISIBLE);
			multiModeSelectLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * delThreadCount indexes pendingDeleteNodes, so it must not exceed that list's size. Matching
	 * rows get their counts, time, flag and status reset to zero; the rows of deleted threads leave the list.
	 */
	private void afterDelete(int delThreadCount) {
		Logger2.info("MainStrangerActivity", "afterDelAction begin");
		dbHelper = SmsDatabaseHelper.getInstance(this);
		adapter.editMode = false;
		try {
			database = dbHelper.getReadableDatabase();

			// For each of the first delThreadCount pending nodes, any selected node with the same
			// thread id has its first matching row in adapter.items blanked.
			for (int delID = 0; delID < delThreadCount; delID++) {
				for (int delIndex = 0; delIndex < selectedNodes.size(); delIndex++) {
					if(selectedNodes.get(delIndex).threadId == pendingDeleteNodes.get(delID).threadId){
						TelNode delNode = selectedNodes.get(delIndex);
						for(int itemIndex = 0;itemIndex < adapter.items.size();itemIndex++){
							TelNode itemNode = adapter.items.get(itemIndex);
							if(itemNode.threadId == delNode.threadId){
								itemNode.msgCount = 0;
								itemNode.date = 0L;
								itemNode.readFlag = 0;
								itemNode.setFlag(0);
								break;
							}
						}
					}
				}
			}
			

			database.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The delete empties each deleted thread's node; its row goes, as the SMS tab's loader drops
		// the nodes it can't display.
		for (Iterator<TelNode> it = adapter.items.iterator(); it.hasNext();) {
			if (!it.next().isDisplayable()) {
				it.remove();
			}
		}
		// The selection is cleared after pruning, then multi mode is left as in exitMultiMode,
		// without the scroll reset.
		int thiscount = selectedNodes.size();
		for (int j = thiscount - 1; j >= 0; j--) {
			selectedNodes.remove(j);
		}
		NewsItemViewHolder.touchUpdateTime();
		adapter.editMode = false;
		updateLayoutVisibility();
		refreshTitle();
		adapter.setEditMode(false);
		adapter.notifyDataSetChanged();
		Logger2.info("MainStrangerActivity", "afterDelAction end");
	}
	
	/**
	 * 删除所选
	 */
	public void deleteSelected() {
		// Copies selectedNodes into pendingDeleteNodes, which afterDelete later reads by index,
		// and passes that list with this activity to BatchDeleteManager.
		for (int i = 0; i < pendingDeleteNodes.size(); i++) {
			pendingDeleteNodes.remove(i);
		}
		for (TelNode node : selectedNodes) {
			pendingDeleteNodes.add(node);
		}
		BatchDeleteManager.getInstance().deleteThreads(pendingDeleteNodes,this);
	}


}
