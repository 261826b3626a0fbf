package com.dramelix.widget.wheel;

/**
 * Wheel clicked listener interface.
 */
public interface OnWheelClickedListener {
    
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view whose state has changed
     * @param itemIndex the index of clicked item
     */
    void onClicked(WheelView wheel, int itemIndex);
}
