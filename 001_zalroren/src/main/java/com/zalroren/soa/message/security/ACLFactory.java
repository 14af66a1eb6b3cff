package com.zalroren.soa.message.security;

import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import com.zalroren.base.core.ResSystem;

/**
 * The access-control lists: the users with their passwords ([Access Control Users]
 * user=password) and the addresses requests may come from ([Access Control Options]
 * AllowedAddresses, comma-separated; none listed allows any).
 */
public class ACLFactory {

	private static final ACLFactory instance = new ACLFactory();

	private Properties users = new Properties();

	private Set<String> addresses = Collections.emptySet();

	private boolean loaded = false;

	private ACLFactory() {
	}

	public static ACLFactory getInstance() {
		return instance;
	}

	/**
	 * Loads the lists from the configuration, once, or again when reload is set.
	 */
	public synchronized void loadACLConfiuration(boolean reload) {
		// Callers may invoke this on every request; only the first call, or a reload, reads the
		// configuration.
		if (loaded && !reload) {
			return;
		}
		Properties section = ResSystem.getConfig().getSection("Access Control Users");
		// A missing section leaves no users, so every login then fails with "1".
		users = section == null ? new Properties() : section;
		Set<String> allowed = new HashSet<String>();
		for (String address : ResSystem.getConfig().getProperty("Access Control Options", "AllowedAddresses", "")
				.split(",")) {
			// Blank entries are dropped, so "" or "a,,b" never adds an empty address; an empty set
			// allows any address.
			if (address.trim().length() > 0) {
				allowed.add(address.trim());
			}
		}
		addresses = allowed;
		loaded = true;
	}

	public synchronized boolean isAllowedUser(String userName, String password) {
		// Null on either side fails instead of matching; an unknown user gets a null property,
		// which never equals a password.
		return userName != null && password != null && password.equals(users.getProperty(userName));
	}

	public synchronized boolean isAllowedAddress(String ip) {
		return addresses.isEmpty() || addresses.contains(ip);
	}
}
