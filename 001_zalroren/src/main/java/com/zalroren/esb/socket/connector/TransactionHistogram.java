/*
 * Counts millisecond values into fixed-width buckets and keeps overhead values apart from interval
 * values, each with its running sum. It renders both as one comma-separated line stamped with the
 * creation time. The static settings give 500 ms buckets over 0 to 10000, so (10000 - 0) / 500 + 1
 * = 21 buckets, and the last bucket also holds every larger value.
 */
package com.zalroren.esb.socket.connector;

import com.zalroren.base.util.DateFunctions;

import java.util.Date;

public class TransactionHistogram

	{
	private Date startTime;
	private long overheadTotal;
	/**
	 * Relies on the static width and range already being set, which holds because static fields
	 * are initialized when the class loads, before any instance exists.
	 */
	private int[] overheadBuckets = new int[getBucketCount()];
	private long intervalTotal;
	private int[] intervalBuckets = new int[getBucketCount()];
	private static int bucketWidth = 500;
	private static int maxValue = 10000;
	private static int minValue = 0;
	
	public TransactionHistogram()
		{
		super();
		startTime = new Date();
		}
		
	public synchronized void recordInterval(int pVal)
		{
		int lIdx = bucketIndex(pVal);
		intervalTotal += pVal;
		intervalBuckets[lIdx]++;
		}
	
	public synchronized void recordOverhead(int pVal)
		{
		int lIdx = bucketIndex(pVal);
		overheadTotal += pVal;
		overheadBuckets[lIdx]++;
		}
	
	private void appendBuckets(StringBuffer pText, int[] pBuckets)

		{
		for(int i = 0; i < pBuckets.length; i++)
			{
			pText.append(",");
			pText.append(pBuckets[i]);
			}		
		}

	private synchronized int countIntervals()

		{
		int lCount = 0;
		for(int i = 0; i < intervalBuckets.length; i++ )
			lCount += intervalBuckets[i];
		return lCount;
		}

	private synchronized int countOverhead()

		{
		int lCount = 0;
		for(int i = 0; i < overheadBuckets.length; i++ )
			lCount += overheadBuckets[i];
		return lCount;
		}

	public String getSummary()
		{
		return toString();
		}
	
	private long getIntervalTotal()
		{
		return intervalTotal;
		}
	
	private long getOverheadTotal()
		{
		return overheadTotal;
		}
			
	private static int bucketIndex(int pValue)
		{
		// Integer division already floors, so 1234 / 500 gives 2, while 12000 gives 24 and is
		// capped to index 20.
		int lIdx = (int)java.lang.Math.floor(pValue / bucketWidth);
		return java.lang.Math.min(lIdx, getBucketCount() - 1);
		}

	
	private static int getBucketCount()
		{
		return computeBucketCount();
		}
	
	private static int computeBucketCount()
		{
		return ((maxValue - minValue) / bucketWidth) + 1;
		}
	

	/**
	 * Field order is date, time, overhead count and sum, 21 overhead buckets, interval count and
	 * sum, and 21 interval buckets, 48 fields in all.
	 */
	public String toString()

		{
		StringBuffer lText = new StringBuffer();
		lText.append(DateFunctions.toStringYYYYMMDD(startTime));
		lText.append(",");
		lText.append(DateFunctions.toTimeString(startTime));
		lText.append(",");
		lText.append(countOverhead());
		lText.append(",");
		lText.append(getOverheadTotal());
		appendBuckets(lText, overheadBuckets);
		lText.append(",");
		lText.append(countIntervals());
		lText.append(",");
		lText.append(getIntervalTotal());
		appendBuckets(lText, intervalBuckets);
		return lText.toString();
		}
	
	}
