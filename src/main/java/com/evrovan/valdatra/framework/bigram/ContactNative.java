/*
 * Static facade over the native contact search library, where every handle is an int. A caller
 * opens a database from an array of contacts, creates a stack over that database handle, and
 * pushes or deletes characters on the stack to get results. The caller then clears the stack,
 * destroys it, and closes the database. The public wrappers forward to private helpers, and each
 * helper makes a single LibContact call.
 */
package com.evrovan.valdatra.framework.bigram;

import nativelib.LibContact;

public class ContactNative {

	// libcontact.so is not in the tree: the methods its callers use are done by its replacement,
	// nativelib.LibContact (stubs/); the others stay native and are never called.

	public static int openContactDB(Object[] contacts) {
		// Opens a text database built from the contact array. The returned handle is the one
		// passed to newContactStack and closeContactDB.
		return initContactDB(contacts);
	}

	public static int openNumberDB(Object[] contacts) {
		return initNumberDB(contacts);
	}

	public static int openNinePadDB(Object[] contactInfos) {
		return initNinePadDB(contactInfos);
	}

	/**
	 * Each stack is separate query state over one database handle, so many stacks can share a
	 * single database.
	 */
	public static int newContactStack(int pimdb) {
		return createContactStack(pimdb);
	}

	public static int newNumberStack(int mNumberSearchDBPointer) {
		return createNumberStack(mNumberSearchDBPointer);
	}

	public static int newNinePadStack(int mNinePadDBPointer) {
		return createNinePadStack(mNinePadDBPointer);
	}

	/**
	 * The returned array holds the matches for the query as extended by ch. ContactSearch casts
	 * every element to NameMatchData.
	 */
	public static Object[] queryContact(int contactStack, char ch,
			boolean backspace) {
		return queryContactDB(contactStack, ch, backspace);
	}

	public static Object[] deleteContactOne(int contactStack, boolean clear) {
		return delContactDBOne(contactStack, clear);
	}

	/**
	 * Number queries return int codes, not objects.
	 */
	public static int[] queryNumber(int numberStack, char ch, boolean backspace) {
		return queryNumberDB(numberStack, ch, backspace);
	}

	public static int[] deleteNumberOne(int numberStack, boolean clear) {
		return delNumberDBOne(numberStack, clear);
	}

	/**
	 * Contact stacks and number stacks both reach LibContact.clearStack, so the two clear methods
	 * act alike on any stack handle.
	 */
	public static void clearContact(int pointer) {
		clearContactStack(pointer);
	}

	public static void clearNumber(int pointer) {
		clearNumberStack(pointer);
	}

	/**
	 * Frees a stack handle; the stack must not be queried after this call. destroyNumber goes
	 * through the same LibContact.destroyStack call.
	 */
	public static void destroyContact(int pointer) {
		destroyContactWorker(pointer);
	}

	public static void destroyNumber(int pointer) {
		destroyNumberWorker(pointer);
	}

	/**
	 * Both close methods end in LibContact.closeDatabase, so either one frees any database handle.
	 * Its stacks should be destroyed first.
	 */
	public static void closeContactDB(int pointer) {
		destoryContactDB(pointer);
	}

	public static void closeNumberDB(int pointer) {
		destoryNumberDB(pointer);
	}

	private native static Object[] unicode_to_pinyin(String cmp);

	private static int initContactDB(Object[] contacs) { return LibContact.openTextDatabase(contacs); }

	private static int initNumberDB(Object[] contacs) { return LibContact.openNumberDatabase(contacs); }

	private static int initNinePadDB(Object[] contacs) { return LibContact.openNinePadDatabase(contacs); }

	/**
	 * Contact, number and nine-pad stacks are all created with LibContact.newStack; only the
	 * database handle passed in differs.
	 */
	public static int createContactStack(int pimdb) { return LibContact.newStack(pimdb); }

	private static int createNumberStack(int pimdb) { return LibContact.newStack(pimdb); }

	private static Object[] queryContactDB(int contactStack, char ch,
			boolean backspace) { return LibContact.appendName(contactStack, ch); }

	private static Object[] delContactDBOne(int contactStack,
			boolean clear) { return LibContact.deleteName(contactStack); }

	private static int[] queryNumberDB(int numberStack, char ch,
			boolean backspace) { return LibContact.appendNumber(numberStack, ch); }

	private static int[] delNumberDBOne(int numberStack, boolean clear) { return LibContact.deleteNumber(numberStack); }

	public native static Object[] appendTextQuery(int handle, char ch,
			boolean backspace);

	public native static int[] appendNumQuery(int handle, char ch,
			boolean backspace);

	public native static Object[] delTextQuery(int handle, boolean clear);

	public native static int[] delNumQuery(int handle, boolean clear);

	private static void clearContactStack(int pimw) { LibContact.clearStack(pimw); }

	private static void clearNumberStack(int pimw) { LibContact.clearStack(pimw); }

	private static void destroyContactWorker(int pimw) { LibContact.destroyStack(pimw); }

	private static void destroyNumberWorker(int pimw) { LibContact.destroyStack(pimw); }

	private static void destoryContactDB(int pimdb) { LibContact.closeDatabase(pimdb); }

	private static void destoryNumberDB(int pimdb) { LibContact.closeDatabase(pimdb); }

	public native static void clearTextStack(int handle);

	public native static void clearNumStack(int handle);

	public native static void destroyTextStack(int handle);

	public native static void destroyTextDB(int pimdb);

	public native static void destroyNumStack(int handle);

	public native static void destroyNumDB(int pimdb);

	public native static int createTextStack(int bigramHandle);

	public native static int createNumStack(int numHandle);

	/**
	 * Makes the same LibContact call as initContactDB, so it returns the same kind of handle as
	 * openContactDB.
	 */
	public static int createBigramDB(Object[] contactInfos) { return LibContact.openTextDatabase(contactInfos); }

	public native static int createNumDB(String[] numArray,
			int[] belongToWhich, int validLen);

    public native static int createTextDB(String[] keys, int[] idxs,
										  int len, boolean usePuncRemove);

	public native static int createPureNumberDB(Object[] contactInfos);

	private static int createNinePadStack(int dbPointer) { return LibContact.newStack(dbPointer); }

	private native static int char2PadNum(int single);

}
