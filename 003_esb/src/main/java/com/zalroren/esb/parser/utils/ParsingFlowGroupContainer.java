/*
 * Collects the parse state of each flow in one flow-group definition and then builds the FlowGroup
 * from it. putFlow and putSubFlow create a ParsingFlowContainer stored under the flow name and
 * make that flow current. putProtocolIn, putBranch and putMessageProcessor then forward to the
 * current container, so a flow must be opened before any of them is called. fetchFlowGroup turns
 * every container into a Flow and files it either as a named sub flow or as a flow construct.
 */
package com.zalroren.esb.parser.utils;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.flow.AbstractFlowConstruct;
import com.zalroren.esb.flow.Flow;
import com.zalroren.esb.flow.FlowGroup;
import com.zalroren.esb.flow.SubFlowConstruct;
import com.zalroren.esb.processor.MessageProcessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class ParsingFlowGroupContainer
{
	/**
	 * Keyed by flow name; opening a flow whose name is already present replaces the earlier
	 * container and everything parsed into it.
	 */
	private Map<String,ParsingFlowContainer> _flowContainers = new HashMap<String,ParsingFlowContainer>();

	private String _flowGroupName;
	/**
	 * Points the forwarding methods at a container; before any putFlow it is null, the map lookup
	 * yields null, and those methods fail with a NullPointerException.
	 */
	private String _currentParsingFlowName;
	
	public void setFlowGroupName(String name)
    {
		_flowGroupName = name;
    }

	public String getCurrentParsingFlowName()
    {
    	return _currentParsingFlowName;
    }

	public void putFlow(String flowName)
    {
	    _currentParsingFlowName = flowName;
	    
		ParsingFlowContainer flowContainer = new ParsingFlowContainer(flowName);
		_flowContainers.put(flowName,flowContainer);
    }

	/**
	 * Opens a sub flow: a flow without an inbound endpoint, which flow_ref calls by name.
	 */
	public void putSubFlow(String flowName)
    {
		putFlow(flowName);
		// The flag is set only after putFlow, because putFlow is what creates the container being
		// marked.
		_flowContainers.get(flowName).setSubFlow(true);
    }
	/**
	 * Same as putFlow but also records a timeout on the new container; the flow becomes current in
	 * the same way.
	 */
	public void putFlow(String flowName, long timeout)
    {
	    _currentParsingFlowName = flowName;
	    
		ParsingFlowContainer flowContainer = new ParsingFlowContainer(flowName);
		flowContainer.setTimeout(timeout);
		_flowContainers.put(flowName,flowContainer);
    }

	public void putProtocolIn(XMLStreamReader reader,ParsingProtocolInContainer protocolIn) throws ParseDefinitionFlowException
    {
		ParsingFlowContainer flowContainer = _flowContainers.get(_currentParsingFlowName);
		flowContainer.putProtocolIn(reader, protocolIn);
    }

	public void putBranch(String targetId, MessageProcessor processor)
    {
		ParsingFlowContainer flowContainer = _flowContainers.get(_currentParsingFlowName);
		flowContainer.buildBranch(targetId, processor);
    }

	public void putMessageProcessor(XMLStreamReader reader, MessageProcessor processor) throws ParseDefinitionFlowException
    {
		ParsingFlowContainer flowContainer = _flowContainers.get(_currentParsingFlowName);
		flowContainer.putMessageProcessor(reader, processor);
    }

	public FlowGroup fetchFlowGroup() throws ParseDefinitionFlowException
    {
		FlowGroup flowGroup = new FlowGroup();
		flowGroup.setName(_flowGroupName);
		
		// HashMap iteration has no defined order, so flows are added to the group in no particular
		// sequence.
		Iterator<Map.Entry<String, ParsingFlowContainer>> iter = _flowContainers.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, ParsingFlowContainer> entry = iter.next();
			String flowName = entry.getKey();
			ParsingFlowContainer flowContainer = entry.getValue();
			
			Flow flow = flowContainer.fetchFlow();
			// One container that yields no flow makes the whole group null, discarding flows
			// already added in earlier iterations.
			if (null == flow) {
				return null;
			}

			// Sub flows are stored under their map key so flow references can find them by name;
			// everything else is cast to AbstractFlowConstruct.
			if (flow instanceof SubFlowConstruct) {
				flowGroup.addSubFlow(flowName, (SubFlowConstruct)flow);
			} else {
				flowGroup.addFlowConstruct((AbstractFlowConstruct)flow);
			}
		}
	    return flowGroup;
    }
}
