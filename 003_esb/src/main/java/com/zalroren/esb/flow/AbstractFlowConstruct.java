/*
 * Holds a deployable flow's endpoints, listener, executor and running contexts, and drives its
 * lifecycle state. executeFlow invokes the inbound endpoint, then starts the listener and sets
 * START only if that succeeds. stopFlow stops the listener, releases the endpoint, asks the
 * executor to stop every running context and sets FINISH. The temperature decides which steps
 * touch the listener: HOT skips starting it and COLD skips stopping it. slowDestroy locks the flow
 * and reports whether it has drained, while contexts leave _flows through
 * finishFlowContextExecution.
 */
package com.zalroren.esb.flow;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.common.Destroyable;
import com.zalroren.esb.common.InboundEndPoint;
import com.zalroren.esb.common.OutboundEndPoint;
import com.zalroren.esb.engine.hotdeploy.Temperature;
import com.zalroren.esb.exceptions.runtime.ResFlowStartException;
import com.zalroren.esb.executor.FlowExecutor;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.protocol.listener.Listener;
import com.zalroren.esb.stat.FlowConstructStatistics;

import java.io.Serializable;
import java.util.Vector;

public abstract class AbstractFlowConstruct extends AbstractFlow implements FlowConstruct,
		Serializable, Destroyable {

	private static final long serialVersionUID = -4515491794099683056L;
	
	protected String _ID;
	protected String _flowName;
	/**
	 * Null until one of the lifecycle methods here sets it to START, FINISH or LOCK.
	 */
	protected FlowConstructState _flowState;
	protected InboundEndPoint _inboundEndPoint;
	protected Listener _listener;
	protected OutboundEndPoint _outboundEndPoint;
	protected FlowConstructStatistics _flowConstructStatistics = new FlowConstructStatistics();
	protected FlowExecutor _executor;
	
	// Running flow contexts, needed to stop or destroy the flow
	protected Vector<FlowContext> _flows = new Vector<FlowContext>();

	/**
	 * Defaults to NORMAL, so the listener is both started and stopped.
	 */
	protected Temperature.FreshTemperature _temperature = Temperature.FreshTemperature.NORMAL;
	protected Listener _hotListener;
	
	@Override
	public String getID() {
		return _ID;
	}
	
	public FlowConstructState getFlowState() {
		return _flowState;
	}

	@Override
	public void setListener(Listener listener) {
		_listener = listener;
	}

	@Override
	public Listener getListener() {
		return _listener;
	}

	@Override
	public InboundEndPoint getInboundEndPoint() {
		return _inboundEndPoint;
	}

	@Override
	public OutboundEndPoint getOutboundEndPoint() {
		return _outboundEndPoint;
	}

	@Override
	public void setInboundEndPoint(InboundEndPoint inboundEndPoint) {
		// Passing null fails here with a NullPointerException before anything is stored.
		inboundEndPoint.setFlowConstruct(this);
		_inboundEndPoint = inboundEndPoint;
	}

	public void setOutboundEndPoint(OutboundEndPoint outboundEndPoint) {
		_outboundEndPoint = outboundEndPoint;
	}

	public void setFlowName(String flowName) {
		_flowName = flowName;
	}

	@Override
	public String getFlowName() {
		return _flowName;
	}

	@Override
	public void executeFlow() {
		_inboundEndPoint.invoke();
		if(_temperature != Temperature.FreshTemperature.HOT){
			try {
				// On failure the endpoint invoked above is released and the state is left
				// unchanged, so the flow never reports START.
				_listener.startListener();
			} catch (ResFlowStartException e) {
				ESBUtils.logError("Listener starts failed. Stop executing flow " + this.getFlowName());
				ESBUtils.recordException(e);
				_inboundEndPoint.release();
				return;
			}
		}
		_flowState = FlowConstructState.START;
	}

	@Override
	public void stopFlow() {
		if(_temperature != Temperature.FreshTemperature.COLD){
			_listener.stopListener();
		}
		_inboundEndPoint.release();
		// A copy is iterated, since a context may finish and leave the vector meanwhile.
		for(FlowContext flowContext : _flows.toArray(new FlowContext[0])){
			_executor.stopFlow(flowContext);
		}
		_flowState = FlowConstructState.FINISH;
	}

	@Override
	public FlowConstructStatistics getStatistics() {
		return _flowConstructStatistics;
	}

	@Override
	public void setExecutor(FlowExecutor executor) {
		_executor = executor;
	}

	@Override
	public FlowExecutor getExecutor() {
		return _executor;
	}

	@Override
	public void finishFlowContextExecution(FlowContext flowContext) {
		// Called when a context finishes. Until then the context counts toward
		// getFlowContextNumber and keeps slowDestroy from returning true.
		_flows.remove(flowContext);
	}

	@Override
	public boolean slowDestroy() {
		// Locking first makes DefaultFlowConstruct.getFlowInstance refuse new contexts while
		// running ones drain. Calling again later re-checks the count until it returns true.
		_flowState = FlowConstructState.LOCK;
		_listener.lockListener();
		
		if(0 == _flows.size()){
			return true;
		}
		return false;
	}
	
	public int getFlowContextNumber(){
		return _flows.size();
	}

	@Override
	public FreshTemperature myTemperature() {
		return _temperature;
	}
	
	@Override
	public void setTemperature(FreshTemperature temperature) {
		_temperature = temperature;
	}

	@Override
	public void setHotListener(Listener listener) {
		_hotListener = listener;
	}

	@Override
	public Listener getHotListener() {
		return _hotListener;
	}
	
	@Override
	public void destroy() {
		// Only processors in the main chain are destroyed, and other named chains are not visited.
		// The main chain must be set, or this throws a NullPointerException.
		for(MessageProcessor processor : getFlowMainchain().getMessageProcessorChain()){
			if(processor instanceof Destroyable){
				((Destroyable)processor).destroy();
			}
		}
	}
}
