package com.zalroren.base.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects shared by the whole system under a key, such as "Globals.Stopwatch".
 */
public class GlobalsRegistry {

	private static final ConcurrentHashMap<String, Object> globals = new ConcurrentHashMap<String, Object>();

	public static void register(String key, Object value) {
		// Replaces any earlier value under the key; a null key or value throws
		// NullPointerException.
		globals.put(key, value);
	}

	/**
	 * @return the object, or null when nothing is registered under the key.
	 */
	public static Object registeredAt(String key) {
		return globals.get(key);
	}
}
