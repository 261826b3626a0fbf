package com.evrovan.valdatra.framework.bigram;

/**
 * Static bridge to the "contact" native library. Every int it hands out is a native handle and
 * must go back to the matching destroy or close call.
 */
public class ContactNative {

	static {
		// Runs on first use of the class. If the library cannot load, class initialization fails
		// and no method here can be called.
		System.loadLibrary("contact");
	}

	/**
	 * The returned handle is used for newContactStack and later closeContactDB. Contact positions
	 * in the array become the indexes in match results.
	 */
	public static int openContactDB(Object[] contacts) {
		return initContactDB(contacts);
	}

	public static int openNumberDB(Object[] contacts) {
		return initNumberDB(contacts);
	}

	public static int openNinePadDB(Object[] contactInfos) {
		return initNinePadDB(contactInfos);
	}

	/**
	 * A stack holds the typed-query state for one search session over the database handle passed
	 * in.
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
	 * Feeds one character. ContactSearch casts each returned element to NameMatchData.
	 */
	public static Object[] queryContact(int contactStack, char ch,
			boolean backspace) {
		return queryContactDB(contactStack, ch, backspace);
	}

	public static Object[] deleteContactOne(int contactStack, boolean clear) {
		return delContactDBOne(contactStack, clear);
	}

	/**
	 * Each returned int packs a contact index and a number index, decoded by
	 * SearchHit.fromNumberHit.
	 */
	public static int[] queryNumber(int numberStack, char ch, boolean backspace) {
		return queryNumberDB(numberStack, ch, backspace);
	}

	public static int[] deleteNumberOne(int numberStack, boolean clear) {
		return delNumberDBOne(numberStack, clear);
	}

	/**
	 * Only resets query state. The stack itself is freed by destroyContact.
	 */
	public static void clearContact(int pointer) {
		clearContactStack(pointer);
	}

	public static void clearNumber(int pointer) {
		clearNumberStack(pointer);
	}

	/**
	 * Frees the stack. The handle must not be used afterwards.
	 */
	public static void destroyContact(int pointer) {
		destroyContactWorker(pointer);
	}

	public static void destroyNumber(int pointer) {
		destroyNumberWorker(pointer);
	}

	/**
	 * Frees the database. BigramSearchDB calls this from finalize.
	 */
	public static void closeContactDB(int pointer) {
		destoryContactDB(pointer);
	}

	public static void closeNumberDB(int pointer) {
		destoryNumberDB(pointer);
	}

	private native static Object[] unicode_to_pinyin(String cmp);

	private native static int initContactDB(Object[] contacs);

	private native static int initNumberDB(Object[] contacs);

	private native static int initNinePadDB(Object[] contacs);

	public native static int createContactStack(int pimdb);

	private native static int createNumberStack(int pimdb);

	private native static Object[] queryContactDB(int contactStack, char ch,
			boolean backspace);

	private native static Object[] delContactDBOne(int contactStack,
			boolean clear);

	private native static int[] queryNumberDB(int numberStack, char ch,
			boolean backspace);

	private native static int[] delNumberDBOne(int numberStack, boolean clear);

	/**
	 * These handle-based natives are called directly by other classes, without wrappers.
	 */
	public native static Object[] appendTextQuery(int handle, char ch,
			boolean backspace);

	public native static int[] appendNumQuery(int handle, char ch,
			boolean backspace);

	public native static Object[] delTextQuery(int handle, boolean clear);

	public native static int[] delNumQuery(int handle, boolean clear);

	private native static void clearContactStack(int pimw);

	private native static void clearNumberStack(int pimw);

	private native static void destroyContactWorker(int pimw);

	private native static void destroyNumberWorker(int pimw);

	private native static void destoryContactDB(int pimdb);

	private native static void destoryNumberDB(int pimdb);

	public native static void clearTextStack(int handle);

	public native static void clearNumStack(int handle);

	public native static void destroyTextStack(int handle);

	public native static void destroyTextDB(int pimdb);

	public native static void destroyNumStack(int handle);

	public native static void destroyNumDB(int pimdb);

	public native static int createTextStack(int bigramHandle);

	public native static int createNumStack(int numHandle);

	public native static int createBigramDB(Object[] contactInfos);

	public native static int createNumDB(String[] numArray,
			int[] belongToWhich, int validLen);

    public native static int createTextDB(String[] keys, int[] idxs,
										  int len, boolean usePuncRemove);

	public native static int createPureNumberDB(Object[] contactInfos);

	private native static int createNinePadStack(int dbPointer);

	private native static int char2PadNum(int single);

}
