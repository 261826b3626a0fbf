package com.evrovan.valdatra.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reflective calls on vendor or hidden APIs, and reflective field writes. */
public final class NotificationReflect {

	private NotificationReflect() {
	}

	/**
	 * Calls target's method name (declared on its class or a superclass, public or not) with args;
	 * null types means no parameters. Gives its result, or null when there is no such method or
	 * the call fails.
	 */
	public static Object invokeMethod(Object target, String name, Class[] types, Object[] args) {
		try {
			Method m = findMethod(target.getClass(), name, types == null ? new Class[0] : types);
			m.setAccessible(true);
			return m.invoke(target, args);
		} catch (Exception e) {
			return null;
		}
	}

	public static Object invoke(Object target, String name, Class[] types, Object[] args) {
		return invokeMethod(target, name, types, args);
	}

	private static Method findMethod(Class<?> type, String name, Class[] types) throws NoSuchMethodException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, types);
			} catch (NoSuchMethodException e) {
			}
		}
		return type.getMethod(name, types);
	}

	/** Sets target's field name (declared on its class or a superclass) to value. */
	public static void setFieldValue(Object target, String name, Object value)
			throws NoSuchFieldException, IllegalAccessException {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
