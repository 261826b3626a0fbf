package com.dramelix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.os.TodoManager;
import com.dramelix.todo.TodoItem;
import com.dramelix.util.TodoSorter;
import com.dramelix.util.UiUtil;

import java.util.ArrayList;
import java.util.Collections;

public class MaintodoFinishActivity extends Activity {

	private ListView listView;

	public ArrayList selectedItems = new ArrayList();
	/**
	 * Handed to the adapter once, and refilled in place by loadFinishedTodos.
	 */
	ArrayList finishedItems = new ArrayList();
	private ArrayList allItems = new ArrayList();
	public TodoListAdapter adapter;
	public boolean allSelected = false; // 只有reverse checked array的时候这个属性才有意义
	public TextView deleteButton;
	public TodoManager todoManager = null;
	public Resources resources;
	PopupWindow popupWindow;
	/**
	 * Alpha 153 out of 255 dims the popup background to about 60%.
	 */
	private final int popupAlpha = 153;
	private TextView markUnfinishedButton,selectAllText, selectedCountText,titleText;
	RelativeLayout titleLayout, multiSelectLayout;
	LinearLayout bottomLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_todo_activity);
		
		deleteButton = (TextView) findViewById(R.id.main_todo_del_btn);
		titleLayout = (RelativeLayout) findViewById(R.id.main_todo_activity_title_ly);
		multiSelectLayout = (RelativeLayout) findViewById(R.id.main_todo_mulmode_select);
		bottomLayout = (LinearLayout) findViewById(R.id.main_todo_mode_bottom_layout);
		// The same view that marks items finished on the unfinished list, relabelled here to mark
		// them unfinished.
		markUnfinishedButton = (TextView) findViewById(R.id.main_todo_set_finish);
		
		markUnfinishedButton.setText("标记为未完成");
		
		findViewById(R.id.main_todo_new).setVisibility(View.GONE);	
		findViewById(R.id.main_todo_finish).setVisibility(View.GONE);	
		
		titleText = (TextView) findViewById(R.id.main_todo_activity_title);
		titleText .setText("已完成待办");
		
		selectAllText = (TextView) findViewById(R.id.main_todo_mulNode_Select);
		selectedCountText = (TextView) findViewById(R.id.main_todo_mulNode_select_num);

		listView = (ListView) findViewById(R.id.main_todo_listview);
		
		loadFinishedTodos();
		adapter = new TodoListAdapter(this, finishedItems, "MaintodoFinishActivity");
		resources = getBaseContext().getResources();
        
		findViewById(R.id.main_todo_mulNode_exit).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				exitSelectMode();
			}
			
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Outside edit mode a tap does nothing on this list.
				if (adapter.editMode) {
					toggleItem(position);
				}
			}
		});

		// ListView长按作用，进入多选状态，添加更新底部和标题栏布局后刷新
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The first long press enters edit mode and shows the selection bars. The pressed
				// row is then toggled on, and the event is consumed.
				if (!adapter.editMode) {
					adapter.editMode = true;
					adapter.notifyDataSetChanged();

					multiSelectLayout.setVisibility(View.VISIBLE);
					titleLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
				}
				toggleItem(position);
				return true;
			}
		});
		
		listView.setAdapter(adapter);

		findViewById(R.id.main_todo_activity_back).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItems.size() > 0) {
					// false selects the finished-list wording in the popup question.
					showDeletePopup(false, 0);
				}
				else {
					UiUtil.showToast(MaintodoFinishActivity.this, "没有选中要删除的已完成待办。");
				}
			}
		});

		markUnfinishedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItems.size() > 0) {
					ArrayList l = new ArrayList();
					for (int i = 0; i < selectedItems.size(); i++) {
						l.add(((TodoItem) selectedItems.get(i)).id);
					}
					todoManager.markTodoFinished(l, false);
					
					loadFinishedTodos();
					TodoItem.removedIds.addAll(l);
					exitSelectMode();
				}
				else {
					UiUtil.showToast(MaintodoFinishActivity.this, "没有选中要标记为未完成的待办。");
				}
			}
		});

		// 标记底部是否显示全选，结合标题栏多选取消按钮实现多选状态的按键取消
		selectAllText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelectAll();
				adapter.notifyDataSetChanged();
				updateSelectionUi();
			}
		});
		//添加标题栏更新（默认显示 标准布局）
		titleLayout.setVisibility(View.VISIBLE);
		multiSelectLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
	}

	// 底部 多选时 结合全选按钮改变显示
	final void toggleSelectAll() {
		// Unchecks all when every row is checked. Otherwise it checks every row and rebuilds
		// selectedItems in position order after clearing it, so no item appears twice.
		if (isAllSelected()) {
			for (int i = 0; i < adapter.items.size(); i++) {
				adapter.checked.put(i, false);
			}

			selectedItems.clear();
		} else {
			selectedItems.clear();

			for (int i = 0; i < adapter.items.size(); i++) {
				adapter.checked.put(i, true);
				selectedItems.add(adapter.items.get(i));
			}
		}
	}
	
	// 添加更新底部 多选取消 按钮展示
	final void updateSelectionUi() {
		// "全不选" (select none) is shown when every row is checked, "全选" (select all) otherwise.
		allSelected = isAllSelected();
		if (allSelected) {
			allSelected = true;
			selectAllText.setText("全不选");
		}
		else {
			allSelected = false;
			selectAllText.setText("全选");
		}

		int selCount = selectedItems.size();
		// The delete and mark-unfinished actions are clickable only while at least one item is
		// selected.
		if (selCount > 0) {
			selectedCountText.setText("已选 (" + selCount + ")项");
			deleteButton.setTextColor(0xFF525252);
			markUnfinishedButton.setTextColor(0xFF525252);
			deleteButton.setClickable(true);
			markUnfinishedButton.setClickable(true);
		} else {
			selectedCountText.setText("已选 (0)项");
			deleteButton.setTextColor(0xFFBCBCBC);
			markUnfinishedButton.setTextColor(0xFFBCBCBC);
			deleteButton.setClickable(false);
			markUnfinishedButton.setClickable(false);
		}
	}

	// 底部 全选按钮 因应问题 判断点击后动作 
	private boolean isAllSelected() {
		// Returns false at the first unchecked row, and also for an empty list.
		for (int i = 0; i < adapter.items.size(); i++) {
			if (!adapter.checked.get(i)) {
				return false;
			}
		}
		return adapter.items.size() > 0;
	}

	public void loadFinishedTodos() {
		// Clears both lists before reloading so repeated calls do not duplicate items.
		finishedItems.clear();
		allItems.clear();
		todoManager = TodoManager.getInstance(getApplicationContext());
		allItems.addAll(todoManager.getTodos());
		// 获得已完成的待办列表
		for (Object o : allItems) {
			TodoItem todoItem = (TodoItem) o;
			if (todoItem.finished) {
				finishedItems.add(todoItem);
			}
		}
		Collections.sort(finishedItems, new TodoSorter.ByTimeComparator());
	}
	
	void toggleItem(int position) {
		// Positions beyond the size of the checked map are ignored.
		if (position >= 0 && position < adapter.checked.size()) {
			if (adapter.checked.get(position)) {
				adapter.checked.put(position, false);
				selectedItems.remove(adapter.items.get(position));
			} else {
				adapter.checked.put(position, true);
				selectedItems.add(adapter.items.get(position));
			}
			
			updateSelectionUi();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in edit mode only leaves select mode. Otherwise the activity handles it as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (adapter.editMode) {
				exitSelectMode();
				
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showDeletePopup(boolean active, int pos) {
		// The popup covers the screen below the status bar, with its content 72% of the screen
		// width.
		int statusBarHeight = UiUtil.getStatusBarHeight(this);
		popupWindow = new PopupWindow(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.todo_del_pop, null);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		View contentview = popView.findViewById(R.id.popmenu_maincontent);
		LayoutParams lp = contentview.getLayoutParams();
		lp.width = (int) (dm.widthPixels * 0.72f);
		TextView question, cancel, confirm;
		question = (TextView) popView.findViewById(R.id.todo_deletion_qestion);
		cancel = (TextView) popView.findViewById(R.id.todo_del_cancel);
		confirm = (TextView) popView.findViewById(R.id.todo_del_confirm);

		// When active is true, the layout's default question text stays.
		if (!active) {
			question.setText("是否删除已完成待办");
		}

		popupWindow.setContentView(popView);
		popupWindow.setWidth(dm.widthPixels);
		popupWindow.setHeight(dm.heightPixels - statusBarHeight);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		ColorDrawable cd = new ColorDrawable(Color.parseColor("#000000"));
		cd.setAlpha(popupAlpha);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setAnimationStyle(R.style.chatlist_popmenu_animation);
		popupWindow.showAtLocation(listView, Gravity.NO_GRAVITY, 0, statusBarHeight);
		// The listeners for the finished list receive this activity, and confirm also gets pos.
		cancel.setOnClickListener(new CancelFinishDeleteClick(this));
		confirm.setOnClickListener(new ConfirmFinishDeleteClick(this,pos));
	}

	// 还原界面
	public void resetView(){
		selectedItems.clear();
		adapter.editMode = false;
		titleLayout.setVisibility(View.VISIBLE);
		multiSelectLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);

		loadFinishedTodos();
		adapter.notifyDataSetChanged();

		for (int i = 0; i < adapter.checked.size(); ++i) {
			adapter.checked.put(i, false);
		}
	}
	
// 退出多选状态
	public void exitSelectMode(){
		// Empties the selection from the end and restores the normal layout before reloading.
		for (int i = selectedItems.size() - 1; i >= 0; --i) {
			selectedItems.remove(i);
		}

		adapter.editMode = false;
		titleLayout.setVisibility(View.VISIBLE);
		multiSelectLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);

		loadFinishedTodos();
		adapter.notifyDataSetChanged();
		
		for (int i = 0; i < adapter.checked.size(); ++i) {
			adapter.checked.put(i, false);
		}
	}
	
	/**
	 * Every return to this screen drops any selection and reloads from the store.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		resetView();
		adapter.notifyDataSetChanged();
	}
}
