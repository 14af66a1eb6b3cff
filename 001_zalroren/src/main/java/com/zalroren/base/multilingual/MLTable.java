package com.zalroren.base.multilingual;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Looks texts up in the table of a library for a locale.
 */
public class MLTable {

	/**
	 * @return the text of the key in the locale's table, or null when there is none.
	 */
	public static String get(String key, Locale locale, Multilingual library) {
		try {
			// A missing key gives null; any other value becomes its toString.
			return String.valueOf(library.findBundle(library.getBaseBundleName(), locale).getObject(key));
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * @return the package of the object's class, with a trailing dot.
	 */
	public static String classPackageNameFor(Object object) {
		String name = object.getClass().getName();
		// "a.b.C" gives "a.b."; a class in no package gives "".
		return name.substring(0, name.lastIndexOf('.') + 1);
	}
}
