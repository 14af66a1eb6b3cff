/*
 * Binds one protocol's key values to a flow and runs that flow for each message the shared
 * dispatcher matches to this receiver. The constructor stores the key values and takes the
 * singleton dispatcher; invoke registers the receiver there and release removes it. The dispatcher
 * compares getKeyProperty values with the message's properties and skips COLD receivers before
 * calling startFlowExecution. startFlowExecution reads the flow construct, so setFlowConstruct has
 * to run before invoke lets messages reach this receiver.
 */
package com.zalroren.esb.protocol.common;

import com.zalroren.esb.engine.hotdeploy.Temperature;
import com.zalroren.esb.flow.FlowConstruct;
import com.zalroren.esb.flow.FlowContext;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.protocol.Dispatcher;
import com.zalroren.esb.protocol.MessageReceiver;
import com.zalroren.esb.protocol.Protocol;
import com.zalroren.esb.stat.StatisticsManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * basic endpoint, registered at the {@link AwesomeDispatcher} which dispatches matching
 * messages to it.
 * 
 */

public class AwesomeMessageReceiver implements MessageReceiver
{

	private Protocol _protocol;
	// task manager., the receiver will startFlowExecution(Message) while flowConstruct upon
	private FlowConstruct _flowConstruct;
	private Dispatcher _dispatcher;
	// normal fresh temperature.
	private Temperature.FreshTemperature _temperature = Temperature.FreshTemperature.NORMAL;
	// custom endpoint's property[keyName->keyValue] pair upon protocol{key->value}
	private Map<String, Object> _keyProperties = new HashMap<String, Object>();

	public AwesomeMessageReceiver(Protocol protocol, Object... args)
	{
		this._protocol = protocol;

		String[] protocolKeys = _protocol.getProtocolKeys();
		for (int index = 0; index < protocolKeys.length; index++)
		{
			// Arguments pair with protocol keys by position: keys {topic, id} with args ("a", 7)
			// give topic->"a" and id->7. Extra args are ignored, and fewer args than keys throws
			// ArrayIndexOutOfBoundsException.
			this._keyProperties.put(protocolKeys[index], args[index]);
		}

		this._dispatcher = AwesomeDispatcher.getDispatcher();
	}

	@Override
	public void invoke()
	{
		// Until this runs, the dispatcher's lookup never sees this receiver.
		_dispatcher.registerMessageReceiver(this);
	}

	@Override
	public void release()
	{
		// just stop receiving
		_dispatcher.unregisterMessageReceiver(this);
	}

	@Override
	public void startFlowExecution(MessageContext originalMessage)
	{
		FlowContext flowContext = null;

		flowContext = _flowConstruct.getFlowInstance();

		if (null == flowContext)
		{
			// With no flow instance available, the message is dropped with no statistics and no
			// execution.
			return;
		}

		// Counts the arrival under the flow's name, keyed by the new instance's ID, before
		// execution starts.
		StatisticsManager.instance().statistics(_flowConstruct.getFlowName())
		        .receiveMessage(flowContext.getID());

		// Attaches the instance to the message, then hands both to the construct's executor.
		originalMessage.setFlowContext(flowContext);

		_flowConstruct.getExecutor().executeFlow(flowContext, originalMessage);

	}

	@Override
	public void setFlowConstruct(FlowConstruct flowConstruct)
	{
		this._flowConstruct = flowConstruct;
	}

	@Override
	public Temperature.FreshTemperature myTemperature()
	{
		return this._temperature;
	}

	@Override
	public void setTemperature(Temperature.FreshTemperature temperature)
	{
		this._temperature = temperature;

	}

	@Override
	public Object getKeyProperty(String key)
	{
		return this._keyProperties.get(key);
	}

	@Override
	public Protocol getProtocol()
	{
		return this._protocol;
	}

	@Override
	public String toString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("[MessageReceiver ");
		stringBuffer.append(this._protocol);
		stringBuffer.append("(");
		for (@SuppressWarnings(value = "rawtypes")
		Iterator iter = _keyProperties.entrySet().iterator(); iter.hasNext();)
		{
			@SuppressWarnings(value = "rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			Object field = entry.getKey();
			Object val = entry.getValue();
			stringBuffer.append(field);
			stringBuffer.append(":");
			stringBuffer.append(val.toString());
			stringBuffer.append(" ");
		}
		stringBuffer.append(")");
		stringBuffer.append("]");
		return stringBuffer.toString();
	}
}
