/*
 * Converts between message XML and SQL values for one statement. parseParameters evaluates each
 * mapping's XPath on the input message and arranges the matches into rows of bind values, one row
 * per match, ordered by mapping index. The buildXml overloads go the other way: they turn an
 * update count, a batch of counts or query rows into elements built from the mappings' XPaths.
 * They copy those elements under the shared root and rename the root after the XPaths' first step.
 * Namespace prefixes in those paths are resolved through the owning statement's namespaces, so
 * setBelongsTo must be called before building prefixed XML.
 */
package com.zalroren.esb.processor.database;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.zalroren.common.xml.XMLUtils;
import com.zalroren.esb.darnassian.flagstone.ExprNamespaces;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.DBProcessException;
import com.zalroren.esb.processor.common.ExprNamespace;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.jaxen.JaxenException;
import org.jaxen.XPath;
import org.xml.sax.SAXException;

public class SQLFieldMappings {
    private List<SQLFieldMapping> _mappings;
    /**
     * The owning statement; its own owner supplies the namespace prefixes used when building
     * output elements.
     */
    private SQLStatement _belongs;
    private final OMFactory _factory = OMAbstractFactory.getOMFactory();

    public SQLFieldMappings() {
        this._mappings = Lists.newArrayList();
    }

    public int size() {
        return _mappings.size();
    }

    public void setBelongsTo(SQLStatement belongsTo) {
        this._belongs = belongsTo;
    }

    public SQLStatement getBelongsTo() {
        return _belongs;
    }

    public void addMapping(SQLFieldMapping mapping) {
        _mappings.add(mapping);
    }

    public List<List<String>> parseParameters(String inputXML)
            throws ParserConfigurationException, SAXException, IOException, JaxenException, XMLStreamException {
        Table<Integer, Integer, String> table = HashBasedTable.create();
        OMElement xml = XMLUtils.translateOMElementForSure(inputXML);
        // Row count: set by the first mapping's match count and kept afterwards, since a later
        // mapping only reassigns it when its count is already equal.
        int column = -1;
        for (SQLFieldMapping mapping : _mappings) {
            int index = mapping.getIndex();
            XPath path = mapping.getPath();
            List<String> result = this.getParameterColumn(xml, path);

            if (column == -1 || column == result.size())
                column = result.size();

            for (int i = 0; i < result.size(); i++) {
                // Cells are keyed by the mapping's index and the match position, so with index 1
                // matching [a, b] and index 2 matching [x, y] the rows become [a, x] and [b, y].
                table.put(index, i, result.get(i));
            }
        }

        List<List<String>> parameterValues = Lists.newArrayList();
        for (int i = 0; i < column; i++) {
            List<String> inputValues = Lists.newArrayList();
            // parameter index from 1--N
            for (int j = 1; j <= _mappings.size(); j++) {
                // Indexes are read as 1 to the number of mappings; a missing cell, from an index
                // outside that range or from a mapping with fewer matches, goes in as null.
                inputValues.add(table.get(j, i));
            }
            parameterValues.add(inputValues);
        }

        return parameterValues;
    }

    public List<String> getParameterColumn(OMElement element, XPath xPath)
            throws JaxenException, ParserConfigurationException, SAXException, IOException {
        List<String> parameters = Lists.newArrayList();
        List list = xPath.selectNodes(element);
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            String value = XMLUtils.getOMXPathValue(iterator.next());
            // Empty or null node values become an empty string, so each matched node keeps its
            // position in the column.
            if (Strings.isNullOrEmpty(value))
                parameters.add("");
            else
                parameters.add(value);
        }

