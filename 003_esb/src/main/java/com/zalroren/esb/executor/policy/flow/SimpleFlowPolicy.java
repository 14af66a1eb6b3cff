/*
 * Runs a flow on a single worker thread with a time limit taken from the flow's construct, then
 * runs the after-execute step on the calling thread. The worker calls beforeExecute and then
 * execute; these hooks are protected so subclasses can replace them, as the transactional policy
 * does with afterExecute. Failures and timeouts are not rethrown but recorded as the flow's state.
 */
package com.zalroren.esb.executor.policy.flow;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.executor.policy.message.ProcessorPolicy;
import com.zalroren.esb.executor.policy.message.SimpleProcessorPolicy;
import com.zalroren.esb.flow.FlowContext;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.util.enums.ExecuteState;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SimpleFlowPolicy implements FlowPolicy {

	/**
	 * One processor policy per flow policy; every call to generateProcessorPolicy returns this
	 * same instance.
	 */
	private SimpleProcessorPolicy _processorPolicy = new SimpleProcessorPolicy();

	public ProcessorPolicy generateProcessorPolicy() {
		return this._processorPolicy;
	}

	public FlowContext executeFlow(FlowContext flowContext, MessageContext messageContext) {
		// Attached before submission; the transactional afterExecute later reads it back from the
		// flow context.
		flowContext.setMessageContext(messageContext);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		FlowContext result = null;
		// Timeout is in seconds and converted to milliseconds below, e.g. 5 becomes 5000 ms.
		long timeout = flowContext.getFlowConstruct().getTimeout();
		Future<FlowContext> future = executor.submit(new FlowContextControlExecutor(flowContext));
		try {
			// On any failure result stays null, so callers get null and must read the outcome from
			// the flow context's state.
			result = future.get(timeout * 1000L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			future.cancel(true);
			flowContext.setFlowState(ExecuteState.EXCEPTION);

		} catch (ExecutionException e) {
			future.cancel(true);
			flowContext.setFlowState(ExecuteState.EXCEPTION);

		} catch (TimeoutException e) {
			// A timeout also records a message on the message context that names the limit in
			// seconds.
			ESBUtils.logWarn("Flow executed timeout.");
			future.cancel(true);
			flowContext.setFlowState(ExecuteState.TIMEOUT);
			messageContext.setExceptions("Flow executed time out. Flow's timeout limit is " + timeout + "s.");
		} finally {
			// The worker is interrupted and the pool closed before the after-execute hook, which
			// runs here even when the flow failed or timed out.
			executor.shutdownNow();
			afterExecute(flowContext);
			ESBUtils.logDetail("Flow executed finished.");
		}
		return result;
	}

	protected FlowContext beforeExecute(FlowContext flowContext) {
		flowContext.beforeExecute();
		return flowContext;
	}

	protected FlowContext execute(FlowContext flowContext) {
		flowContext.executeFlow();
		return flowContext;
	}

	protected FlowContext afterExecute(FlowContext flowContext) {
		flowContext.afterExecute();
		flowContext.getFlowConstruct().finishFlowContextExecution(flowContext);
		return flowContext;
	}

	/**
	 * Worker task: beforeExecute then execute run in this order on the pool thread, and the
	 * returned context becomes the future's value.
	 */
	private class FlowContextControlExecutor implements Callable<FlowContext> {
		FlowContext _flowContext;

		public FlowContextControlExecutor(FlowContext flowContext) {
			_flowContext = flowContext;
		}

		public FlowContext call() throws Exception {

			this._flowContext = SimpleFlowPolicy.this.beforeExecute(this._flowContext);
			this._flowContext = SimpleFlowPolicy.this.execute(this._flowContext);
			return this._flowContext;
		}
	}
}
