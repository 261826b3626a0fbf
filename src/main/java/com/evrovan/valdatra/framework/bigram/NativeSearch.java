/*
 * Base class for a search over one native contact stack. Subclasses turn the raw Object[] results
 * into hits through parseResults. The database reference keeps the native database reachable for
 * as long as the stack lives, and finalize destroys the stack and then drops that reference.
 */
package com.evrovan.valdatra.framework.bigram;

import android.util.Log;

import java.util.ArrayList;

public abstract class NativeSearch {
	protected BigramSearchDB database;
	protected final int nativePointer;

	public NativeSearch(int pointer, BigramSearchDB database) {
		this.nativePointer = pointer;
		this.database = database;
	}

	public ArrayList<Object> queryChar(char ch, boolean append) {
		// The append flag is passed as the backspace argument of queryContact.
		return parseResults(ContactNative.queryContact(nativePointer, ch,
				append));
	}
	
	public void release() {
		ContactNative.clearContact(nativePointer);
	}

	public ArrayList<Object> queryAll(boolean delete) {
		// Removes one input character through deleteContactOne and parses the remaining matches.
		return parseResults(ContactNative.deleteContactOne(nativePointer, delete));
	}

	protected abstract ArrayList<Object> parseResults(Object[] results);
	
	@Override
	protected void finalize() throws Throwable {
		Log.i("watch_dog", this.getClass().getSimpleName()
				+ " finalize");
		// The stack is destroyed before the database reference is dropped, because the database
		// must not be closed while its stack still exists.
		ContactNative.destroyContact(nativePointer);
		this.database = null;
		super.finalize();
	}
}
