package com.evrovan.valdatra.app.startup;

/** Switches for test builds; all off in this build. */
public final class TestFlags {
	/** Extra logging. */
	public static final boolean testLog = false;
	/** The test network and keys. */
	public static final boolean testNet = false;
	/** Call-out handling also while the line is idle. */
	public static final boolean testCallOut = false;
	/** Debug behaviour: shorter intervals and debug commands. */
	public static final boolean debugMode = false;

	private TestFlags() {
	}
}
