/*
 * Accumulates, per label, how many intervals were stopped and their nanoseconds, and logs one line
 * per label in milliseconds; start makes an interval without touching the shared map, and only
 * stop records it, so an interval that is never stopped leaves no trace.
 */
package com.zalroren.base.util;

import com.zalroren.base.core.ResSystem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times labelled intervals and reports, for each label, the count and the total, average, least
 * and most milliseconds.
 */
public class StopWatch {

	private final String name;

	private final Map<String, long[]> totals;

	/**
	 * @param labels the number of labels expected
	 */
	public StopWatch(String name, int labels) {
		this.name = name;
		this.totals = new LinkedHashMap<String, long[]>(labels);
	}

	public StopWatchTimeInterval start(String label) {
		return new StopWatchTimeInterval(label);
	}

	public synchronized void stop(StopWatchTimeInterval interval) {
		long nanos = System.nanoTime() - interval.start;
		long[] total = totals.get(interval.label);
		if (total == null) {
			// Slots are count, total, least and most nanoseconds; least starts at Long.MAX_VALUE
			// so the first interval replaces it.
			total = new long[] { 0, 0, Long.MAX_VALUE, 0 };
			totals.put(interval.label, total);
		}
		total[0]++;
		total[1] += nanos;
		total[2] = Math.min(total[2], nanos);
		total[3] = Math.max(total[3], nanos);
	}

	public synchronized void detailedReport() {
		StringBuilder report = new StringBuilder(name);
		for (Map.Entry<String, long[]> entry : totals.entrySet()) {
			long[] total = entry.getValue();
			// Every stored label has a count of at least one, so the average never divides by
			// zero; intervals of 2,000,000 and 4,000,000 ns give total 6.000 and average 3.000.
			report.append(String.format("%n%s: count %d, total %.3f ms, average %.3f ms, min %.3f ms, max %.3f ms",
					entry.getKey(), total[0], total[1] / 1e6, total[1] / 1e6 / total[0], total[2] / 1e6,
					total[3] / 1e6));
		}
		ResSystem.getLog().bulkNote(report.toString());
	}
}
