/*
 * Exposes a native encryption routine through a lazily created shared instance. The native library
 * loads at class initialization, and a load failure is only printed, so a later encryptSource call
 * would then fail.
 */
package com.sohu.inputmethod.voice.encrypt;

import android.util.Log;

public class EncryptIMEInterface
{
	// used by Sogou debug
	private final static boolean DEBUG = false;
	private final static String TAG = "Encrypt";

	// used by Sogou Java only
	private static EncryptIMEInterface eInterface = null;

	// used by Sogou C++ only;
	@SuppressWarnings("unused")
	private int eNativeContext = 0;

	static
	{
		try
		{
			System.loadLibrary("encrypt_sogou_v00");
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	private EncryptIMEInterface()
	{
	}

	public static EncryptIMEInterface getInterface()
	{
		if (eInterface == null)
		{
			eInterface = new EncryptIMEInterface();
		}
		return eInterface;
	}

	private static void load()
	{
		try
		{
			System.loadLibrary("encrypt_sogou_v00");
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	private static void ELOGD(String str)
	{
		if (DEBUG)
		{
			Log.d(TAG, str);
		}
	}

	public void destroy()
	{
		// Clearing the shared reference makes the next getInterface call build a new instance; the
		// loaded library is unaffected.
		eInterface = null;
	}

	public native int encryptSource(byte[] src, byte[] digest);
}
