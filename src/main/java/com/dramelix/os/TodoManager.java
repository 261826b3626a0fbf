package com.dramelix.os;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramelix.todo.TodoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The to-dos, kept in the "todolist" table of the SMS database: body the text, notifytime the
 * remind time, finished, time the time written, data01 1 once the reminder was shown.
 */
public class TodoManager {

	private static final String TABLE = "todolist";
	private static final String[] COLUMNS = { "_id", "body", "notifytime", "finished", "data01", "time" };

	private static TodoManager instance;

	private final SmsDatabaseHelper db;

	private TodoManager(Context context) {
		db = SmsDatabaseHelper.getInstance(context);
	}

	public static synchronized TodoManager getInstance(Context context) {
		if (instance == null) {
			instance = new TodoManager(context.getApplicationContext());
		}
		return instance;
	}

	public List<TodoItem> getTodos() {
		List<TodoItem> items = new ArrayList<TodoItem>();
		Cursor c = db.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				items.add(read(c));
			}
		} finally {
			c.close();
		}
		return items;
	}

	public TodoItem findById(long id) {
		Cursor c = db.getReadableDatabase().query(TABLE, COLUMNS, "_id=?", new String[] { String.valueOf(id) },
				null, null, null);
		try {
			return c.moveToFirst() ? read(c) : null;
		} finally {
			c.close();
		}
	}

	/** Writes a new to-do and hands it back with its id. */
	public TodoItem addTodo(String content, long remindTime) {
		TodoItem item = new TodoItem();
		item.content = content;
		item.remindTime = remindTime;
		item.sortKey = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("body", content);
		values.put("notifytime", remindTime);
		values.put("time", item.sortKey);
		item.id = db.getWritableDatabase().insert(TABLE, null, values);
		return item;
	}

	public void updateTodo(long id, String content, long remindTime) {
		ContentValues values = new ContentValues();
		values.put("body", content);
		values.put("notifytime", remindTime);
		values.put("data01", 0);
		values.put("time", System.currentTimeMillis());
		update(id, values);
	}

	/** Marks the to-dos of these ids (Long) finished or not. */
	public void markTodoFinished(List<?> ids, boolean finished) {
		SQLiteDatabase w = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("finished", finished ? 1 : 0);
		values.put("time", System.currentTimeMillis());
		for (Object id : ids) {
			w.update(TABLE, values, "_id=?", new String[] { String.valueOf(id) });
		}
	}

	public void deleteTodos(List<?> ids) {
		SQLiteDatabase w = db.getWritableDatabase();
		for (Object id : ids) {
			w.delete(TABLE, "_id=?", new String[] { String.valueOf(id) });
		}
	}

	public void setRemindTime(long id, long time) {
		ContentValues values = new ContentValues();
		values.put("notifytime", time);
		update(id, values);
	}

	public void setNotified(long id, boolean notified) {
		ContentValues values = new ContentValues();
		values.put("data01", notified ? 1 : 0);
		update(id, values);
	}

	private void update(long id, ContentValues values) {
		db.getWritableDatabase().update(TABLE, values, "_id=?", new String[] { String.valueOf(id) });
	}

	private static TodoItem read(Cursor c) {
		TodoItem item = new TodoItem();
		item.id = c.getLong(0);
		item.content = c.getString(1);
		item.remindTime = c.getLong(2);
		item.finished = c.getInt(3) != 0;
		item.notified = c.getInt(4) != 0;
		item.sortKey = c.getLong(5);
		return item;
	}
}
