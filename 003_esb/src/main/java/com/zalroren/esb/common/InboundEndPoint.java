package com.zalroren.esb.common;

import com.zalroren.esb.engine.hotdeploy.Temperature;
import com.zalroren.esb.flow.FlowConstruct;
import com.zalroren.esb.protocol.Protocol;

/**
 * An endpoint for inbound connections for example JMS, HTTP and JDBC.
 */
public interface InboundEndPoint extends EndPoint, Temperature {
	
	/**
	 * Called before invoke so the endpoint knows which flow to run for each received message.
	 */
	void setFlowConstruct(FlowConstruct flowConstruct);
	
	/**
     * receive message from connector and invoke flow
     */
    void invoke();
    
    /**
     * release some resource after invoke
     */
    void release();
    
    /**
     * get logic Protocol.
     */
    Protocol getProtocol();
    
}
