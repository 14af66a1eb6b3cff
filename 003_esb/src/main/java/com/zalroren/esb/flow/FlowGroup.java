/*
 * Groups flow constructs, kept in insertion order, and subflows, kept by name. Each added member
 * is linked back to this group through its _flowGroup field. execute starts every construct in
 * list order by calling executeFlow on each one. The text form and equality are built from the
 * members.
 */
package com.zalroren.esb.flow;

import com.zalroren.common.system.ESBUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FlowGroup {
	private String _name;
	private String _ID;
	/**
	 * A Vector, so single adds and removes are synchronized, but iteration in execute and toString
	 * holds no lock.
	 */
	protected List<AbstractFlowConstruct> _flowList = new Vector<AbstractFlowConstruct>();
	protected Map<String, SubFlowConstruct> _subflowMap = new HashMap<String, SubFlowConstruct>();
	
	public FlowGroup() {
		_ID = ESBUtils.generateID();
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getName() {
		return _name;
	}

	public String getID() {
		return _ID;
	}

	public void addFlowConstruct(AbstractFlowConstruct flowConstruct) {
		flowConstruct._flowGroup = this;
		_flowList.add(flowConstruct);
	}
	
	public void addSubFlow(String name, SubFlowConstruct subflow){
		subflow._flowGroup = this;
		// A second subflow with the same name replaces the first in the map.
		_subflowMap.put(name, subflow);
	}
	
	public SubFlowConstruct getSubFlow(String name){
		return _subflowMap.get(name);
	}

	public void execute() {
		Iterator iterator = _flowList.iterator();
		while (iterator.hasNext()) {
			FlowConstruct flowConstruct = ((AbstractFlowConstruct) iterator
					.next());
			// A construct whose listener fails to start logs the failure and returns, so the loop
			// goes on to the next construct.
			flowConstruct.executeFlow();
		}
	}

	public List<AbstractFlowConstruct> getFlowList() {
		// Returns the live list, so changes made by the caller affect the group.
		return _flowList;
	}

	public synchronized void removeFlowConstruct(
			AbstractFlowConstruct flowConstruct) {
		_flowList.remove(flowConstruct);
	}

	@Override
	public String toString() {
		StringBuffer string = new StringBuffer();
		string.append("Flow group ");
		string.append(_name);
		string.append(":\n");

		string.append("Subflow:");
		Iterator<Map.Entry<String, SubFlowConstruct>> iter = _subflowMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = iter.next();
			SubFlowConstruct val = (SubFlowConstruct) entry.getValue();
			// Subflow texts are appended one after another with no separator.
			string.append(val.toString());

		}

		string.append("\nFlowConstructs:\n");
		Iterator iterator = _flowList.iterator();
		while (iterator.hasNext()) {
			FlowConstruct flowConstruct = ((AbstractFlowConstruct) iterator
					.next());
			string.append(flowConstruct.toString());
		}
		return string.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		} else if (obj instanceof FlowGroup) {
			// Only the constructs are compared, not the group name or ID, so two groups with equal
			// flows in the same order are equal.
			FlowGroup flowGroup = (FlowGroup) obj;
			if(_flowList.size() != flowGroup._flowList.size()){
				return false;
			}
			if (_flowList.isEmpty()) {
				return true;
			}
			// Every construct is compared, in order.
			return _flowList.equals(flowGroup._flowList);

		} else {
			return false;
		}
	}
}
