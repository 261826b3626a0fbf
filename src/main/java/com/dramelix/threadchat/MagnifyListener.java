/*
 * Single callback that the message text view gets through setMagnifyViewListener.
 */
package com.dramelix.threadchat;

public interface MagnifyListener {
	void onPreShowMagnifyView();
}
