/*
 * Two search states: Backwards and SearchMode.
 */
package com.dramelix.threadchat;

enum SearchDirection {
	Backwards, SearchMode
}
