package com.evrovan.valdatra.app.mark.mini;

/** Told when one of the mark circle's moves (slide in, slide out, return) has ended. */
public interface MarkActionListener {
	void onActionFinished();
}
