package com.zalroren.esb.processor;

import com.zalroren.esb.darnassian.flagstone.ExprNamespaces;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.message.MessageContext;

/**
 * 消息处理器: the base of every processor of a flow. A processor is known by its id in the flow,
 * may carry a name, and keeps the namespaces its expressions use.
 */
public abstract class MessageProcessor {

	protected String _name;

	protected String _id;

	/**
	 * Each processor starts with an empty set of its own. getNamespaces hands out this same
	 * object, so changes made through it reach the processor.
	 */
	protected ExprNamespaces _namespaces = new ExprNamespaces();

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		// Flow elements name the next processor by this id in their target attribute.
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public void addNamespace(String prefix, String url) {
		_namespaces.addNamespace(prefix, url);
	}

	public ExprNamespaces getNamespaces() {
		return _namespaces;
	}

	/**
	 * Processes the message and returns the message the flow goes on with.
	 */
	public abstract MessageContext process(MessageContext messageContext) throws ResFlowException, ResFlowHandler;
}
