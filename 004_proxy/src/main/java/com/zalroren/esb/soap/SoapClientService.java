/*
 * Calls a SOAP operation known only by its name and turns the answer into flat text values.
 * sendRequest reads the WSDL, takes the request element from the operation's input parts and
 * builds that element with one child per map entry. It then posts the request through an Axis2
 * ServiceClient set up from the same WSDL location. populateResponseOgnlMap parses a response
 * string and walks its tree recursively through populate, building an ordered map from dotted
 * element paths to texts. getInstance hands out one shared instance, and since the class has no
 * fields, each call makes its own reader, factory and client.
 */
package com.zalroren.esb.soap;

import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axis2.client.ServiceClient;

/**
 * A dynamic SOAP client: reads a service's WSDL, builds the request of an operation from a map of
 * parameter names and values, posts it and gives the response as XML.
 */
public class SoapClientService
{
    /**
     * The single shared instance; it carries no state from one call to the next.
     */
    private static final SoapClientService instance = new SoapClientService();

    public static SoapClientService getInstance()
    {
        return instance;
    }

    /**
     * @param wsdlOrUrl the WSDL, or the service's address to which "?wsdl" is added
     */
    public String sendRequest(String operationName, Map inputParams, String wsdlOrUrl) throws Exception
    {
        String wsdl = wsdlOrUrl.toLowerCase().endsWith("wsdl") ? wsdlOrUrl : wsdlOrUrl + "?wsdl";
        Definition definition = WSDLFactory.newInstance().newWSDLReader().readWSDL(wsdl);
        // Fallback name, used when no input part names an element: the WSDL's target namespace
        // with the operation name as local part.
        QName requestName = new QName(definition.getTargetNamespace(), operationName);
        // Every port type and every element part is visited, and each match overwrites
        // requestName, so when several match, the last one iterated wins.
        for (Object portType : definition.getAllPortTypes().values())
        {
            // The operation is looked up by name alone; the input and output names are left open.
            Operation operation = ((PortType) portType).getOperation(operationName, null, null);
            if (operation != null && operation.getInput() != null)
            {
                for (Object part : operation.getInput().getMessage().getParts().values())
                {
                    if (((Part) part).getElementName() != null)
                        requestName = ((Part) part).getElementName();
                }
            }
        }
        OMFactory factory = OMAbstractFactory.getOMFactory();
        // The request element and all of its parameter children share this one namespace, under
        // the prefix "ns".
        OMNamespace namespace = factory.createOMNamespace(requestName.getNamespaceURI(), "ns");
        OMElement request = factory.createOMElement(requestName.getLocalPart(), namespace);
        // The map's iteration order gives the order of the children, and String.valueOf turns a
        // null value into the text "null"; for example, an entry id=7 becomes <ns:id>7</ns:id>.
        for (Object entry : inputParams.entrySet())
        {
            OMElement parameter = factory.createOMElement(String.valueOf(((Map.Entry) entry).getKey()), namespace);
            parameter.setText(String.valueOf(((Map.Entry) entry).getValue()));
            request.addChild(parameter);
        }
        ServiceClient client = new ServiceClient(null, new URL(wsdl), null, null);
        try
        {
            // The operation QName pairs the request element's namespace with the operation name,
            // not with the element's local name.
            return client.sendReceive(new QName(requestName.getNamespaceURI(), operationName), request).toString();
        }
        finally
        {
            // Runs after a reply and after a failure alike, so the client's transport is released
            // in both cases.
            client.cleanupTransport();
        }
    }

    /**
     * Flattens the response into the dotted paths of its elements with their texts, such as
     * "getOrderResponse.items[1].id" for the id of the second of several items.
     */
    public Map<String, String> populateResponseOgnlMap(String responseXml) throws Exception
    {
        // A LinkedHashMap keeps the entries in document order.
        Map<String, String> values = new LinkedHashMap<String, String>();
        OMElement root = OMXMLBuilderFactory.createOMBuilder(new java.io.StringReader(responseXml)).getDocumentElement();
        populate(root, root.getLocalName(), values);
        return values;
    }

    private void populate(OMElement element, String path, Map<String, String> values)
    {
        Iterator children = element.getChildElements();
        // Only leaf elements put a value into the map; an element with children records no text of
        // its own.
        if (!children.hasNext())
        {
            values.put(path, element.getText());
            return;
        }
        // First pass: count the names, so that only repeated names get an index. For children
        // item, item, total this gives root.item[0], root.item[1] and root.total.
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Iterator it = element.getChildElements(); it.hasNext();)
        {
            String name = ((OMElement) it.next()).getLocalName();
            counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
        }
        Map<String, Integer> seen = new LinkedHashMap<String, Integer>();
        // This reuses the iterator from the leaf check, on which only hasNext was called, so the
        // walk still starts at the first child.
        while (children.hasNext())
        {
            OMElement child = (OMElement) children.next();
            String name = child.getLocalName();
            // Indexes start at zero and are counted per name, whatever other siblings lie between.
            int index = seen.containsKey(name) ? seen.get(name) + 1 : 0;
            seen.put(name, index);
            populate(child, path + "." + name + (counts.get(name) > 1 ? "[" + index + "]" : ""), values);
        }
    }
}
