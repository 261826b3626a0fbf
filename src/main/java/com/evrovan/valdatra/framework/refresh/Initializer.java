package com.evrovan.valdatra.framework.refresh;

/**
 * Runs its callback's onInitialize once, on the first load, and again only after reset. A failed
 * onInitialize leaves it unloaded, so the next load tries again.
 */
public class Initializer {
	private final InitCallback callback;
	private final Object lock;
	private boolean loaded;

	public Initializer(InitCallback callback, Object lock) {
		this.callback = callback;
		this.lock = lock;
	}

	public void load() throws InitException {
		synchronized (lock) {
			if (loaded) {
				return;
			}
			try {
				callback.onInitialize();
				loaded = true;
			} catch (Exception e) {
				callback.onClearInitedState();
				throw new InitException(e);
			}
		}
	}

	/**
	 * Drops the loaded state through onClearInitedState, so the next load runs onInitialize again.
	 */
	public void reset() {
		synchronized (lock) {
			if (loaded) {
				loaded = false;
				callback.onClearInitedState();
			}
		}
	}

	public static class InitException extends Exception {
		public InitException(Throwable cause) {
			super(cause);
		}
	}
}
