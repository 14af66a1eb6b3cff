package com.zalroren.esb.flow;

import com.zalroren.esb.common.InboundEndPoint;
import com.zalroren.esb.common.OutboundEndPoint;
import com.zalroren.esb.engine.hotdeploy.Temperature;
import com.zalroren.esb.executor.FlowExecutor;
import com.zalroren.esb.protocol.listener.Listener;
import com.zalroren.esb.stat.FlowConstructStatistics;

/**
 * A runnable flow definition that creates per-message contexts and tracks their lifecycle.
 */
public interface FlowConstruct extends Flow, Temperature {
	
	public static enum FlowConstructState {
		INITIALIZE, START, FINISH, LOCK;
	}
	
	public String getID();
	
	public String getFlowName();
	
	// Set how are the messages got
	public void setListener(Listener listener);

	public Listener getListener();

	public InboundEndPoint getInboundEndPoint();
	
	public void setInboundEndPoint(InboundEndPoint inboundEndPoint);
	
	// After the messages are processed, return them to the client
	public OutboundEndPoint getOutboundEndPoint();
	
	public void setOutboundEndPoint(
			OutboundEndPoint outboundEndPoint);
	
	/**
	 * Null when the construct is locked.
	 */
	public FlowContext getFlowInstance();
	
	public void executeFlow();
	
	public void stopFlow();
	
	public FlowConstructState getFlowState();
	
	public FlowConstructStatistics getStatistics();
	
	public void setExecutor(FlowExecutor executor);
	
	public FlowExecutor getExecutor();
	
	public void finishFlowContextExecution(FlowContext flowContext);
	
	/**
	 * Flag the flow as LOCK state and report whether no flow context is still running.
	 */
	public boolean slowDestroy();
	
	public void setHotListener(Listener listener);
	
	public Listener getHotListener();

}
