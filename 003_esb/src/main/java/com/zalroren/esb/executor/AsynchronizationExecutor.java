/*
 * Runs every registered processor chain in parallel, each on its own clone of the incoming
 * message, and gathers the resulting message contexts in registration order. Chains are registered
 * first; executeMessageProcessorChains then submits one callable per chain to a fresh cached pool,
 * waits on a latch that each callable counts down when it ends, and matches futures back to chains
 * by chain name. Before the method returns, all futures are cancelled and the pool is shut down,
 * whether it succeeds, times out or fails.
 */
package com.zalroren.esb.executor;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.runtime.AsynchronizationException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.common.MessageProcessorChain;
import com.zalroren.esb.util.enums.ExecuteState;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 并行执行多个处理器链并按注册顺序收集结果的执行器
 */
public class AsynchronizationExecutor {
	
	/**
	 * Chains in registration order; this order decides the order of the returned results.
	 */
	private Vector<MessageProcessorChain> asynExecutionChain;
	/**
	 * Returned directly to the caller; entries are appended to it and nothing here removes them.
	 */
	private Vector<MessageContext> executionResults;
	/**
	 * Replaced on each execute call with a latch sized to the number of registered chains.
	 */
	private CountDownLatch endSign;

	private AsynchronizationExecutor() {
		this.asynExecutionChain = new Vector<MessageProcessorChain>();
		this.executionResults = new Vector<MessageContext>();
	}

	/**
	 * 获取默认的执行器
	 * 
	 * @return 执行器
	 */
	public static AsynchronizationExecutor getDefaultExecutor() {
		// Each call builds a new, independent executor with its own empty chain and result lists.
		return new AsynchronizationExecutor();
	}

	/**
	 * 在执行器中注册需要执行的处理器链
	 * 
	 * @param chain
	 *            处理器链
	 */
	public void registryExecutionChain(MessageProcessorChain chain) {
		this.asynExecutionChain.add(chain);
	}

	/**
	 * 执行处理器链并将结果返回
	 * 
	 * @param messageContext
	 *            消息上下文
	 * @param timeout
	 *            超时时间（秒），-1表示无限等待
	 * @return 处理器链执行的返回信息，超时时返回null
	 * @throws ResFlowException ResFlow抛出的异常
	 */
	public Vector<MessageContext> executeMessageProcessorChains(MessageContext messageContext , long timeout) throws ResFlowException, ResFlowHandler
	{
		ExecutorService exec = Executors.newCachedThreadPool();
		// With no registered chains the count is zero, so either await returns at once and no
		// results are added.
		this.endSign = new CountDownLatch(this.asynExecutionChain.size());
		ArrayList<Future<MessageResult>> results = new ArrayList<Future<MessageResult>>();
		try {
			for (MessageProcessorChain messageProcessorChain : this.asynExecutionChain){
				// Each chain receives its own clone rather than the caller's context.
				MessageContext clonedMessage = messageContext.clone();
				results.add(exec.submit(new ProcessorChainThread(messageProcessorChain, clonedMessage, this.endSign)));
			}
			
			// A timeout of -1 waits without limit; any other value is in seconds, e.g. 30 waits up
			// to 30 seconds for all chains to count down.
			if( timeout != -1 ){
				boolean isTimeOut = endSign.await(timeout, TimeUnit.SECONDS);
				// await returns false when time ran out, so the flow is marked TIMEOUT and null is
				// returned instead of partial results; the finally block still cancels running
				// branches.
				if(!isTimeOut){
					messageContext.getFlowContext().setFlowState(ExecuteState.TIMEOUT);
					return null;
				}
			}else{
				endSign.await();
			}
			
			// Results are matched by chain name, so output follows registration order rather than
			// completion order; chains sharing a name all resolve to the first matching future.
			for (MessageProcessorChain messageProcessorChain : this.asynExecutionChain){
				String chainName = messageProcessorChain.getChainName();
				for (Future<MessageResult> future : results) {
					// A branch that threw surfaces here as an ExecutionException, which the
					// generic catch wraps in AsynchronizationException rather than rethrowing the
					// branch's own exception.
					if(future.get().messageChainName.equals(chainName)){
						this.executionResults.add(future.get().messageContext);
						break;
					}
				}
			}

		} catch (InterruptedException e){
			// Interruption of the calling thread while awaiting the latch or a future is turned
			// into an AsynchronizationException.
			throw new AsynchronizationException("All router branch's execution is interrupted.", e);
		} catch (Exception e) {
			// Flow exceptions and handler signals raised directly in this method pass through
			// unchanged; anything else is wrapped.
			if(e instanceof ResFlowException){
				throw (ResFlowException) e;
			}else if(e instanceof ResFlowHandler){
				throw (ResFlowHandler) e;
			}else{
				throw new AsynchronizationException("Unknown exception while executing router branch.", e);
			}
		} finally {
			// Cancelling with interruption and shutting down the pool stops branches still running
			// after a timeout or failure; after a normal run the futures are already done and
			// cancel has no effect.
			for (Future<MessageResult> future : results) {
				future.cancel(true);
			}
			exec.shutdownNow();
		}
		return this.executionResults;
	}

	/**
	 * Callable that runs one chain through the message's own processor executor and tags the
	 * outcome with the chain name.
	 */
	private class ProcessorChainThread implements Callable<MessageResult> {

		private MessageContext messageContext;
		private MessageProcessorChain processorChain;
		private CountDownLatch endSign;

		public ProcessorChainThread(MessageProcessorChain chain , MessageContext messageContext, CountDownLatch endSign) {
			this.processorChain = chain;
			this.messageContext = messageContext;
			this.endSign = endSign;
		}

		public MessageResult call() throws ResFlowException, ResFlowHandler {
			try {
				// The executor is taken from the cloned context, so each branch uses whatever
				// executor its copy carries.
				this.messageContext = this.messageContext.getMessageExecutor().executeProcessor(this.processorChain, this.messageContext);
			} catch (ResFlowException e) {
				throw e;
			} catch (ResFlowHandler e) {
				throw e;
			} finally {
				// Counting down in finally means a failing chain still releases the latch, so the
				// waiting caller is not held up by it.
				this.endSign.countDown();
			}
			return new MessageResult(this.processorChain.getChainName(), this.messageContext);
		}

	}

	/**
	 * Pairs a chain name with the context that chain produced so results can be matched back to
	 * registration order.
	 */
	private class MessageResult {
		
		public String messageChainName;
		
		public MessageContext messageContext;
		
		public MessageResult(String chainName, MessageContext messageContext) {
			this.messageChainName = chainName;
			this.messageContext = messageContext;
		}
	}

}
