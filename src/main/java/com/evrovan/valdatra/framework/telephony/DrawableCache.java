/*
 * Drawables stored by key, with use recording, a default key and YellowPageEntry lists per item.
 */
package com.evrovan.valdatra.framework.telephony;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public interface DrawableCache {
	public Drawable getDrawable(String key);
	public void putDrawable(String key, Drawable value);
	public void recordUse(String key);
	public ArrayList<YellowPageEntry> getItemsFor(String item);
	public String getDefaultKey();
}
