package com.evrovan.valdatra.app.ui.widget.slidemenu;

/** Hears a {@link SlideMenu} being dragged. */
public interface OnSlideListener {
	/** {@link SlideMenu#STATE_IDLE} or {@link SlideMenu#STATE_DRAGGING}. */
	void onSlideStateChanged(int state);

	/** How far the content is slid away, 0 to 1; 1 when a drag past the menu width is let go. */
	void onSlide(float process);
}
