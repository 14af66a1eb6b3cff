package com.zalroren.esb.protocol.common;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.engine.hotdeploy.HeatRule;
import com.zalroren.esb.engine.hotdeploy.Temperature;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.protocol.DefaultMessageQueue;
import com.zalroren.esb.protocol.Dispatcher;
import com.zalroren.esb.protocol.MessageQueue;
import com.zalroren.esb.protocol.MessageReceiver;
import com.zalroren.esb.protocol.Protocol;
import com.zalroren.esb.util.enums.ProcessPattern;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * <b>dispatcher processor message</b>.
 * 
 * <br>
 * Dispatches each <code>MessageContext</code> to the matching receiver of its protocol.
 * 
 */
public class AwesomeDispatcher extends Thread implements Dispatcher
{
	// the single default dispatcher
	private static AwesomeDispatcher _dispatcher = new AwesomeDispatcher();
	// manage all endpoints
	private ConcurrentHashMap<Protocol, Vector<MessageReceiver>> _receiverCollection;
	// dispather listening flag,default value unwork.
	private volatile boolean _isListening = false;
	// default implement!!!!!!
	private MessageQueue _messageQueue = new DefaultMessageQueue();
	// default process pattern is sync
	private ProcessPattern _processPattern = ProcessPattern.SYNCHRONIZATION;

	// use to heat(hotdeploy) message
	private Map<Protocol, Vector<HeatRule>> _messageRules = new HashMap<Protocol, Vector<HeatRule>>();

	/**
	 * private constructor<br>
	 * 
	 * creates the receiver and rule lists for every known protocol and starts listening.
	 * 
	 */
	private AwesomeDispatcher()
	{
		// Sized to the protocol count, since exactly one receiver list is stored per known
		// protocol.
		_receiverCollection = new ConcurrentHashMap<Protocol, Vector<MessageReceiver>>(
		        Environment.protocols().protocolCount());

		// Only protocols known at construction get lists; registering a receiver or rule for any
		// other protocol later gets null and throws NullPointerException.
		for (Protocol protocol : Environment.protocols().values())
		{
			Vector<MessageReceiver> vector = new Vector<MessageReceiver>();
			_receiverCollection.put(protocol, vector);

			Vector<HeatRule> rulesVector = new Vector<HeatRule>();
			_messageRules.put(protocol, rulesVector);
		}

		// Runs while the pattern still has its SYNCHRONIZATION default, so no thread starts here;
		// setProcessPattern starts it for ASYNCHRONIZATION.
		startListening();
	}

	/**
	 * return default dispatcher
	 * 
	 * @return _dispatcher;
	 */
	public static AwesomeDispatcher getDispatcher()
	{
		return _dispatcher;
	}

	@Override
	public void registerMessageReceiver(MessageReceiver messageReceiver)
	{
		Vector<MessageReceiver> messageReceiverList = _receiverCollection.get(messageReceiver
		        .getProtocol());
		messageReceiverList.add(messageReceiver);
	}

	@Override
	public void unregisterMessageReceiver(MessageReceiver messageReceiver)
	{
		Vector<MessageReceiver> messageReceiverList = _receiverCollection.get(messageReceiver
		        .getProtocol());
		// Vector.remove returns false when the receiver is absent, so this check only skips a
		// second scan.
		if (messageReceiverList.contains(messageReceiver))
		{
			messageReceiverList.remove(messageReceiver);
		}

	}

	@Override
	public boolean isListening()
	{
		return _isListening;
	}

	@Override
	public boolean startListening()
	{
		// Repeat calls return early. This thread starts once; after a stop has ended its loop, the
		// loop runs again on a new thread.
		if (_isListening)
		{
			return _isListening;
		}

		_isListening = true;

		// The queue loop in run exists only in async mode; in sync mode, messages go straight to
		// lookupMessageReceiver on the caller's thread.
		if (_processPattern.equals(ProcessPattern.ASYNCHRONIZATION))
		{
			if (getState() == State.NEW)
			{
				this.start();
			}
			else if (getState() == State.TERMINATED)
			{
				new Thread(this).start();
			}
		}

		return _isListening;
	}

	@Override
	public boolean stopListening()
	{
		// the async loop in run() ends once this flag is false
		_isListening = false;
		return _isListening;
	}

	@Override
	public void dispatchMessage(MessageContext messageContext)
	{
		// The pattern is read on every call; in ASYNCHRONIZATION the thread started by
		// setProcessPattern drains the queue.
		if (ProcessPattern.SYNCHRONIZATION == _processPattern)
		{

			lookupMessageReceiver(messageContext);
		} else
		{
			// it will be ProcessPattern.ASYNCHRONIZATION, stack them to queue waitting.
			_messageQueue.enqueue(messageContext);
		}

	}

