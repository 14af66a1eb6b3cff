/*
 * Swaps a deployed flow group for a freshly deployed one built from the same definition file,
 * either in its own thread or through a direct call to hotDeployFlowGroup. It pairs each old flow
 * with the same-named new flow and skips pairs that are equal. For the rest, the new flow takes
 * over the old listener while marked HOT, a HeatRule rewrites messages meant for the old inbound
 * endpoint, and the old flow is stopped once its open flow contexts reach zero. The new flow's own
 * listener is then started and both new objects return to NORMAL, and the old group's flow list is
 * cleared at the end.
 */
package com.zalroren.esb.engine.hotdeploy;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.common.InboundEndPoint;
import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.exceptions.runtime.ResFlowStartException;
import com.zalroren.esb.flow.AbstractFlowConstruct;
import com.zalroren.esb.flow.FlowGroup;
import com.zalroren.esb.protocol.Protocol;
import com.zalroren.esb.protocol.common.AwesomeDispatcher;
import com.zalroren.esb.protocol.listener.Listener;
import com.zalroren.esb.protocol.listener.ListenerPub;
import com.zalroren.esb.util.enums.MessageExchangePattern;

import java.io.File;
import java.util.List;
import java.util.Map;

public class HotDeployWork extends Thread {
	private EsbEngine _engine = EsbEngine.engineInstance();
	private Map<String, String> _groupPathMap;
	private File _xmlFile;

	public HotDeployWork(Map<String, String> groupPathMap, File xmlFile) {
		this._groupPathMap = groupPathMap;
		this._xmlFile = xmlFile;
	}

	@Override
	public void run() {
		hotDeploy();
	}

	private void hotDeploy() {
		String fileName = _xmlFile.getAbsolutePath();
		ESBUtils.logInfo("Start hot deploy for" + fileName);
		// A file with no registered group is skipped, and only the log lines are written.
		String groupID = _groupPathMap.get(fileName);
		if (null != groupID) {
			FlowGroup flowGroup = _engine.getFlowGroup(groupID);
			// A null result leaves the old group deployed and not removed.
			FlowGroup newFlowGroup = _engine.deployHotESBFlow(fileName);
			if(null == newFlowGroup){
				return;
			}
			hotDeployFlowGroup(flowGroup, newFlowGroup);
			_engine.removeFlowGroup(groupID);
		}
		ESBUtils.logInfo("Hot deploy finished.");
	}

	public void hotDeployFlowGroup(FlowGroup oldFlowGroup,
			FlowGroup newFlowGroup) {
		List<AbstractFlowConstruct> oldFlowConstructs = oldFlowGroup
				.getFlowList();
		List<AbstractFlowConstruct> newFlowConstructs = newFlowGroup
				.getFlowList();
		for (AbstractFlowConstruct flowConstruct : oldFlowConstructs) {
			String flowName = flowConstruct.getFlowName();
			AbstractFlowConstruct newFlowConstruct = null;
			// This is a linear search by flow name, and the first new flow with that name is
			// taken.
			for (int index = 0; index < newFlowConstructs.size(); index++) {
				if (newFlowConstructs.get(index).getFlowName()
						.equals(flowName)) {
					newFlowConstruct = newFlowConstructs.get(index);
					break;
				}
			}
			if (null != newFlowConstruct) {
				// an unchanged flow stays as it is; the later flows are still swapped.
				if(flowConstruct.equals(newFlowConstruct)){
					continue;
				}
				hotDeployFlowConstruct(oldFlowGroup, flowConstruct,
						newFlowConstruct);
			}
		}
		oldFlowGroup.getFlowList().clear();
	}

