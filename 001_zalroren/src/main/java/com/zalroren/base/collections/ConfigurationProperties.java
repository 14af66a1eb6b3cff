package com.zalroren.base.collections;

/**
 * The system configuration: an INI file with typed getters. A default is returned only when the
 * key is absent.
 */
public class ConfigurationProperties extends OperationProperties {

	/**
	 * An empty value counts as present, so it is returned rather than the default.
	 */
	public String getProperty(String section, String key, String defaultValue) {
		String value = getProperty(section, key);
		return value == null ? defaultValue : value;
	}

	/**
	 * Yes, Y, true and 1 are true; No, N, false and 0 are false, in any case.
	 */
	public boolean getBooleanProperty(String section, String key, boolean defaultValue) {
		String value = getProperty(section, key);
		if (value == null) {
			return defaultValue;
		}
		// Surrounding blanks are ignored, so " yes " is true.
		value = value.trim();
		if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("y") || value.equalsIgnoreCase("true")
				|| value.equals("1")) {
			return true;
		}
		if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("n") || value.equalsIgnoreCase("false")
				|| value.equals("0")) {
			return false;
		}
		// A value that is neither, such as "2" or "on", gives the default as if it were absent.
		return defaultValue;
	}

	public int getIntegerProperty(String section, String key, int defaultValue) {
		String value = getProperty(section, key);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Surrounding blanks are ignored. "12" gives 12, while "12.0" or a number beyond int
			// range gives the default.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
