package com.zalroren.base.multilingual;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A library of texts in several languages, one resource bundle a language.
 */
public interface Multilingual {

	/**
	 * Returns the bundle of the base name for the locale, as MLTable asks for it.
	 */
	ResourceBundle findBundle(String baseBundleName, Locale locale);

	String getBaseBundleName();

	Class[] getBundleClasses();
}
