/*
 * Abstract handler that a listener drives: open it with a config section, turn each message body
 * into a reply string, then close it.
 */
package com.zalroren.esb.base;

import com.zalroren.esb.mq.base.MQStatistics;

public abstract class ListenerProcessor
        extends MQStatistics
{
    public abstract String process(String message) throws Exception;

    public abstract void open(String configName) throws Exception;

    public abstract void close();
}
