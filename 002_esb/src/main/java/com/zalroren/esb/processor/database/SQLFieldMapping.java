/*
 * Holds one column-to-XPath mapping of an SQL statement: the column name, type, parameter index,
 * and the XPath both as text and compiled with the statement's namespace prefixes.
 */
package com.zalroren.esb.processor.database;

import com.zalroren.esb.darnassian.flagstone.ExprNamespaces;
import com.zalroren.esb.processor.common.ExprNamespace;

import org.apache.axiom.om.xpath.AXIOMXPath;
import org.jaxen.JaxenException;
import org.jaxen.XPath;

public class SQLFieldMapping {
    private String _columnName;
    private String _type;
    private String _xpath;

    private int _index;
    private AXIOMXPath _path;

    public String getColumnName() {
        return _columnName;
    }

    public void setColumnName(String columnName) {
        this._columnName = columnName;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getXpath() {
        return _xpath;
    }

    public void setXpath(String xpath, ExprNamespaces namespaces) {
        this._xpath = xpath;
	    try {
	        // The compiled path gets every prefix from the namespaces passed in. If compilation
	        // throws, the stack trace is printed and the previously compiled path, or null, stays
	        // in place while the text is already updated.
	        _path = new AXIOMXPath(xpath);
	        for (ExprNamespace namespace : namespaces.inscription()) {
	            _path.addNamespace(namespace.getPrefix(), namespace.getURL());
	        }
	    } catch (JaxenException e) {
	        e.printStackTrace();
	    }
    }

    public XPath getPath() {
        return _path;
    }

    public int getIndex() {
        return _index;
    }

    public void setIndex(int index) {
        this._index = index;
    }
}
