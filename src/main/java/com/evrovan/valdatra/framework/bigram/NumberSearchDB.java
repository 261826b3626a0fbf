/*
 * Holds the handle of a native number index and closes it through ContactNative when the object is
 * finalized.
 */
package com.evrovan.valdatra.framework.bigram;

import android.util.Log;

public class NumberSearchDB {
	private int handle;

	public NumberSearchDB(int handle) {
		this.handle = handle;
	}

	public int getHandle() {
		return handle;
	}

	protected void finalize() throws Throwable {
		Log.i("watch_dog", "NumberSearchDB finalize");
		ContactNative.closeNumberDB(handle);
		super.finalize();
	}

}
