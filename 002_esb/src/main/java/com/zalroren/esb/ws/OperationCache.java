/*
 * Parses a WSDL document once, at construction, into a concurrent map from operation name to
 * OperationInfo, which getOperation then reads. Parsing makes two passes. The first records every
 * operation of every port type, with whether it declares an output. The second copies SOAP action
 * URIs from the first binding onto those entries.
 */
package com.zalroren.esb.ws;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.PortType;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

public class OperationCache 
{
  
	private ConcurrentHashMap<String, OperationInfo> _operations;
	
	public OperationCache(String wsdlURL) 
	{
		_operations = new ConcurrentHashMap<String, OperationInfo>();
		try
		{
			// If reading or walking the WSDL raises WSDLException, the constructor still returns,
			// keeping whatever operations were stored before the error; lookups for the rest
			// return null.
			parseWsdl(wsdlURL);
		} catch (WSDLException e) 
		{

		}
	}
	
	public OperationInfo getOperation(String operName) 
	{
		return _operations.get(operName);
	}
	
	private void parseWsdl(String url) throws WSDLException 
	{
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			
		Definition definition = reader.readWSDL(url);
			
		Map map = definition.getAllPortTypes();
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) 
		{
			 Map.Entry entry = (Map.Entry) iterator.next();
			 PortType portType = (PortType) entry.getValue();
			 List list = portType.getOperations();
			 for (Object operation : list) 
			 {
				 Operation op = (Operation) operation;
					
				 OperationInfo info = new OperationInfo(op.getName());
					
				 Output output = op.getOutput();

				 // An operation without an output element, i.e. a one-way operation, is marked as
				 // having no response.
				 if (output == null) 
				 {
					 info.setHasResponse(false);
				 } else 
				{
					info.setHasResponse(true);
				}
				// Operations are keyed by name alone, so a name repeated across port types keeps
				// the one visited last.
				_operations.put(op.getName(), info);
			}
		}

		Map bindingmap = definition.getBindings();
		Iterator bindingiterator = bindingmap.entrySet().iterator();
		// Only the first binding the map yields is read; any further bindings are ignored.
		if (bindingiterator.hasNext())
		{
			Map.Entry entry = (Map.Entry) bindingiterator.next();
			Binding binding = (Binding) entry.getValue();
				
			List list = binding.getBindingOperations();
		
			for (int i = 0; i < list.size(); i++) 
			{
				BindingOperation bindingOperation = ( BindingOperation) list.get(i);
					
				List extensions = bindingOperation.getExtensibilityElements();
					
				if (extensions != null)
				{						
					for (int t = 0; t < extensions.size(); t++) 
					{
						ExtensibilityElement extElement = ( ExtensibilityElement) extensions.get(t);
					
						if (extElement instanceof SOAPOperation) 
						{							
							SOAPOperation soapOp = (SOAPOperation) extElement;
							OperationInfo info = _operations.get(bindingOperation.getName());
							// Binding operations with no matching port type entry are skipped.
							if (info != null) 
							{
								info.setSoapAction(soapOp.getSoapActionURI());
							}
						}
					}
				}
			}
		}
		
	}
}
