/*
 * Owns one native database handle and closes it through ContactNative.closeContactDB when the
 * garbage collector finalizes the wrapper.
 */
package com.evrovan.valdatra.framework.bigram;

import android.util.Log;

public class BigramSearchDB {
	private int pointer = 0;

	public BigramSearchDB(int pointer) {
		this.pointer = pointer;
	}

	public int getPointer() {
		return pointer;
	}

	@Override
	protected void finalize() throws Throwable {
		Log.i("watch_dog", "BigramSearchDB finalize");
		ContactNative.closeContactDB(pointer);
		super.finalize();
	}

}
