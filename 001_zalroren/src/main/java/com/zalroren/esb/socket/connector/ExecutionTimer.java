/*
 * Collects labelled millisecond timestamps for one run of work and turns them into elapsed times.
 * Marks are appended in call order and read back in pairs, so each even-indexed mark opens an
 * interval and the next mark closes it. The span from start() to stop(), minus all interval time,
 * gives the unmarked time. After stop() the timer ignores any further start and mark calls.
 */
package com.zalroren.esb.socket.connector;

import com.zalroren.base.collections.CollectionFunctions;
import com.zalroren.base.util.TimestampRecorder;

import java.util.Vector;

public class ExecutionTimer implements TimestampRecorder

	{
	private Vector marks = new Vector(2);
	private String name = "";
	private boolean enabled = true;
	private long startTime;
	private long stopTime;
	
	public ExecutionTimer(String pName)
		{
		super();
		name = pName;
		}
	
	/**
	 * Pairs marks as (0,1), (2,3) and so on, and drops an odd trailing mark: marks at 100, 150,
	 * 200, 260 and 300 give [50, 60].
	 */
	public int[] getIntervals()
		{
		long[] lTime = getMarkTimes();
		int lCnt = lTime.length / 2;
		int[] lIntervals = new int[lCnt];
		for(int i = 0; i < lCnt; i++)
			lIntervals[i] = (int)(lTime[i * 2 + 1] - lTime[i * 2]);
		return lIntervals;
		}
	
	public Mark[] getMarks()
		{
		Object[] lMarks = CollectionFunctions.asArray(marks);
		Mark[] lRet = new Mark[lMarks.length];
		for(int i = 0; i < lMarks.length; i++)
			lRet[i] = (Mark)lMarks[i];
		return lRet;
		}
	
	public long[] getMarkTimes()
		{
		Mark[] lMarks = getMarks();
		int lCnt = lMarks.length;
		long[] lTimes = new long[lCnt];
		for(int i = 0; i < lCnt; i++)
			lTimes[i] = lMarks[i].getTime();
		return lTimes;
		}
	
	public void mark()
		{
		mark("** Unnamed **");
		}

	public void mark(String pLabel)
		{
		if (enabled)
			marks.addElement(new Mark(pLabel));
		}
	
	public void start()
		{
		if (enabled)
			startTime = System.currentTimeMillis();
		}
	public void stop()
		{
		stopTime = System.currentTimeMillis();
		enabled = false;
		}

	private	class Mark

		{
		private String label;
		private long timestamp;
		Mark(String pLabel)
			{
			label = pLabel;
			timestamp = System.currentTimeMillis();
			}
		public long getTime()
			{
			return timestamp;
			}
		}
	 
	public int getIntervalSum()
		{
		int lVal = 0;
		for(int i = 0; i < getIntervals().length; i++)
			lVal += getIntervals()[i];
		return lVal;
		}
	 
	public int getMarkCount() 
		{
		return getIntervals().length;
		}
	 
	public int getLevelCount()
		{
		return 1;
		}
	 
	public int getUnmarkedTime() 
		{
		// Needs both start() and stop() to have run: start 0, stop 200 and intervals [50, 60] give
		// 200 - 0 - 110 = 90.
		return (int)(stopTime - startTime - getIntervalSum()); 
		}
	 
	}
