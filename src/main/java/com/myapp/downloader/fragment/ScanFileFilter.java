/*
 * Accepts only subdirectories whose whole name matches the task's pattern, such as "123 Title"; a
 * folder named just "123" and any plain file are rejected.
 */
package com.myapp.downloader.fragment;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;

final class ScanFileFilter implements FileFilter {
	final ScanFilesTask task;

	ScanFileFilter(ScanFilesTask scanFilesTask) {
		task = scanFilesTask;
	}

	@Override
	public final boolean accept(File file) {
		Matcher matcher = task.numberPattern.matcher(file.getName());
		return file.isDirectory() && matcher.matches();
	}
}
