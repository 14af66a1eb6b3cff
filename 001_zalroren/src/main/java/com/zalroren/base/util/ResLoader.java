package com.zalroren.base.util;

public class ResLoader {

	/**
	 * Loads the class through the loader, or through this class's loader when it is null.
	 */
	public static Class getClassForName(String className, ClassLoader loader) throws ClassNotFoundException {
		// Passing true runs the class's static initializers as soon as it loads.
		return Class.forName(className, true, loader == null ? ResLoader.class.getClassLoader() : loader);
	}
}
