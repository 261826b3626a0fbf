package com.dramelix.ui;

import android.view.View;

import com.dramelix.todo.TodoAlarmScheduler;
import com.dramelix.todo.TodoItem;

import java.util.ArrayList;
import java.util.List;

/** "Delete" of the finished to-do list's delete question: the selected to-dos and their reminders go. */
class ConfirmFinishDeleteClick implements View.OnClickListener {

	private final MaintodoFinishActivity activity;
	private final int position;

	/** The position is that of the row the question was asked from (unused when rows are ticked). */
	ConfirmFinishDeleteClick(MaintodoFinishActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		List<Long> ids = new ArrayList<Long>();
		for (Object o : activity.selectedItems) {
			ids.add(((TodoItem) o).id);
		}
		if (ids.isEmpty() && position >= 0 && position < activity.adapter.items.size()) {
			ids.add(((TodoItem) activity.adapter.items.get(position)).id);
		}
		for (long id : ids) {
			TodoAlarmScheduler.cancel(activity, id);
		}
		activity.todoManager.deleteTodos(ids);
		activity.popupWindow.dismiss();
		activity.exitSelectMode();
	}
}
