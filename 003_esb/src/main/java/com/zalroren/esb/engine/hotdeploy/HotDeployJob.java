/*
 * A Quartz job that, on each run, reads the path-to-group map and the timestamp map from the
 * merged job data. It selects the registered files that have no recorded time or whose
 * modification time differs from the recorded one. For each selected file ending in .xml, it
 * starts a HotDeployWork thread. Exceptions from the scan are recorded rather than passed back to
 * the scheduler.
 */
package com.zalroren.esb.engine.hotdeploy;

import com.zalroren.common.system.ESBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class HotDeployJob implements Job {
	
	private Map<String, String> _groupPathMap;
	private Map<String, Long> _fileTimeStampMap;

	@SuppressWarnings("unchecked")
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		// Both maps are fetched from the job data on every execution rather than kept between
		// runs.
		_groupPathMap = (HashMap<String, String>) context
				.getMergedJobDataMap().get("groupMap");
		_fileTimeStampMap = (HashMap<String, Long>) context
				.getMergedJobDataMap().get("timeStampMap");
		if (_groupPathMap.size() == 0) {
			return;
		}

		try {
			ArrayList<File> hotDeployProjects = scanModifiedProjects();
			if (hotDeployProjects.size() == 0) {
				return;
			}
			for (File projectDir : hotDeployProjects) {
				hotDeployProject(projectDir);
			}
		} catch (Exception e) {
			ESBUtils.recordException(e);
		}
	}

	/**
	 * A work thread is started for each file and not joined, so deployments run alongside later
	 * scans.
	 */
	private void hotDeployProject(File projectDir) {
		File[] projectFiles = new File[]{projectDir};
		for (File file : projectFiles) {
			if (file.getName().endsWith(".xml")) {
				HotDeployWork thread = new HotDeployWork(this._groupPathMap,
						file);
				thread.start();
			}
		}
	}

	private ArrayList<File> scanModifiedProjects() {
		ArrayList<File> files = new ArrayList<File>();
		Iterator<Map.Entry<String, String>> iterator = _groupPathMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String flowPath = entry.getKey();
			File flowFile = new File(flowPath);
			if (isFileModified(flowFile)) {
				files.add(flowFile);
			}
		}
		return files;
	}

	/**
	 * The lookup key is the absolute path, as setGroupPath stores it.
	 */
	private boolean isFileModified(File file) {
		String fileName = file.getAbsolutePath();
		Long timeStamp = _fileTimeStampMap.get(fileName);
		if (null == timeStamp) {
			return true;
		}
		// Any difference counts, earlier or later. For example, a recorded time of 1000 and a
		// current time of 2000 mean the file is modified.
		if (file.lastModified() != timeStamp) {
			return true;
		}
		return false;
	}
}
