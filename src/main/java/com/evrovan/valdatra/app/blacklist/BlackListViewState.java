package com.evrovan.valdatra.app.blacklist;

/**
 * Where the list of BlackListActivity stood when it was left; screens that add an entry set it
 * back to 0 so that the list opens at the top, where the new entry is.
 */
public final class BlackListViewState {
	public static int position = 0;
}
