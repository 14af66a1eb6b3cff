/*
 * Collects prefix and URL namespace pairs for XPath expressions. Darnassian.read passes this list
 * to an xpath Elvish as its inscription.
 */
package com.zalroren.esb.darnassian.flagstone;

import com.google.common.collect.Lists;
import com.zalroren.esb.darnassian.elvish.ElvishLanguage;
import com.zalroren.esb.processor.common.ExprNamespace;

import java.util.List;

/**
 * For xpathes and xquerys fabric namespaces
 */
public class ExprNamespaces implements ElvishFlagstone{

	/**
	 * Keeps insertion order and allows duplicate prefixes.
	 */
	private List<ExprNamespace> _namespaces = Lists.newLinkedList();
	
	public ElvishLanguage language() {
		return ElvishLanguage.xpath;
	}

	public List<ExprNamespace> inscription() {
		return _namespaces;
	}
	
	public void addNamespace(String prefixStr, String urlStr) {
		_namespaces.add(new ExprNamespace(prefixStr, urlStr));
	}
	
	
	/**
	 * Returns the first namespace added with this prefix, or null when none matches.
	 */
	public ExprNamespace getNamespaceURL(String prefixStr) {
		for (ExprNamespace ns : _namespaces) {
			if (ns.getPrefix().equals(prefixStr)) {
				return ns;
			}
		}
		return null;
	}

}
