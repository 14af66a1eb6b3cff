/*
 * Runs one flow over one message context in three steps. beforeExecute starts statistics, and
 * executeFlow sends the message through the construct's main chain via this context's processor
 * executor. afterExecute settles the final state, hands the message to the outbound endpoint and
 * records statistics, both in the StatisticsManager entry for the flow name and in the construct's
 * own statistics. A ResFlowException or handler inside executeFlow becomes a state and an
 * exceptions text on the message context rather than being thrown.
 */
package com.zalroren.esb.flow;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.common.OutboundEndPoint;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.common.MessageProcessorChain;
import com.zalroren.esb.stat.StatisticsManager;
import com.zalroren.esb.util.enums.ExecuteState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class DefaultFlowContext extends AbstractFlowContext {

	private static final long serialVersionUID = -712785562552205091L;

	protected DefaultFlowContext(FlowConstruct flowConstruct) {
		_flowConstruct = flowConstruct;
		_ID = ESBUtils.generateID();
	}

	@Override
	public void setMessageContext(MessageContext messageContext) {
		_messageContext = messageContext;
	}

	@Override
	public MessageContext getMessageContext() {
		return _messageContext;
	}

	@Override
	public void beforeExecute() {
		getStatistics().startStatistics();
		getStatistics().setExecutionResult(ExecuteState.INITIALIZE);
	}

	@Override
	public void executeFlow() {
		MessageProcessorChain mainChain = _flowConstruct.getFlowMainchain();
		try {
			StatisticsManager.instance().statistics(getFlowConstruct().getFlowName()).startFlowExecution(getID());
			// The executor may return a different context, which replaces the stored one.
			_messageContext = this.getExecutor().executeProcessor(mainChain,
					_messageContext);
		} catch (ResFlowException e) {
			// The full stack trace text, not just the message, is stored on the message context.
			setFlowState(ExecuteState.EXCEPTION);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(byteArrayOutputStream);
			e.printStackTrace(printStream);
			String exceptionMessage = new String(
					byteArrayOutputStream.toByteArray());
			_messageContext.setExceptions(exceptionMessage);
			ESBUtils.recordException(e);
		} catch (ResFlowHandler handler) {
			// A handler supplies its own state, which afterExecute then keeps.
			setFlowState(handler.getExecuteState());
			_messageContext.setExceptions(handler.toString());
			ESBUtils.logWarn(handler.toString());
		}
	}

	@Override
	public void afterExecute() {
		ExecuteState state = this.getCurrentState();
		// No state set means the chain finished without a ResFlowException or a handler.
		if(state == null){
			state = ExecuteState.FINISH;
		}
		getStatistics().setExecutionResult(
				state);
		setFlowState(state);
		_messageContext.setProcessedState(this.getCurrentState());
		StatisticsManager.instance().statistics(getFlowConstruct().getFlowName()).finishFlowExecution(getID(), this.getCurrentState());
		OutboundEndPoint outboundEndPoint = _flowConstruct.getOutboundEndPoint();
		// Flows without an outbound endpoint skip the hand-off but still record the response
		// statistics below.
		if (null != outboundEndPoint) {
			outboundEndPoint.setMessageContext(_messageContext);
			if(_messageContext.getPayload().equals("")){
				ESBUtils.logInfo("The response of this flow is null.");
			}
		}
		StatisticsManager.instance().statistics(getFlowConstruct().getFlowName()).responseMessage(getID());
		getStatistics().stopStatistics();
		// The run's statistics are folded into the construct's statistics under this context's ID.
		_flowConstruct.getStatistics().doStatistics(_ID, getStatistics());
	}

}
