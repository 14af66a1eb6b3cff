/*
 * Captures, when built, the protocol key properties of an old and a new inbound endpoint, both
 * cast to MessageReceiver. ruleMessageContext checks whether a message context carries every old
 * key with an equal value. Only then does it remove those keys, set the new endpoint's keys and
 * values, and return true. HotDeployWork registers such a rule with the dispatcher while an old
 * flow is being retired.
 */
package com.zalroren.esb.engine.hotdeploy;

import com.zalroren.esb.common.InboundEndPoint;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.protocol.MessageReceiver;
import com.zalroren.esb.protocol.Protocol;

public class HeatRule {
	private String[] _propertyNames;
	private Object[] _propertyValues;
	private String[] _targetPropertyName;
	private Object[] _targetPropertyValues;

	public HeatRule(InboundEndPoint oldInboundEndPoint,
			InboundEndPoint newInboundEndPoint) {
		// Both endpoints must also be MessageReceivers, or these casts throw ClassCastException.
		MessageReceiver oldmessageReceiver = (MessageReceiver) oldInboundEndPoint;
		Protocol oldProtocol = oldmessageReceiver.getProtocol();
		String[] oldProtocolKeys = oldProtocol.getProtocolKeys();
		_propertyNames = new String[oldProtocolKeys.length];
		_propertyValues = new Object[oldProtocolKeys.length];
		for (int j = 0; j < oldProtocolKeys.length; j++) {
			_propertyNames[j] = oldProtocolKeys[j];
			_propertyValues[j] = oldmessageReceiver
					.getKeyProperty(oldProtocolKeys[j]);
		}

		MessageReceiver newMessageReceiver = (MessageReceiver) newInboundEndPoint;
		Protocol newProtocol = newInboundEndPoint.getProtocol();
		String[] newProtocolKeys = newProtocol.getProtocolKeys();
		_targetPropertyName = new String[newProtocolKeys.length];
		_targetPropertyValues = new Object[newProtocolKeys.length];
		for (int j = 0; j < newProtocolKeys.length; j++) {
			_targetPropertyName[j] = newProtocolKeys[j];
			_targetPropertyValues[j] = newMessageReceiver
					.getKeyProperty(newProtocolKeys[j]);
		}
	}

	public boolean ruleMessageContext(MessageContext messageContext) {
		// A missing or unequal property leaves the context untouched and returns false. With no
		// old keys, every context matches.
		for (int i = 0; i < _propertyNames.length; i++) {
			Object messageProperty = messageContext
					.getProperty(_propertyNames[i]);
			if (null == messageProperty) {
				return false;
			}
			if (!messageProperty.equals(_propertyValues[i])) {
				return false;
			}
		}

		// Old keys are removed before new ones are set, so a key present in both ends up holding
		// the new value.
		for (int i = 0; i < _propertyNames.length; i++) {
			messageContext.removeProperty(_propertyNames[i]);
		}

		for (int i = 0; i < _targetPropertyName.length; i++) {
			messageContext.setProperty(_targetPropertyName[i],
					_targetPropertyValues[i]);
		}
		return true;
	}
}
