package com.zalroren.base.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The registrants interested in each named event, such as "Appl Shutdown". A weak interest does
 * not keep its registrant alive.
 */
public class EventRegistry {

	/**
	 * Each entry is {name, registrant or WeakReference}. A registrant listed twice is notified
	 * once per entry.
	 */
	private final List<Object[]> interests = new ArrayList<Object[]>();

	public synchronized void registerInterest(String name, EventRegistrant registrant) {
		interests.add(new Object[] { name, registrant });
	}

	public synchronized void registerWeakInterest(String name, EventRegistrant registrant) {
		interests.add(new Object[] { name, new WeakReference<EventRegistrant>(registrant) });
	}

	public synchronized void removeInterest(String name, EventRegistrant registrant) {
		for (int i = interests.size() - 1; i >= 0; i--) {
			Object[] interest = interests.get(i);
			// Matches by identity and removes every entry of the name for this registrant, weak or
			// strong.
			if (interest[0].equals(name) && registrantOf(interest) == registrant) {
				interests.remove(i);
			}
		}
	}

	/**
	 * Delivers the event to each registrant of its name, outside the registry's lock.
	 */
	public void signal(String name) {
		// Registrants are copied under the lock and notified after it, so a notify may register or
		// remove interests without deadlock.
		List<EventRegistrant> registrants = new ArrayList<EventRegistrant>();
		synchronized (this) {
			for (Object[] interest : interests) {
				EventRegistrant registrant = registrantOf(interest);
				// A weak registrant that has already been collected is skipped.
				if (interest[0].equals(name) && registrant != null) {
					registrants.add(registrant);
				}
			}
		}
		for (EventRegistrant registrant : registrants) {
			// Each registrant gets its own EventInformation; an exception from one stops delivery
			// to the rest.
			registrant.notify(new EventInformation(name));
		}
	}

	private static EventRegistrant registrantOf(Object[] interest) {
		if (interest[1] instanceof WeakReference) {
			return (EventRegistrant) ((WeakReference<?>) interest[1]).get();
		}
		return (EventRegistrant) interest[1];
	}
}
