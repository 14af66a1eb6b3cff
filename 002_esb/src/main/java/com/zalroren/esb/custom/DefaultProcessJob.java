package com.zalroren.esb.custom;

import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.message.inmsg.GloryMessageBuilder;
import com.zalroren.esb.protocol.constants.TaskProtocol;
import com.zalroren.esb.protocol.task.TaskListener;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The processor class this class implements the Job interface, acting as its own callback.
 */
public abstract class DefaultProcessJob implements Job 
{
	/**
	 * Filled on every execute call; getJobData only works while execute is running or after it has
	 * run.
	 */
	private JobDataMap jobData;
	protected String flowName;
	protected TaskListener listener;

	/**
	 * The merged data map must hold a "flowName" string and a "listener" TaskListener; without the
	 * listener, execute fails with NullPointerException.
	 */
	public final void execute(JobExecutionContext context) throws JobExecutionException 
	{	
		jobData = context.getMergedJobDataMap();
		flowName = context.getMergedJobDataMap().getString("flowName");
		listener = (TaskListener) context.getMergedJobDataMap().get("listener");

		Object payload = buildMessagePayload();
		// A null payload becomes an empty string, so the message always has a payload.
		if (payload == null) {
			payload = "";
		}
		MessageContext msg = buildTaskMessageContext(payload);
		listener.processMessage(msg);
	}
	
	/**
	 * 
	 * @return
	 */
	public abstract Object buildMessagePayload();
	
	/**
	 * 
	 * @param payload
	 * @return
	 */
	private MessageContext buildTaskMessageContext(Object payload)
	{
		TaskProtocol protocolContext = listener.getProtocol();
		return GloryMessageBuilder.createMessage().protocolIs(protocolContext)
				.addProtocolProperty("FlowName", flowName).setPayload(payload).build();
	}

	/**
	 * Get the dataJobMap from every Job for custom coding.
	 * @param key
	 * @return
	 */
	protected Object getJobData(Object key)
	{
		return jobData.get(key);
	}
}
