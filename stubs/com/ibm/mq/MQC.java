/*
 * Stand-in for IBM MQ's client constants (IBM MQ cannot be had here): the two report options
 * that BaseMQ sets as message properties, with the values MQListener answers them by.
 */
package com.ibm.mq;

public interface MQC {

	int MQRO_PASS_CORREL_ID = 64;

	int MQRO_PASS_MSG_ID = 128;
}
