package com.zalroren.esb.base;

import com.zalroren.esb.mq.base.MQStatistics;

/**
 * The statistics of one flow's listener, in the six stages of MQStatistics.
 */
public class ListenerStatistics extends MQStatistics
{
    /**
     * This only passes the name to MQStatistics.
     */
    public void setStatsName(String aListenerName)
    {
        super.setStatsName(aListenerName);
    }
}
