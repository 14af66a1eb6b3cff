package com.zalroren.base.util;

/**
 * One timed interval of a StopWatch.
 */
public class StopWatchTimeInterval {

	final String label;

	/**
	 * The clock starts when StopWatch.start creates the interval, not when stop is called.
	 */
	final long start = System.nanoTime();

	StopWatchTimeInterval(String label) {
		this.label = label;
	}
}
