package com.zalroren.esb.processor.transformer;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.zalroren.esb.common.WithNamespaces;
import com.zalroren.esb.darnassian.Darnassian;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.message.MessageContext;

import java.util.List;

/**
 * Set Property Transformer<br>
 * You can set a property before or after send a request, then share the
 * property in the flow to do something.
 * 
 * <PRE>
 * For example :<BR>
 * public void sendReceve(){<BR>
 * Request beforeOutboundflow = new MessageRequest(object);<BR>
 * 
 * String proeprty1= "val";<BR>
 * beforeOutboundflow.addProperty("property1","property1 "+proeprty1);<BR>
 * beforeOutboundflow.addProperty("property2","property2");<BR>
 * 
 * beforeOutboundflow.setFlowName("outboundFlowXXX");<BR>
 * 
 * Response response = Engine.getInstance().sendAndReceive(beforeOutboundflow);<BR>
 * }<BR>
 * 
 * <BR>
 * Add the SetPropertyTransformer in your flow.<BR>
 * <res:SetProperty name="property3" value="property3" />
 * <res:property name="property4" path="/xxx/ns1:xxx/yyy" />
 * 
 * </PRE>
 * 
 */
public class SetPropertyTransformer extends Transformer implements
		WithNamespaces {
	/**
	 * Names and values are parallel lists. The value at index i belongs to the name at index i, so
	 * entries are only ever added in pairs through addProperty.
	 */
	private List<String> _propertyNames = Lists.newLinkedList();
	private List<Darnassian> _propertyValues = Lists.newLinkedList();

	/**
	 * Each call appends one pair. A repeated name is kept twice and set twice by process, in the
	 * order it was added.
	 */
	public void addProperty(String name, String value) {

		_propertyNames.add(name);
		_propertyValues.add(new Darnassian(value));
	}

	public MessageContext process(MessageContext message)
			throws ResFlowException, ResFlowHandler {

		// Properties are set in the order they were added. Each value is computed from the message
		// as it stands at that point, so a later value can see a property set by an earlier one.
		for (int i = 0; i < _propertyNames.size(); i++) {
			message.setProperty(_propertyNames.get(i), _propertyValues.get(i)
					.perform(message));
		}

		return message;
	}

	@Override
	public Object transform(Object payload) throws ResFlowException {
		return null;
	}

	@Override
	public String toString() {
		return "[SetPropertyTransformer]";
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_id, _name);
	}

	/**
	 * Passes the namespaces to every value expression held at the time of the call. A value added
	 * after this call does not receive them.
	 */
	public void completeExpressions() {
		for (Darnassian expression : _propertyValues) {
			expression.read(_namespaces);
		}
	}

}