        return parameters;
    }

    public void buildXml(OMElement root, int executeResult) throws ResFlowException {
        String labelName = null;
        OMElement currentRoot = _factory.createOMElement("currentRoot", null);
        for (SQLFieldMapping mapping : _mappings) {
            String xpath = mapping.getXpath();
            // Every mapping writes the same update count under its own XPath; the last mapping's
            // first step names the root.
            Object object = executeResult;
            if (object == null)
                continue;
            labelName = buildElementByXpath(currentRoot, xpath, object.toString());

        }
        Iterator<OMElement> iterator = currentRoot.getChildElements();
        while (iterator.hasNext()) {
            OMElement child = iterator.next();
            root.addChild(child.cloneOMElement());
        }

        if (labelName != null)
            modifyRootElement(root, labelName);
    }

    public void buildXml(OMElement root, int[] executeResult) throws ResFlowException {
        Set<String> rootLabel = Sets.newHashSet();
        String rootlabelName;

        for (int i = 0; i < executeResult.length; i++) {
            OMElement currentRoot = _factory.createOMElement("currentRoot", null);
            // Each count in the batch is written under the first mapping's XPath, in a fresh
            // scratch element per entry, so the root receives one copy per statement in the batch.
            String xpath = _mappings.get(0).getXpath();
            Object object = executeResult[i];
            if (object == null)
                continue;
            rootLabel.add(buildElementByXpath(currentRoot, xpath, object.toString()));

            Iterator<OMElement> iterator = currentRoot.getChildElements();
            while (iterator.hasNext()) {
                OMElement child = iterator.next();
                root.addChild(child.cloneOMElement());
            }
        }

        // All built paths must share one first step, which becomes the root's name; with no
        // entries the root is left as it was.
        if (rootLabel.size() == 1) {
            rootlabelName = rootLabel.toArray(new String[0])[0];
            modifyRootElement(root, rootlabelName);
        } else if (rootLabel.size() > 0)
            throw new DBProcessException("All output xpath should have the same root.");
    }

    public void buildXml(OMElement root, List<Map<String, Object>> executeResult) throws ResFlowException {
        Set<String> rootLabel = Sets.newHashSet();
        String rootlabelName;

        // Each result row is built in its own scratch element, so repeated XPaths produce one
        // element tree per row; columns without a matching mapping or with a null value add
        // nothing.
        for (Map<String, Object> resultMap : executeResult) {
            OMElement currentRoot = _factory.createOMElement("currentRoot", null);

            for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                String resultColumnName = entry.getKey();
                // The first mapping whose column name is the result column, or ends with it after a
                // qualifier such as "t.", is matched.
                SQLFieldMapping mapping = fuzzyMatch(resultColumnName);
                if (mapping != null) {
                    String xpath = mapping.getXpath();
                    Object object = resultMap.get(resultColumnName);
                    if (object == null)
                        continue;

                    rootLabel.add(buildElementByXpath(currentRoot, xpath, object.toString()));
                }
            }

            Iterator<OMElement> iterator = currentRoot.getChildElements();
            while (iterator.hasNext()) {
                OMElement child = iterator.next();
                root.addChild(child.cloneOMElement());
            }
        }
        if (rootLabel.size() == 1) {
            rootlabelName = rootLabel.toArray(new String[0])[0];
            modifyRootElement(root, rootlabelName);
        } else if (rootLabel.size() > 0)
            throw new DBProcessException("All output xpath should have the same root.");
    }

    private void modifyRootElement(OMElement root, String rootLabelName) {
        // A prefixed label such as ns:resp has its prefix looked up in the owning statement's
        // namespaces and declared on the root before the root is renamed to the full label.
        int index = rootLabelName.indexOf(":");
        if (index != -1) {
            String prefix = rootLabelName.substring(0, index);
            ExprNamespaces namespaces = _belongs.getBelongsTo().getNamespaces();
            ExprNamespace namespace = namespaces.getNamespaceURL(prefix);

            OMNamespace omNamespace = _factory.createOMNamespace(namespace.getURL(), prefix);
            root.declareNamespace(omNamespace);
        }

        root.setLocalName(rootLabelName);
    }

    private SQLFieldMapping fuzzyMatch(String columnName) {
        for (SQLFieldMapping mapping : _mappings) {
            if (mapping.getColumnName().equals(columnName) || mapping.getColumnName().endsWith("." + columnName))
                return mapping;
        }
        return null;
    }

    private String buildElementByXpath(OMElement root, String xpath, String value) {
        // Empty segments are dropped, so "/resp/row/name" gives [resp, row, name]: row and name
        // are found or created under the scratch root, name gets the value, and resp is returned
        // as the root label.
        List<String> paths = Splitter.on('/').trimResults().omitEmptyStrings().splitToList(xpath);
        if (paths.size() == 0)
            return null;

        OMElement currentElement = root;
        List<ExprNamespace> namespaceList = Lists.newArrayList();
        // The first step is skipped because it names the shared root rather than a child of the
        // scratch element.
        for (int i = 1; i < paths.size(); i++) {
            OMElement childElement = fetchElement(namespaceList, currentElement, paths.get(i));
            currentElement = childElement;
        }
        currentElement.setText(value);

        return paths.get(0);
    }

    private OMElement fetchElement(List<ExprNamespace> namespaceList, OMElement currentElement, String label) {
        // An existing child with the same label is reused, so two mappings sharing a parent path
        // write into one parent element.
        OMElement child = XMLUtils.getChild(currentElement, label);
        if (child == null) {
            int index = label.indexOf(":");
            // Only a label with a prefix gets a namespace, resolved from the owning statement's
            // namespaces by that prefix.
            if (index != -1) {
                String prefix = label.substring(0, index);
                ExprNamespaces namespaces = _belongs.getBelongsTo().getNamespaces();
                ExprNamespace namespace = namespaces.getNamespaceURL(prefix);
                OMNamespace omNamespace = _factory.createOMNamespace(namespace.getURL(), prefix);

                if (!namespaceList.contains(namespace)) {
                    child = _factory.createOMElement(label.substring(index + 1), omNamespace);
                    namespaceList.add(namespaces.getNamespaceURL(prefix));
                } else {
                    child = _factory.createOMElement(label, null);
                    child.declareNamespace(omNamespace);
                }
            } else {
                child = _factory.createOMElement(label, null);
            }
            currentElement.addChild(child);
        }
        return child;
    }
}
