package com.zalroren.base.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A named registry that makes instances by key. A registered object is handed out as it is; a
 * registered class gives a new instance each time.
 */
public class InstanceFactory {

	private final String name;

	/**
	 * Each value is either a registrant object or a registrant Class.
	 */
	private final Map<String, Object> entries;

	public InstanceFactory(String name, int initialCapacity) {
		this.name = name;
		this.entries = new HashMap<String, Object>(initialCapacity);
	}

	public synchronized boolean containsKey(String key) {
		return entries.containsKey(key);
	}

	/**
	 * @return the instance for the key, or null when nothing is registered under it.
	 */
	public synchronized Object manufactureInstance(String key) {
		Object entry = entries.get(key);
		// A Class gives a new instance on every call, made through its no-argument constructor.
		if (entry instanceof Class) {
			return newInstance((Class) entry);
		}
		return entry;
	}

	public synchronized void registerObject(InstanceFactoryRegistrant registrant) {
		// A later registration under the same key replaces the earlier one.
		entries.put(registrant.getFactoryRegistrationKey(), registrant);
	}

	/**
	 * The class must be an InstanceFactoryRegistrant; its key is taken from an instance.
	 */
	public synchronized void registerClass(Class registrantClass) {
		// An instance is made only to read the key; a class that is not a registrant throws
		// ClassCastException.
		InstanceFactoryRegistrant registrant = (InstanceFactoryRegistrant) newInstance(registrantClass);
		entries.put(registrant.getFactoryRegistrationKey(), registrantClass);
	}

	public void registerClasses(Class[] classes) {
		for (Class each : classes) {
			registerClass(each);
		}
	}

	private Object newInstance(Class type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			// Any creation failure, such as a missing or inaccessible no-argument constructor,
			// becomes an unchecked exception naming this factory.
			throw new IllegalStateException(name + ": cannot create " + type.getName(), e);
		}
	}
}
