package com.evrovan.valdatra.app.mark.mini.view;

/** What the mini mark list asks of its screen. */
public interface MiniMarkActionListener {
	/** A voice-row action: 1 submit the recorded voice, 2 drop it, 3 record one, 4 play it back. */
	void onStateChange(int action);

	/** The selected tag's submit button was tapped. */
	void onMarkItemSelected(MarkItem item);

	/** The "more" row was tapped. */
	void onMoreClicked();
}