	private void hotDeployFlowConstruct(FlowGroup oldFlowGroup,
			AbstractFlowConstruct oldFlowConstruct,
			AbstractFlowConstruct newFlowConstruct) {
		Listener oldFlowListener = null;
		// A flow that is still HOT from an earlier swap receives through its borrowed hot
		// listener, so that listener is the one carried over.
		if (Temperature.FreshTemperature.HOT == oldFlowConstruct
				.myTemperature()) {
			oldFlowListener = oldFlowConstruct.getHotListener();
		} else {
			oldFlowListener = oldFlowConstruct.getListener();
		}
		Listener newFlowListener = newFlowConstruct.getListener();
		Protocol oldProtocol = oldFlowListener.getProtocol();
		// Flows whose listeners use different protocols are left as they are, with no takeover.
		if (!oldProtocol.equals(newFlowListener.getProtocol())) {
			return;
		}

		// Until its own listener starts, the new flow receives through the old listener, and for
		// request-response it also replies through it.
		newFlowConstruct.setHotListener(oldFlowListener);
		MessageExchangePattern oldflowMessageExchangePattern = oldFlowListener
				.getMessageExchangePattern();
		if (MessageExchangePattern.REQUEST_RESPONSE == oldflowMessageExchangePattern) {
			newFlowConstruct.setOutboundEndPoint(oldFlowListener);
		}

		InboundEndPoint oldFlowInboundEndPoint = oldFlowConstruct
				.getInboundEndPoint();
		InboundEndPoint newFlowInboundEndPoint = newFlowConstruct
				.getInboundEndPoint();
		oldFlowInboundEndPoint.setTemperature(Temperature.FreshTemperature.COLD);
		newFlowInboundEndPoint.setTemperature(Temperature.FreshTemperature.HOT);
		newFlowInboundEndPoint.invoke();

		HeatRule rule = new HeatRule(oldFlowInboundEndPoint,
				newFlowInboundEndPoint);
		AwesomeDispatcher dispatcher = AwesomeDispatcher.getDispatcher();
		// The rule stays registered for the old protocol only while the old flow is drained and
		// destroyed, and is removed right after.
		dispatcher.registryMessageRules(oldProtocol, rule);
		oldFlowConstruct.setTemperature(Temperature.FreshTemperature.COLD);
		// This blocks until the destroy thread finishes, that is, until both flows have no open
		// flow contexts.
		destroyFlowConstruct(oldFlowConstruct, newFlowConstruct);
		dispatcher.unregistryMessageRules(oldProtocol, rule);
		try {
			// If starting fails, the new flow keeps the old listener as its outbound endpoint and
			// stays HOT.
			newFlowListener.startListener();
		} catch (ResFlowStartException e) {
			ESBUtils.recordException(e);
			return;
		}
		if (MessageExchangePattern.REQUEST_RESPONSE == newFlowListener
				.getMessageExchangePattern()) {
			newFlowConstruct.setOutboundEndPoint(newFlowListener);
		} else {
			newFlowConstruct.setOutboundEndPoint(null);
		}
		newFlowInboundEndPoint.setTemperature(Temperature.FreshTemperature.NORMAL);
		newFlowConstruct.setTemperature(Temperature.FreshTemperature.NORMAL);
	}

	private void destroyFlowConstruct(AbstractFlowConstruct flowConstruct,
			AbstractFlowConstruct newFlowConstruct) {
		flowConstruct.slowDestroy();
		DestoryFlowConstructThread thread = new DestoryFlowConstructThread(
				flowConstruct, newFlowConstruct);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			ESBUtils.recordException(e);
		}
	}

	/**
	 * Polls once a second until the old flow's open contexts reach zero, then stops that flow. It
	 * then waits the same way for the new flow before removing the old listener from the registry.
	 * An interruption ends a wait early, and the steps after it still run.
	 */
	private class DestoryFlowConstructThread extends Thread {
		AbstractFlowConstruct flowConstruct;
		AbstractFlowConstruct newflowConstruct;

		public DestoryFlowConstructThread(
				AbstractFlowConstruct flowConstruct,
				AbstractFlowConstruct newflowConstruct) {
			this.flowConstruct = flowConstruct;
			this.newflowConstruct = newflowConstruct;
		}

		@Override
		public void run() {
			try {
				while (0 != this.flowConstruct.getFlowContextNumber()) {
					sleep(1000L);
				}
			} catch (InterruptedException e) {
				ESBUtils.recordException(e);
			}
			this.flowConstruct.stopFlow();
			Listener oldListener = flowConstruct.getListener();

			try {
				while (0 != this.newflowConstruct.getFlowContextNumber()) {
					sleep(1000L);
				}
			} catch (InterruptedException e) {
				ESBUtils.recordException(e);
			}
			ListenerPub.registry().removeListener(oldListener);
			ESBUtils.logInfo("FlowConstruct " + this.flowConstruct.getID()
					+ " has been removed.");
		}
	}
}
