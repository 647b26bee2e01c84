/*
 * Scans the songs folder in the background and rebuilds the downloaded set in the database from
 * the folder names. A progress dialog is shown while it runs, and a toast reports the count or the
 * failure when it ends.
 */
package com.myapp.downloader.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.myapp.downloader.R;
import com.myapp.downloader.util.DatabaseManager;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ScanFilesTask extends AsyncTask {
	/**
	 * Package-visible so ScanFileFilter can reuse the same pattern: digits, a space, then at least
	 * one more character.
	 */
	Pattern numberPattern;
	final SettingsFragment fragment;
	private File[] files;
	private File directory;
	/**
	 * Counts only folders whose id was recorded, and onPostExecute reads it for the plural toast.
	 */
	private int scannedCount = 0;
	private ProgressDialog progressDialog;

	ScanFilesTask(SettingsFragment fragment, File directory) {
		this.fragment = fragment;
		this.directory = directory;
		numberPattern = Pattern.compile("(\\d+) .+");
	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(fragment.getActivity());
		progressDialog.setTitle("Scanning...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		String result = null;
		// listFiles returns null when the directory cannot be read, which leaves result null and
		// leads to the failure toast.
		files = directory.listFiles(new ScanFileFilter(this));
		if (files != null) {
			progressDialog.setMax(files.length);
			DatabaseManager db = new DatabaseManager();
			db.open(fragment.getActivity());
			// Existing records are cleared before any are added, so an empty folder still succeeds
			// and reports zero scanned.
			db.clearDownloadedBeatmaps();
			// Folders are named "<id> ..."; record each leading id as downloaded
			for (int i = 0; i < files.length; i++) {
				Matcher matcher = numberPattern.matcher(files[i].getName());
				if (matcher.find()) {
					String number = matcher.group(1);
					if (TextUtils.isDigitsOnly(number)) {
						db.markBeatmapDownloaded(Integer.parseInt(number));
						scannedCount++;
					}
				}
				// Progress counts folders from 1, so the last update equals files.length, the
				// dialog's maximum.
				publishProgress(new Integer[] { i + 1 });
			}
			// Any non-null value marks success, because onPostExecute only checks for null.
			result = "1";
		}
		return result;
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		Integer progress = ((Integer[]) values)[0];
		progressDialog.setProgress(progress);
	}

	@Override
	protected final void onPostExecute(Object result) {
		progressDialog.dismiss();
		if (result != null) {
			Toast.makeText(fragment.getActivity(), fragment.getResources().getQuantityString(R.plurals.scanned, scannedCount, new Object[] { scannedCount }), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(fragment.getActivity(), R.string.scan_failed, Toast.LENGTH_LONG).show();
		}
	}
}
