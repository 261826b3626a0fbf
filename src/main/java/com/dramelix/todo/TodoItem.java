package com.dramelix.todo;

import android.util.Pair;

import java.util.ArrayList;

/**
 * One to-do: its text, the time it reminds at (0 for none) and whether it is finished. The to-do
 * screens pass their changes to each other through the statics: the item just created, the ids
 * just finished or unfinished, and the id with its new remind time.
 */
public class TodoItem {

	/** Intent extra: the position of the to-do to edit in the sorted unfinished list. */
	public static final String TODO_POSITION = "todo_position";

	public static TodoItem addedItem;
	public static final ArrayList<Long> removedIds = new ArrayList<Long>();
	/** The id and the new remind time (both Long) of the to-do just edited. */
	public static Pair<Long, Long> updatedTime;

	public long id;
	public String content;
	public long remindTime;
	public boolean finished;
	public boolean notified;
	/** The time the to-do was written or last changed; lists show the newest first. */
	public long sortKey;
}
