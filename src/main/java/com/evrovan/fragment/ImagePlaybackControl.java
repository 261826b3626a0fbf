/*
 * Declares image clearing, reloading and pause or resume operations for fragments.
 */
package com.evrovan.fragment;

public interface ImagePlaybackControl {
    public void setImageNull();
    public void updateImage();
    public void startOrstopPlay(boolean isStop);
}
