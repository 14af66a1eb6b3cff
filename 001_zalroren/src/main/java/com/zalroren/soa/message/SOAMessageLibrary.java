package com.zalroren.soa.message;

import com.zalroren.base.multilingual.MLTable;
import com.zalroren.base.multilingual.Multilingual;
import com.zalroren.base.multilingual.ResListResourceBundle;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Holds keys to application note strings contained within MLLibrary drivers in this package.
 */


public class SOAMessageLibrary implements Multilingual, SOAMessageLibraryConstants {

	// Singleton SOAMessageLibrary instance
	private static final SOAMessageLibrary instance = new SOAMessageLibrary();

	// Cached bundle classes, loaded on first use
	static Class zhBundleClass;
	/**
	 * Both class fields start null and are filled on first use by getBundleClasses. Unsynchronized
	 * access can at worst load the same class twice.
	 */
	static Class enBundleClass;

	// Private constructor prevents instantiation from other classes
	private SOAMessageLibrary() {
		super();
	}

	/**
	 * Returns the resource bundle for the given name and locale.
	 *
	 * @param langPrefix the bundle name
	 * @param locale the Locale that's been requested
	 */
	public ResourceBundle findBundle(String langPrefix, Locale locale) {
		// Lookup is delegated entirely to ResListResourceBundle.
		return ResListResourceBundle.getBundle(langPrefix, locale);
	}
	
	/**
	 * Returns the text associated with the provided key and Locale.
	 *
	 * @param theKey the key of the data to be returned.
	 * @param theLocale the ID of the Locale to use to return the data element.
	 * @return a Multilingual String containing request message text.
	 */
	static public String get(String theKey, Locale theLocale) {
		// Every lookup goes through the single shared instance.
		return MLTable.get(theKey, theLocale, instance);
	}

	/**
	 * Returns the package-qualified base name of this Class's
	 * resource bundle.
	 *
	 * @return the full name of SOAMessageLibrary in package classpath notation
	 */
	public String getBaseBundleName() {
		// Package prefix from MLTable followed by the simple class name "SOAMessageLibrary".
		return MLTable.classPackageNameFor(this)
			+ SOAMessageLibrary.class.getName().substring(
				SOAMessageLibrary.class.getName().lastIndexOf('.') + 1);
	}

	/**
	 * Returns the array of <CODE>Class</CODE> objects that specifies the list
	 * of resource bundles for each supported language.
	 *
	 * @return the array of <CODE>Class</CODE> objects
	 */
	public Class[] getBundleClasses() {
		// The order is fixed: zh at index 0, en at index 1.
		Class[] bundleClasses = new Class[2];
		Class zhClass = zhBundleClass;
		if (zhClass == null) {
			try {
				zhClass =
					Class.forName("com.zalroren.soa.message.SOAMessageLibrary_zh");
			} catch (ClassNotFoundException e) {
				// A missing bundle class is rethrown as an Error rather than a checked exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
			zhBundleClass = zhClass;
		}
		bundleClasses[0] = zhClass;
		Class enClass = enBundleClass;
		if (enClass == null) {
			try {
				enClass =
					Class.forName("com.zalroren.soa.message.SOAMessageLibrary_en");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			enBundleClass = enClass;
		}
		bundleClasses[1] = enClass;
		return bundleClasses;
	}
	/**
	 * Returns the text contained in the application string library
	 * associated with the given SOAMessageLibrary key and Locale ID.
	 *
	 * @param theKey the key of the application note to be returned.
	 * @param theLocale the ID of the Locale to use to return the note.
	 * @return the String containing the application note text associated
	 * with the given key and Locale.
	 */
	static public String getMessage(String theKey, Locale theLocale) {
		return get(theKey, theLocale);
	}

	/**
	 * Returns the string version of the numeric error code provided.
	 * <p>
	 *
	 * @return the value of code in string form
	 */
	static public String getStringCode(int code) {
		// Builds lookup keys, for example 116 gives "SOA-116". The bundle tables are keyed by the
		// same call.
		return CODE_PREFIX + String.valueOf(code);
	}
}
