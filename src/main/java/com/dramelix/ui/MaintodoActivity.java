package com.dramelix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.os.TodoManager;
import com.dramelix.stats.StatsTracker;
import com.dramelix.todo.TodoItem;
import com.dramelix.util.TodoSorter;
import com.dramelix.util.UiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.ListIterator;

public class MaintodoActivity extends Activity {
	private ListView listView;

	public ArrayList selectedItems = new ArrayList();
	/**
	 * Handed to the adapter once, and refilled in place by loadTodos (cleared, then added to)
	 * rather than replaced.
	 */
	ArrayList todoItems = new ArrayList();
	private ArrayList allItems = new ArrayList();
	
	public TodoListAdapter adapter;
	public boolean allSelected = false; // 只有reverse checked array的时候这个属性才有意义
	public TextView deleteButton;
	public TodoManager todoManager = null;
	public Resources resources;
	PopupWindow popupWindow;
	/**
	 * Alpha 153 out of 255 on the black popup background, which dims the screen to about 60%.
	 */
	private final int popupAlpha = 153;
	private boolean selectMode = false;
	private TextView finishButton, selectAllText, selectedCountText;
	public Button newButton;
	private ImageView finishIcon;
	RelativeLayout titleLayout, multiSelectLayout;
	LinearLayout bottomLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Stats are initialised before the first event is logged.
		StatsTracker.init();
		StatsTracker.onEvent("AAD");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_todo_activity);
		
		deleteButton = (TextView) findViewById(R.id.main_todo_del_btn);
		titleLayout = (RelativeLayout) findViewById(R.id.main_todo_activity_title_ly);
		multiSelectLayout = (RelativeLayout) findViewById(R.id.main_todo_mulmode_select);
		bottomLayout = (LinearLayout) findViewById(R.id.main_todo_mode_bottom_layout);
		finishButton = (TextView) findViewById(R.id.main_todo_set_finish);
		newButton = (Button) findViewById(R.id.main_todo_new);
		selectAllText = (TextView) findViewById(R.id.main_todo_mulNode_Select);
		selectedCountText = (TextView) findViewById(R.id.main_todo_mulNode_select_num);
		finishIcon = (ImageView) findViewById(R.id.main_todo_finish);
		
		finishIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MaintodoActivity.this,MaintodoFinishActivity.class);
				startActivity(in);
			}
		});
		
		findViewById(R.id.main_todo_mulNode_exit).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				exitSelectMode();
			}
			
		});

		listView = (ListView) findViewById(R.id.main_todo_listview);

		loadTodos();

		adapter = new TodoListAdapter(this, todoItems, "MaintodoActivity");
		resources = getBaseContext().getResources();

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (adapter.editMode) {
					toggleItem(position);
				}
				else {
					Intent i = new Intent(MaintodoActivity.this, TodoEditActivity.class);
					i.putExtra(TodoItem.TODO_POSITION, position);
					startActivity(i);
				}
			}
		});

		// ListView长按作用，进入多选状态，添加更新底部和标题栏布局后刷新
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The first long press switches to edit mode and swaps the title bar for the
				// selection bar and bottom actions. The pressed row is then toggled, so it starts
				// out selected. Returning true consumes the press so no click follows.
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

		newButton.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
	    	openNewTodo();
		    }
		});
		
		findViewById(R.id.main_todo_activity_back).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation popup opens only when something is selected. true marks this as
				// the unfinished list, and 0 is the position handed to ConfirmDeleteClick.
				if (selectedItems.size() > 0) {
					showDeletePopup(true, 0);
				}
				else {
					UiUtil.showToast(MaintodoActivity.this, "没有选中要删除的未完成待办。");
				}
			}
		});

		finishButton.setText("标记为完成");
		finishButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItems.size() > 0) {
					// Marks the selected ids finished in the store and reloads the list. It then
					// reports the change through the static fields (no added item, these ids
					// removed, no time update), which are consumed on the next onResume.
					ArrayList l = new ArrayList();
					for (int i = 0; i < selectedItems.size(); i++) {
						l.add(((TodoItem) selectedItems.get(i)).id);
					}

					todoManager.markTodoFinished(l, true);
					loadTodos();
					TodoItem.addedItem = null;
					TodoItem.removedIds.addAll(l);
					TodoItem.updatedTime = null;
					
					exitSelectMode();
				}
				else {
					UiUtil.showToast(MaintodoActivity.this, "没有选中要标记为完成的待办。");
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
		newButton.setVisibility(View.VISIBLE);
	}

	// 底部 多选时 结合全选按钮改变显示
	final void toggleSelectAll() {
		// If every row is checked, all are unchecked and the selection is emptied. Otherwise every
		// row is checked and selectedItems is rebuilt in position order. Clearing it first avoids
		// duplicates: with rows 0 and 2 of 3 checked, the result is [item0, item1, item2].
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
		// The label names what the next tap does: "全不选" (select none) when every row is checked,
		// "全选" (select all) otherwise.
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
		// With nothing selected, delete and finish are greyed out and made unclickable.
		if (selCount > 0) {
			selectedCountText.setText("已选 (" + selCount + ")项");
			deleteButton.setTextColor(0xFF525252);
			finishButton.setTextColor(0xFF525252);
			deleteButton.setClickable(true);
			finishButton.setClickable(true);
		} else {
			selectedCountText.setText("已选 (0)项");
			deleteButton.setTextColor(0xFFBCBCBC);
			finishButton.setTextColor(0xFFBCBCBC);
			deleteButton.setClickable(false);
			finishButton.setClickable(false);
		}
	}

	// 底部 全选按钮 因应问题 判断点击后动作 
	private boolean isAllSelected() {
		// Stops at the first unchecked row. An empty list returns false, so select-all never
		// treats it as fully selected.
		for (int i = 0; i < adapter.items.size(); i++) {
			if (!adapter.checked.get(i)) {
				return false;
			}
		}
		return adapter.items.size() > 0;
	}
	
	// 添加 新建待办按钮事件响应 进入编辑页
	final void openNewTodo() {
		Intent intent = new Intent(MaintodoActivity.this, TodoEditActivity.class);
		startActivity(intent);
	}

	public void loadTodos() {
		todoItems.clear();
		allItems.clear();
		todoManager = TodoManager.getInstance(getApplicationContext());
		allItems.addAll(todoManager.getTodos());
		// 获得未完成的待办列表，剩余部分在已完成里
		for (Object o : allItems) {
			TodoItem todoItem = (TodoItem) o;
			if (!todoItem.finished) {
				todoItems.add(todoItem);
			}
		}

		Collections.sort(todoItems, new TodoSorter.ByTimeComparator());
	}
	
	void toggleItem(int position) {
		// Positions outside the size of adapter.checked are ignored. The selection UI is updated
		// before the list is redrawn.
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
		// Back in edit mode only leaves select mode and consumes the key. Otherwise the default
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (adapter.editMode) {
				exitSelectMode();
				
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showDeletePopup(boolean active, int pos) {
		// The popup fills the screen below the status bar: its height is the screen height minus
		// the status bar, and it is placed at y = statusBarHeight. Its inner content is 72% of the
		// screen width, so a 1080 px screen gives 777 px.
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

		question.setText("是否删除已选待办");

		popupWindow.setContentView(popView);
		popupWindow.setWidth(dm.widthPixels);
		popupWindow.setHeight(dm.heightPixels - statusBarHeight);
		// Focusable so the popup gets key events, such as back, while it is open.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		ColorDrawable cd = new ColorDrawable(Color.parseColor("#000000"));
		cd.setAlpha(popupAlpha);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setAnimationStyle(R.style.chatlist_popmenu_animation);
		popupWindow.showAtLocation(listView, Gravity.NO_GRAVITY, 0, statusBarHeight);
		// Cancel and confirm are handled by separate listener classes that receive this activity,
		// and confirm also gets pos.
		cancel.setOnClickListener(new CancelDeleteClick(this));
		confirm.setOnClickListener(new ConfirmDeleteClick(this,pos));
	}

	// 还原界面
	public void showNormalMode(){
		// Leaves edit mode, reloads from the store, and clears every checked flag before
		// notifyDataSetChanged, so rows redraw unchecked.
		selectedItems.clear();
		adapter.editMode = false;
		titleLayout.setVisibility(View.VISIBLE);
		multiSelectLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		newButton.setVisibility(View.VISIBLE);

		loadTodos();
		for (int i = 0; i < adapter.checked.size(); ++i) {
			adapter.checked.put(i, false);
		}
		adapter.notifyDataSetChanged();
	}
	
// 退出多选状态
	public void exitSelectMode(){
		// Empties selectedItems from the end, restores the normal layout, reloads and redraws, and
		// only then clears every checked flag.
		for (int i = selectedItems.size() - 1; i >= 0; --i) {
			selectedItems.remove(i);
		}

		adapter.editMode = false;
		titleLayout.setVisibility(View.VISIBLE);
		multiSelectLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		newButton.setVisibility(View.VISIBLE);

		loadTodos();
		adapter.notifyDataSetChanged();
		
		for (int i = 0; i < adapter.checked.size(); ++i) {
			adapter.checked.put(i, false);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// 新增项
		if (TodoItem.addedItem != null) {
			ArrayList list = new ArrayList();
			list.addAll(todoItems);
			todoItems.clear();
			todoItems.add(TodoItem.addedItem);
			todoItems.addAll(list);
			newButton.setVisibility(View.VISIBLE);
			TodoItem.addedItem = null;
		}

		// 删除项
		if (TodoItem.removedIds.size() > 0) {
			// Each removed id is looked up in a linked copy. A match is taken out, its reminder
			// zeroed, marked finished and held in last. It is reinserted just after the first
			// later finished item whose sortKey is no greater, or appended at the end if there is
			// none. For example, [A(id 5, key 4), B(finished, key 3)] with id 5 becomes [B, A].
			LinkedList all = new LinkedList(todoItems);
			for (long delId : TodoItem.removedIds) {
				TodoItem current = null;
				TodoItem last = null;
				for (ListIterator lit = all.listIterator(); lit.hasNext();) {
					current = (TodoItem) lit.next();
					if (current.id == delId ) {
						lit.remove();
						current.remindTime=0;
						current.finished = true;
						last = current;
					}
					else if (last != null && current.finished &&
							(last.sortKey >= current.sortKey)) {
						lit.add(last);
						last = null;
						break;
					}
				}
				
				if (last != null) {
					all.add(last);
				}
			}
			
			// The list is rebuilt from the reordered copy, and removedIds is cleared so each id is
			// handled only once.
			todoItems.clear();
			todoItems.addAll(all);
			TodoItem.removedIds.clear();
		}

		// 更新项
		if (TodoItem.updatedTime != null) {
			for (Object o : todoItems) {
				TodoItem todoItem = (TodoItem) o;
				if (todoItem.id == TodoItem.updatedTime.first.longValue()) {
					todoItem.remindTime = TodoItem.updatedTime.second.longValue();
					break;
				}
			}
			
			TodoItem.updatedTime = null;
		}
		
		showNormalMode();
		adapter.notifyDataSetChanged();
	}
}
