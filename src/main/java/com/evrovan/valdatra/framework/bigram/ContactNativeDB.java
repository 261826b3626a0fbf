/*
 * Immutable holder for three native database handles: contact text, number and nine-pad. It only
 * stores them, so closing them is left to whoever opened them.
 */
package com.evrovan.valdatra.framework.bigram;

public class ContactNativeDB {

	private int mContactSearchDBPointer;
	private int mNumberSearchDBPointer;
	private int mNinePadDBPointer;

	public ContactNativeDB(int contactSearchDBPointer,
			int numberSearchDBPointer, int ninePadDBPointer) {
		super();
		this.mContactSearchDBPointer = contactSearchDBPointer;
		this.mNumberSearchDBPointer = numberSearchDBPointer;
		this.mNinePadDBPointer = ninePadDBPointer;
	}

	public int getmContactSearchDBPointer() {
		return mContactSearchDBPointer;
	}

	public int getmNumberSearchDBPointer() {
		return mNumberSearchDBPointer;
	}
	
	public int getmNinePadDBPointer() {
		return mNinePadDBPointer;
	}

}
