/*
 * Holds one decoded animation bitmap, its delay in milliseconds, and a flag that WebpObject uses
 * to know whether this frame has already been handed out for drawing. free recycles the bitmap
 * unless it is already recycled.
 */
package com.lormetec.apt.service.imageloader.support;

import android.graphics.Bitmap;

public class Frame {

	private Bitmap bitmap = null;
	private int delay = 0;
	private boolean hasDisplayed = false;

	public Bitmap getBitmap() {
		return bitmap;
	}
	public int getDelay() {
		return delay;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public void setDelay(int delay) {
		this.delay = delay;
	}
	public boolean isHasDisplayed() {
		return hasDisplayed;
	}
	public void setHasDisplayed(boolean hasDisplayed) {
		this.hasDisplayed = hasDisplayed;
	}
	public void free(){
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	
}
