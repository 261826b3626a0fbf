package com.dramelix.util;

import com.dramelix.todo.TodoItem;

import java.util.Comparator;

/**
 * Orders of the to-do lists.
 */
public final class TodoSorter {

	private TodoSorter() {
	}

	/** The newest written or changed first. */
	public static class ByTimeComparator implements Comparator<Object> {
		@Override
		public int compare(Object a, Object b) {
			long ka = ((TodoItem) a).sortKey;
			long kb = ((TodoItem) b).sortKey;
			return ka > kb ? -1 : (ka == kb ? 0 : 1);
		}
	}
}
