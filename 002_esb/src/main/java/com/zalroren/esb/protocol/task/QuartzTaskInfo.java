/*
 * Holds the settings TaskListener needs to schedule one Quartz job. These are the job name and a
 * generated group, which together key the job and trigger, plus the flow name and either a cron
 * expression or interval timing.
 */
package com.zalroren.esb.protocol.task;

import com.google.common.base.Objects;
import com.zalroren.common.system.ESBUtils;

public class QuartzTaskInfo {

	private String id;
	private String jobName;
	private String jobGroupName;
	private String jobClass;
	private String flowName;
	private boolean useInterval;
	private String cronExpression;
	private boolean immediatelyStart;
	private int repeatCount;
	private int intervalSecond;

	public QuartzTaskInfo(String jobName) {
		this.jobName = jobName;
		// The group is fixed here, so startListener and stopListener use the same name/group pair
		// to add and then delete the job.
		this.jobGroupName = ESBUtils.generateShortID();
	}

	public String getJobName() {
		return jobName;
	}

	public String getJobGroupName() {
		return jobGroupName;
	}

	public String getJobClass() {
		// Always reports SimplePayloadProcessJob, whatever the jobClass field holds.
		return SimplePayloadProcessJob.class.getName();
	}

	public String getFlowName() {
		return flowName;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	/**
	 * TaskListener reads this as a total run count: 0 means repeat without end, and n means n
	 * runs.
	 */
	public int getRepeatCount() {
		return repeatCount;
	}

	public int getIntervalSecond() {
		return intervalSecond;
	}

	public Object getPayloadObject() {
		// The job receives this as its "payload" entry and turns an empty value into an empty
		// String payload.
		return "";
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public void setIntervalSecond(int intervalSecond) {
		this.intervalSecond = intervalSecond;
	}

	/**
	 * When false, TaskListener delays the first interval run by one interval.
	 */
	public void setImmediatelyStart(boolean immediatelyStart) {
		this.immediatelyStart = immediatelyStart;
	}

	public boolean isUseInterval() {
		return useInterval;
	}

	public void setUseInterval(boolean useInterval) {
		this.useInterval = useInterval;
	}

	public boolean isImmediatelyStart() {
		return immediatelyStart;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("jobName", jobName).add("jobGroupName", jobGroupName)
				.add("jobClass", jobClass).add("flowName", flowName).add("useInterval", useInterval)
				.add("cronExpression", cronExpression).add("immediatelyStart", immediatelyStart)
				.add("repeatCount", repeatCount).add("intervalSecond", intervalSecond).toString();
	}
}
