package com.dramelix.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelix.todo.TodoItem;

import java.util.ArrayList;

/**
 * The rows of a to-do list: the text and the remind time; in edit mode a tick per row, whose
 * state the screen keeps in checked (one entry per row, by position).
 */
public class TodoListAdapter extends BaseAdapter {

	public final ArrayList items;
	public final SparseBooleanArray checked = new SparseBooleanArray();
	public boolean editMode = false;

	private final Context context;
	/** The screen's name: the finished list shows its text struck through. */
	private final boolean finishedList;

	public TodoListAdapter(Context context, ArrayList items, String screen) {
		this.context = context;
		this.items = items;
		this.finishedList = "MaintodoFinishActivity".equals(screen);
		resetChecked();
	}

	/** One entry per row: new rows unticked, entries past the last row dropped. */
	private void resetChecked() {
		for (int i = checked.size() - 1; i >= 0; i--) {
			if (checked.keyAt(i) >= items.size()) {
				checked.removeAt(i);
			}
		}
		for (int i = 0; i < items.size(); i++) {
			if (checked.indexOfKey(i) < 0) {
				checked.put(i, false);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		resetChecked();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((TodoItem) items.get(position)).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row = convertView == null ? new Row(context) : (Row) convertView.getTag();
		TodoItem item = (TodoItem) items.get(position);
		row.text.setText(item.content);
		row.text.setPaintFlags(finishedList ? row.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
				: row.text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		if (item.remindTime > 0) {
			row.time.setVisibility(View.VISIBLE);
			row.time.setText(DateFormat.format("yyyy-MM-dd kk:mm", item.remindTime));
		} else {
			row.time.setVisibility(View.GONE);
		}
		row.tick.setVisibility(editMode ? View.VISIBLE : View.GONE);
		row.tick.setChecked(checked.get(position));
		return row.root;
	}

	private static final class Row {
		final LinearLayout root;
		final CheckBox tick;
		final TextView text;
		final TextView time;

		Row(Context context) {
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			root = new LinearLayout(context);
			root.setOrientation(LinearLayout.HORIZONTAL);
			root.setPadding(pad, pad, pad, pad);
			tick = new CheckBox(context);
			tick.setClickable(false);
			tick.setFocusable(false);
			root.addView(tick);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			text = new TextView(context);
			time = new TextView(context);
			texts.addView(text);
			texts.addView(time);
			root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			root.setTag(this);
		}
	}
}
