/*
 * Lets a view holder opt into dragging and hear when a drag starts and ends.
 */
package com.evrovan.drag;

public interface Draggable {
    boolean isSupportDrag();

    void onItemSelected();

    void onItemFinish();

}
