package com.evrovan.valdatra.core.locator;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The running program as its services see it: the application context and the services registered
 * by class. ServiceLocator is the one instance; Kotlin code reaches it through getCurrent().
 */
public abstract class ValdatraSystem {

	private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

	public static ValdatraSystem getCurrent() {
		return ServiceLocator.getInstance();
	}

	public abstract Context getContext();

	public Context getAppContext() {
		return getContext();
	}

	/** Makes service the answer for key; a later registration under the same key replaces it. */
	public <T> void register(Class<T> key, T service) {
		services.put(key, service);
	}

	/** The service registered under type, or null when nothing is. */
	@SuppressWarnings("unchecked")
	public <T> T getService(Class<? extends T> type) {
		Object service = services.get(type);
		if (service == null) {
			Log.w("ServiceLocator", "no service registered for " + type.getName());
		}
		return (T) service;
	}

	public <T> T get(Class<? extends T> type) {
		return getService(type);
	}
}
