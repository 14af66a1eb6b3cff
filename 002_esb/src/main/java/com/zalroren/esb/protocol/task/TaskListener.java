/*
 * Turns a QuartzTaskInfo into a scheduled Quartz job whose firings come back to this object.
 * startListener puts the listener into the job data, SimplePayloadProcessJob calls processMessage,
 * and processMessage forwards each message to the dispatcher. setAttribute and setDispatcher must
 * run before startListener, and stopListener only works after it, because the scheduler field is
 * assigned there.
 */
package com.zalroren.esb.protocol.task;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.protocol.Dispatcher;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.protocol.constants.TaskProtocol;
import com.zalroren.esb.protocol.listener.Listener;
import com.zalroren.esb.util.enums.MessageExchangePattern;

import java.util.Date;
import java.util.Map;

import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class TaskListener implements Listener {

	private String _flowName;
	private QuartzTaskInfo _attributes;
	private String _id;
	/**
	 * Fixed to one-way; setMessageExchangePattern ignores its argument.
	 */
	private final MessageExchangePattern _messageExchangePattern = MessageExchangePattern.ONE_WAY;
	private Dispatcher _dispatcher;
	private Scheduler _scheduler;
	private ListenerState _listenerState = ListenerState.INITIALIZE;

	@Override
	public void setID(String id) {
		this._id = id;
	}

	@Override
	public String getID() {
		return _id;
	}

	@Override
	public void setMessageContext(MessageContext messageContext) {
	}

	@Override
	public void setMessageExchangePattern(MessageExchangePattern messageExchangePattern) {
	}

	@Override
	public void setDispatcher(Dispatcher dispatcher) {
		this._dispatcher = dispatcher;
	}

	public void processMessage(MessageContext messageContext) {
		_dispatcher.dispatchMessage(messageContext);
	}

	@Override
	public void startListener() {
		try {
			// Quartz's default scheduler is shared in the process; stopListener removes only this
			// flow's job from it.
			this._scheduler = StdSchedulerFactory.getDefaultScheduler();
			JobDetail job = new JobDetail(this._attributes.getJobName(), this._attributes.getJobGroupName(),
					ESBUtils.loadClass(this._attributes.getJobClass()));
			JobDataMap jobDataMap = job.getJobDataMap();
			jobDataMap.put(SimplePayloadProcessJob.PAYLOAD_FIELD, this._attributes.getPayloadObject());
			jobDataMap.put("flowName", this._attributes.getFlowName());
			// Passes this listener itself so the job can call processMessage on it.
			jobDataMap.put("listener", this);

			job.setJobDataMap(jobDataMap);

			Trigger trigger;
			if (this._attributes.isUseInterval()) {
				SimpleTrigger simpleTrigger = new SimpleTrigger(this._attributes.getJobName(),
						this._attributes.getJobGroupName());
				int repeatCount = this._attributes.getRepeatCount();
				// The task info counts total runs, while Quartz counts repeats after the first: 0
				// becomes -1 (repeat without end), and 3 becomes 2, which gives three runs.
				if (0 == repeatCount) {
					simpleTrigger.setRepeatCount(-1);
				} else {
					simpleTrigger.setRepeatCount(repeatCount - 1);
				}
				// Converts seconds to milliseconds in int arithmetic, so intervals must stay at or
				// below 2,147,483 seconds to keep the product in range.
				simpleTrigger.setRepeatInterval(this._attributes.getIntervalSecond() * 1000);
				if (!this._attributes.isImmediatelyStart()) {
					// Without immediate start the first run is one interval away; for example, 60
					// seconds gives now plus 60000 ms.
					Date startDate = new Date(System.currentTimeMillis() + this._attributes.getIntervalSecond() * 1000);
					simpleTrigger.setStartTime(startDate);
				}
				trigger = simpleTrigger;
			} else {
				CronTrigger cornTrigger = new CronTrigger(this._attributes.getJobName(),
						this._attributes.getJobGroupName());
				// An invalid expression throws here and lands in the catch below, so no job is
				// scheduled.
				cornTrigger.setCronExpression(this._attributes.getCronExpression());
				trigger = cornTrigger;
			}
			_scheduler.scheduleJob(job, trigger);
			_scheduler.start();
		} catch (Exception se) {
			// Failures are recorded rather than thrown, so the caller is not told that scheduling
			// failed.
			ESBUtils.recordException(se);
		}
	}

	@Override
	public void stopListener() {
		try {
			// Removes this job by the same name and group used when scheduling it.
			_scheduler.deleteJob(this._attributes.getJobName(), this._attributes.getJobGroupName());
		} catch (SchedulerException se) {
			se.printStackTrace();
		}
	}

	@Override
	public void lockListener() {

		// This is the only place the state changes; startListener and stopListener leave it as it
		// is.
		this._listenerState = ListenerState.LOCK;
		stopListener();
	}

	@Override
	public ListenerState getListenerState() {
		return this._listenerState;
	}

	@Override
	public void setAttribute(Map<String, Object> attributes) {
		// The listener key comes from this "FlowName" entry, while the job's flowName comes from
		// the task info, so the two are separate values.
		this._flowName = (String) attributes.get("FlowName");
		this._attributes = (QuartzTaskInfo) attributes.get("taskInfo");
	}

	@Override
	public String getListenerKey() {
		return this._flowName;
	}

	@Override
	public TaskProtocol getProtocol() {
		return (TaskProtocol) Environment.protocols().valueOf(ProtocolType.TASK.toString());
	}

	public String getFlowName() {
		return _flowName;
	}

	@Override
	public MessageExchangePattern getMessageExchangePattern() {
		return _messageExchangePattern;
	}

	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("[TaskListener");
		stringBuffer.append(this._flowName);
		stringBuffer.append(" ");
		stringBuffer.append(this._attributes);
		stringBuffer.append(")]");
		return stringBuffer.toString();
	}
}
