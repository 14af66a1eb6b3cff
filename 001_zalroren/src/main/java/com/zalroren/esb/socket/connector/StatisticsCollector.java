/*
 * Class-wide accumulator that feeds finished timers into one shared histogram and hands that
 * histogram off on demand; both public methods lock the class, so a record never straddles a swap.
 */
package com.zalroren.esb.socket.connector;

public class StatisticsCollector

	{
	private static TransactionHistogram histogram;
	
	public static synchronized void record(ExecutionTimer pTimer)
		{
		int[] lIvs = pTimer.getIntervals();
		int lCnt = lIvs.length;
		getHistogram().recordOverhead(pTimer.getUnmarkedTime());
		for(int i = 0; i < lCnt; i++)
			histogram.recordInterval(lIvs[i]);
		}

	private static TransactionHistogram getHistogram()
		{
		if (histogram == null)
			histogram = new TransactionHistogram();
		return histogram;
		}
	
	public static synchronized TransactionHistogram swapHistogram()
		{
		// Null if no record has happened before the first swap; after any swap it is a fresh
		// histogram, possibly empty.
		TransactionHistogram lGram = histogram;
		histogram = new TransactionHistogram();
		return lGram;
		}
	}
