package com.zalroren.base.collections;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * An INI file held in memory: "[Section Name]" headers and "key=value" lines, split at the first
 * '='. Lines starting with ';' or '#' are comments. Sections and keys are matched without regard
 * to case; both keep the order in which they were first written.
 */
public class OperationProperties {

	/**
	 * Keyed by the trimmed, lower-cased section name; each Section keeps its name as first
	 * written.
	 */
	private final Map<String, Section> sections = new LinkedHashMap<String, Section>();

	/**
	 * Reads the file and adds its sections and keys to those already held.
	 */
	public void loadFromFile(String fileName) throws IOException {
		load(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
	}

	/**
	 * Reads INI text and adds its sections and keys to those already held.
	 */
	public void load(Reader text) throws IOException {
		// The reader is closed in every case, which also closes the Reader passed in.
		BufferedReader reader = new BufferedReader(text);
		try {
			String section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				// A line is a header only when it both starts with '[' and ends with ']'.
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
					// Registers the section even when no keys follow, so it still appears in
					// getSectionList.
					findSection(section, true);
					continue;
				}
				int equals = line.indexOf('=');
				// Keys before the first header are dropped, as are lines with no '=' or starting
				// with '='. "a=b=c" gives key a and value "b=c".
				if (section != null && equals > 0) {
					setProperty(section, line.substring(0, equals).trim(), line.substring(equals + 1).trim());
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Returns a new list of section names, in first-seen order and spelled as first written.
	 */
	public synchronized List<String> getSectionList() {
		List<String> names = new ArrayList<String>();
		for (Section section : sections.values()) {
			names.add(section.name);
		}
		return names;
	}

	/**
	 * @return the keys and values of the section, or null when there is no such section.
	 */
	public synchronized Properties getSection(String sectionName) {
		// The object returned is the held section itself, so changing it changes the
		// configuration.
		return findSection(sectionName, false);
	}

	/**
	 * @return the value, or null when the section or the key is absent.
	 */
	public synchronized String getProperty(String sectionName, String key) {
		Section section = findSection(sectionName, false);
		return section == null ? null : section.getProperty(key);
	}

	/**
	 * Creates the section when needed. A null value removes the key.
	 */
	public synchronized void setProperty(String sectionName, String key, String value) {
		Section section = findSection(sectionName, true);
		// Removes any key that differs only in case, so "Port" then "PORT" leaves one key, spelled
		// as last written.
		section.remove(section.keyNamed(key));
		if (value != null) {
			section.put(key, value);
		}
	}

	private Section findSection(String sectionName, boolean create) {
		if (sectionName == null) {
			return null;
		}
		// Two names that differ only in case or surrounding blanks name the same section.
		String id = sectionName.trim().toLowerCase();
		Section section = sections.get(id);
		if (section == null && create) {
			section = new Section(sectionName.trim());
			sections.put(id, section);
		}
		return section;
	}

	/**
	 * The keys of one section; a key is found whatever its case.
	 */
	private static class Section extends Properties {

		private static final long serialVersionUID = 1L;

		private final String name;

		Section(String name) {
			this.name = name;
		}

		/**
		 * Returns the stored spelling of the key, or the key itself when none matches.
		 */
		String keyNamed(String key) {
			for (Object each : keySet()) {
				if (((String) each).equalsIgnoreCase(key)) {
					return (String) each;
				}
			}
			return key;
		}

		public String getProperty(String key) {
			return super.getProperty(keyNamed(key));
		}
	}
}