	@Override
	public void setProcessPattern(ProcessPattern pattern)
	{
		_processPattern = pattern;
		// the queue loop in run() is needed once the pattern is ASYNCHRONIZATION
		if (_isListening && ProcessPattern.ASYNCHRONIZATION == pattern && getState() == State.NEW)
		{
			this.start();
		}
	}

	/**
	 * add a heat rule for the protocol
	 * 
	 * @param protocol
	 * @param rules
	 */
	public void registryMessageRules(Protocol protocol, HeatRule rules)
	{
		Vector<HeatRule> rulelist = _messageRules.get(protocol);
		rulelist.add(rules);
	}

	/**
	 * remove a heat rule of the protocol
	 * 
	 * @param protocol
	 * @param rules
	 */
	public void unregistryMessageRules(Protocol protocol, HeatRule rules)
	{
		Vector<HeatRule> rulelist = _messageRules.get(protocol);
		rulelist.remove(rules);
	}

	/**
	 * applies the heat rules of the message's protocol to a message that is not at normal
	 * temperature, stopping at the first rule that applies.
	 * 
	 * @param messageContext
	 * @return
	 */
	private MessageContext preDispatch(MessageContext messageContext)
	{
		// NORMAL messages skip the rules entirely.
		if (messageContext.myTemperature() != Temperature.FreshTemperature.NORMAL)
		{

			Protocol protocol = messageContext.getMessageProtocol().getProtocol();
			Vector<HeatRule> rules = _messageRules.get(protocol);

			for (HeatRule rule : rules)
			{
				boolean isRuled = rule.ruleMessageContext(messageContext);
				if (isRuled)
				{
					// Only the first rule that reports success applies; the rest are not tried.
					break;
				}
			}
		}

		return messageContext;
	}

	/**
	 * finds the first non-cold receiver whose values for all {@link Protocol#getProtocolKeys()}
	 * match the message's properties and starts its flow.
	 * 
	 * @param originalMessage
	 * @return
	 */
	public MessageReceiver lookupMessageReceiver(MessageContext originalMessage)
	{

		// Rules run first, so they can change the message before receivers are matched against it.
		originalMessage = preDispatch(originalMessage);

		boolean isMatch;

		Protocol protocol = originalMessage.getMessageProtocol().getProtocol();

		Vector<MessageReceiver> messageReceiverList = _receiverCollection.get(protocol);

		for (MessageReceiver receiver : messageReceiverList)
		{
			isMatch = true;

			String[] protocolKeys = receiver.getProtocol().getProtocolKeys();
			for (String keyword : protocolKeys)
			{
				// A receiver with no value for a key throws NullPointerException here instead of
				// counting as a mismatch.
				if (!receiver.getKeyProperty(keyword).equals(originalMessage.getProperty(keyword)))
				{
					isMatch = false;
					break;
				}
			}

			if (isMatch)
			{
				// A matching COLD receiver is skipped so a later matching receiver can take the
				// message; the first matching non-cold receiver in registration order wins.
				if (receiver.myTemperature() == Temperature.FreshTemperature.COLD)
				{
					ESBUtils.logInfo("Find a cold message receiver.");
					continue;// goto next receiver Finding
				} else
				{
					receiver.startFlowExecution(originalMessage);
					return receiver;
				}
			}
		}

		// Builds the message's key values for the log, e.g. keys {host, port} give "h1 80 ".
		StringBuffer keyString = new StringBuffer();
		for (String keyword : protocol.getProtocolKeys())
		{
			keyString.append(originalMessage.getProperty(keyword));
			keyString.append(" ");
		}

		ESBUtils.logError("Can't find MessageReceiver with protocol " + protocol + " and key:"
		        + keyString);

		// With no match, null is returned and the message is dropped.
		return null;
	}

	/**
	 * default loop message listener,if async.
	 */
	public void run()
	{

		// The loop ends once stopListening clears the flag; a single check can lag by up to one
		// 1000 ms sleep.
		while (isListening())
		{
			try
			{
				MessageContext message = _messageQueue.dequeue();
				if (null != message)
				{
					lookupMessageReceiver(message);
				} else
				{
					// Waits one second when the queue is empty, so a queued message can wait up to
					// about a second before it is dispatched.
					sleep(1000);
				}
			} catch (InterruptedException e)
			{

			}
		}
	}

}
