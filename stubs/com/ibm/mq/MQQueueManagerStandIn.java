/*
 * Stand-in for the IBM MQ queue manager (IBM MQ cannot be had here): an ActiveMQ broker, in
 * memory, listening on the loopback port that [..] qMgrPort names (1414 by default).
 *
 *     java com.ibm.mq.MQQueueManagerStandIn [port]
 */
package com.ibm.mq;

import org.apache.activemq.broker.BrokerService;

public class MQQueueManagerStandIn {

	/**
	 * Starts a broker on tcp://127.0.0.1:port.
	 */
	public static BrokerService start(int port) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setBrokerName("MQStandIn" + port);
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:" + port);
		broker.start();
		broker.waitUntilStarted();
		return broker;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 1414).waitUntilStopped();
	}
}
