package com.evrovan.valdatra.framework.refresh;

/**
 * What an Initializer runs: onInitialize loads the state, onClearInitedState drops it.
 */
public interface InitCallback {
	void onInitialize() throws Exception;

	void onClearInitedState();
}
