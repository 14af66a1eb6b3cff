/*
 * Registers flow definition files against flow group ids and schedules a repeating Quartz job that
 * checks those files and hot-deploys the changed ones. setGroupPath fills both the path-to-group
 * map and the timestamp map, and startHotDeploy hands both maps to the job through its job data.
 * hotDeployFlow performs the same swap directly and synchronously for one file. The scheduler
 * comes from the default factory in the constructor.
 */
package com.zalroren.esb.engine.hotdeploy;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.flow.FlowGroup;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

public class HotDeployManager {
	private Map<String, String> _groupPathMap = new HashMap<String, String>();

	private Scheduler _scheduler;
	private Map<String, Long> _fileTimeStampMap = new HashMap<String, Long>();

	public HotDeployManager() {
		try {
			// If this fails, the error is recorded and _scheduler stays null.
			_scheduler = StdSchedulerFactory.getDefaultScheduler();
		} catch (SchedulerException e) {
			ESBUtils.recordException(e);
		}
	}

	public void setGroupPath(String path, String groupId) {
		// Kept by absolute path, the key the hot deploy job and work look files up by.
		path = new File(path).getAbsolutePath();
		_groupPathMap.put(path, groupId);
		File file = new File(path);
		if (file.exists()) {
			// A time is recorded only when the file exists, so a missing file counts as modified
			// on the job's first pass.
			_fileTimeStampMap.put(path, file.lastModified());
		}
	}

	@SuppressWarnings("unchecked")
	public void startHotDeploy(int interval) {
		try {
			JobDetail job = new JobDetail("HotdeployDetector", "ESBProcess",
					HotDeployJob.class);
			job.getJobDataMap().put("groupMap", this._groupPathMap);
			job.getJobDataMap().put("timeStampMap", this._fileTimeStampMap);
			SimpleTrigger simpleTrigger = new SimpleTrigger("HotdeployDetector",
					"ESBProcess");
			// A repeat count of -1 repeats without end. The interval is given in seconds, so 30
			// gives 30000 ms between runs.
			simpleTrigger.setRepeatCount(-1);
			simpleTrigger.setRepeatInterval(interval * 1000);
			_scheduler.scheduleJob(job, simpleTrigger);
			this._scheduler.start();
			ESBUtils.logInfo("Start hot deploy manager.");
		} catch (SchedulerException se) {
			ESBUtils.recordException(se);
		}
	}

	public void stopHotDeploy() {
		try {
			ESBUtils.logInfo("Hot deploy manager is stopped.");
			this._scheduler.shutdown();
		} catch (SchedulerException e) {
			ESBUtils.recordException(e);
		}
	}

	public void hotDeployFlow(String definitionFile) {
		// The key is used as given, so it must match the stored absolute path for a swap to
		// happen.
		String oldGroupId = _groupPathMap.get(definitionFile);
		if (oldGroupId != null) {
			EsbEngine esbEngine = EsbEngine.engineInstance();
			FlowGroup oldFlowGroup = esbEngine.getFlowGroup(oldGroupId);
			FlowGroup newFlowGroup = esbEngine
					.deployHotESBFlow(definitionFile);
			if(null == newFlowGroup){
				return;
			}
			HotDeployWork worker = new HotDeployWork(this._groupPathMap,
					new File(definitionFile));
			// The HotDeployWork is used here only for its swap logic and is not started as a
			// thread.
			worker.hotDeployFlowGroup(oldFlowGroup, newFlowGroup);
			esbEngine.removeFlowGroup(oldGroupId);
		}
	}
}
