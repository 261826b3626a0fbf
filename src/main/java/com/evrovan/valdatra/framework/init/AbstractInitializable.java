package com.evrovan.valdatra.framework.init;

import com.evrovan.valdatra.framework.refresh.InitCallback;
import com.evrovan.valdatra.framework.refresh.Initializer;

/**
 * A service that loads its state lazily: checkInit runs onInitialize on first use, and
 * setUnInited drops the state (onClearInitedState) so that the next checkInit loads it again.
 */
public abstract class AbstractInitializable implements InitCallback {
	private final Initializer initializer = new Initializer(this, this);

	/**
	 * Loads the state when it is not loaded; false when onInitialize throws.
	 */
	protected boolean checkInit() {
		try {
			initializer.load();
			return true;
		} catch (Initializer.InitException e) {
			e.printStackTrace();
			return false;
		}
	}

	protected void setUnInited() {
		initializer.reset();
	}

	/**
	 * setUnInited for callers outside the service's lock, such as content observers.
	 */
	protected void setUnInitedLocked() {
		synchronized (this) {
			setUnInited();
		}
	}
}
