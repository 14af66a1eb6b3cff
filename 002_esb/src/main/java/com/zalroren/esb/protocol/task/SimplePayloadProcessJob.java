/*
 * Quartz job run on each trigger firing. It reads the flow name, the owning TaskListener and the
 * payload from the merged job data map. It then wraps the payload in a task-protocol message
 * tagged with the flow name and hands it to that listener for dispatch.
 */
package com.zalroren.esb.protocol.task;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.message.inmsg.GloryMessageBuilder;
import com.zalroren.esb.protocol.constants.TaskProtocol;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SimplePayloadProcessJob implements Job {

	public static final String PAYLOAD_FIELD = "payload";

	protected String flowName;
	protected TaskListener listener;
	private JobDataMap jobData;

	@Override
	public final void execute(JobExecutionContext context) throws JobExecutionException {
		// Must be assigned first, since buildMessagePayload reads through getJobData.
		this.jobData = context.getMergedJobDataMap();
		this.flowName = context.getMergedJobDataMap().getString("flowName");

		this.listener = (TaskListener) context.getMergedJobDataMap().get("listener");
		Object payload = buildMessagePayload();
		// Covers subclasses whose buildMessagePayload returns null, so the message never gets a
		// null payload.
		if (payload == null) {
			payload = new String();
		}
		MessageContext messageContext = this.buildTaskMessageContext(payload);
		this.listener.processMessage(messageContext);
	}

	private final MessageContext buildTaskMessageContext(Object payload) {

		TaskProtocol protocol = listener.getProtocol();

		return GloryMessageBuilder.createMessage().protocolIs(protocol)
				.addProtocolProperty("FlowName", this.flowName).setPayload(payload).build();

	}

	/**
	 * Can be overridden; a null or empty "payload" entry becomes an empty String.
	 */
	public Object buildMessagePayload() {
		String payloadString = (String) this.getJobData(PAYLOAD_FIELD);
		if (ESBUtils.isEmpty(payloadString)) {
			return new String();
		} else {
			return payloadString;
		}
	}

	protected Object getJobData(Object key) {
		return jobData.get(key);
	}
}
