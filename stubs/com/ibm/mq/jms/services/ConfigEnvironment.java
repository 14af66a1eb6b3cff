/*
 * Stand-in for IBM MQ's client tracing switch (IBM MQ cannot be had here). The ActiveMQ client
 * behind the stand-in logs through SLF4J, so there is no client trace to start.
 */
package com.ibm.mq.jms.services;

public class ConfigEnvironment {

	public static void start() {
	}
}
