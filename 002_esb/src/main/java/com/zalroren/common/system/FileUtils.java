package com.zalroren.common.system;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * What a file inbound endpoint does with a file it has read.
 */
public class FileUtils {

	public static void deleteFile(File file) {
		if (!file.delete()) {
			ESBUtils.logWarn("Cannot delete " + file.getPath());
		}
	}

	/**
	 * Moves the file into the filing folder, with a timestamp before its extension when asked;
	 * without a filing folder the file stays where it is.
	 */
	public static void archiveBackup(String filePath, String filingPath, boolean timestamp) {
		if (ESBUtils.isEmpty(filingPath)) {
			ESBUtils.logWarn("No filing path to archive " + filePath);
			return;
		}
		File file = new File(filePath);
		String name = file.getName();
		if (timestamp) {
			int dot = name.lastIndexOf('.');
			String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
			// Example: report.csv becomes report_<stamp>.csv; a name with no dot, or one starting
			// with a dot like .cfg, gets the stamp at the end.
			name = dot > 0 ? name.substring(0, dot) + "_" + stamp + name.substring(dot) : name + "_" + stamp;
		}
		File directory = new File(filingPath);
		directory.mkdirs();
		File target = new File(directory, name);
		// An existing file of that name is removed first, since renameTo can fail when the target
		// exists.
		target.delete();
		if (!file.renameTo(target)) {
			ESBUtils.logError("Cannot archive " + filePath + " to " + target.getPath());
		}
	}
}
