package com.dramelix.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.dramelix.os.TodoManager;
import com.dramelix.todo.TodoAlarmScheduler;
import com.dramelix.todo.TodoItem;
import com.dramelix.util.TodoSorter;
import com.dramelix.util.UiUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Writes a new to-do, or edits the one at TodoItem.TODO_POSITION of the unfinished list (sorted as
 * MaintodoActivity shows it): its text and the time it reminds at. Saving sets the reminder and
 * tells the list through TodoItem's statics.
 */
public class TodoEditActivity extends Activity {

	private EditText contentEdit;
	private Button timeButton;
	private TodoItem editing;
	private long remindTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int position = getIntent().getIntExtra(TodoItem.TODO_POSITION, -1);
		if (position >= 0) {
			List<TodoItem> open = new ArrayList<TodoItem>();
			for (TodoItem item : TodoManager.getInstance(this).getTodos()) {
				if (!item.finished) {
					open.add(item);
				}
			}
			Collections.sort(open, new TodoSorter.ByTimeComparator());
			if (position < open.size()) {
				editing = open.get(position);
			}
		}

		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		contentEdit = new EditText(this);
		contentEdit.setHint("待办内容");
		timeButton = new Button(this);
		Button saveButton = new Button(this);
		saveButton.setText("保存");
		root.addView(contentEdit);
		root.addView(timeButton);
		root.addView(saveButton);
		setContentView(root);

		if (editing != null) {
			contentEdit.setText(editing.content);
			remindTime = editing.remindTime;
		}
		showTime();
		timeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void showTime() {
		timeButton.setText(remindTime > 0 ? "提醒：" + DateFormat.format("yyyy-MM-dd kk:mm", remindTime) : "设置提醒时间");
	}

	private void pickTime() {
		final Calendar when = Calendar.getInstance();
		if (remindTime > 0) {
			when.setTimeInMillis(remindTime);
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				when.set(year, month, day);
				new TimePickerDialog(TodoEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						when.set(Calendar.HOUR_OF_DAY, hour);
						when.set(Calendar.MINUTE, minute);
						when.set(Calendar.SECOND, 0);
						when.set(Calendar.MILLISECOND, 0);
						remindTime = when.getTimeInMillis();
						showTime();
					}
				}, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), true).show();
			}
		}, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** An empty text is not saved; a remind time already past sets no reminder. */
	void save() {
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			UiUtil.showToast(this, "待办内容不能为空");
			return;
		}
		TodoManager manager = TodoManager.getInstance(this);
		long id;
		if (editing == null) {
			TodoItem item = manager.addTodo(content, remindTime);
			id = item.id;
			TodoItem.addedItem = item;
		} else {
			id = editing.id;
			manager.updateTodo(id, content, remindTime);
			TodoItem.updatedTime = new Pair<Long, Long>(id, remindTime);
		}
		TodoAlarmScheduler.cancel(this, id);
		if (remindTime > System.currentTimeMillis()) {
			TodoAlarmScheduler.schedule(this, id, remindTime, content);
		}
		finish();
	}
}
