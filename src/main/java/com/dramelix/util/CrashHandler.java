package com.dramelix.util;

/**
 * Where code that must not fail hands the exceptions it caught: they go to the log with their
 * stack, and the caller carries on.
 */
public final class CrashHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void handleException(Throwable e) {
		Logger2.logException("CrashHandler", e);
	}
}
