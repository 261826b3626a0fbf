package com.dramelix.widget.wheel;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
    
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue Old value
     * @param newValue New value
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
