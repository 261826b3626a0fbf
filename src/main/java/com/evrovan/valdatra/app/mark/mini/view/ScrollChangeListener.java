package com.evrovan.valdatra.app.mark.mini.view;

/** Told how far a MiniScrollView is scrolled each time it moves. */
public interface ScrollChangeListener {
	void onScrollOffset(int offset);
}
