/*
 * Evaluates an XPath expression against the message payload, which is parsed as XML from its
 * string form. complete must run before perform or verify, because it compiles the expression into
 * _xpath and registers namespaces; until then _xpath is null. Failures while compiling, parsing or
 * selecting are recorded and become a null result or false.
 */
package com.zalroren.esb.darnassian.elvish;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.common.xml.XMLUtils;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.common.ExprNamespace;

import java.util.List;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.xpath.AXIOMXPath;
import org.jaxen.JaxenException;

/**
 * XPath
 */
public class XPathElvish implements Elvish {

	private String _expression;
	private AXIOMXPath _xpath;
	
	public XPathElvish(String expr) {
		_expression = expr;
	}

	public ElvishLanguage type() {
		return ElvishLanguage.xpath;
	}


	public String speak() {
		return _expression;
	}

	public Object perform(MessageContext messageContext) {
		Object ppayload = messageContext.getPayload();
		String pstr = ppayload.toString();
		try {
			OMElement adoc = XMLUtils.translateOMElementForSure(pstr);
			List selectNodes = _xpath.selectNodes(adoc);
			StringBuilder sbuffer = new StringBuilder();
			// A single match contributes its value. Several matches have their values joined with
			// no separator, in the order selectNodes returns them. No match yields an empty string
			// rather than null.
			if (selectNodes.size() == 1) {
				Object nextItem = selectNodes.get(0);
				sbuffer.append(XMLUtils.getOMXPathValue(nextItem));
			} else {
				for (Object nodeItem : selectNodes) {
					sbuffer.append(XMLUtils.getOMXPathValue(nodeItem));
				}
			}
			return sbuffer.toString();
		} catch (Exception e) {
			ESBUtils.recordException(e);
		}
		return null;
	}

	public boolean verify(MessageContext compositeMessage) {
		Object ppayload = compositeMessage.getPayload();
		String pstr = ppayload.toString();
		try {
			OMElement adoc = XMLUtils.translateOMElementForSure(pstr);
			// Uses the XPath boolean value of the result, so a node-set counts as true only when
			// it is non-empty.
			return _xpath.booleanValueOf(adoc);
		} catch (Exception e) {
			ESBUtils.recordException(e);
		}
		return false;
	}

	/**
	 * @param inscription, can be a namespace list.
	 */
	public void complete(Object inscription) {
		try {
			// The expression is compiled afresh on each call, so a later complete discards
			// namespaces added by an earlier one.
			_xpath = new AXIOMXPath(_expression);
			// Non-list inscriptions and list items that are not ExprNamespace are skipped, and the
			// expression stays compiled without those namespaces.
			if (inscription instanceof List<?>) {
				List<?> _namespaces = (List<?>)inscription;
				for (Object ns : _namespaces) {
					if (ns instanceof ExprNamespace) {
						ExprNamespace _ns = (ExprNamespace) ns;
						_xpath.addNamespace(_ns.getPrefix(), _ns.getURL());
					}
				}
			}
		} catch (JaxenException e) {
			ESBUtils.recordException(e);
		}
	}
	
	@Override
	public String toString() {
		return type() + ":" + _expression;
	}

}
