/*
 * Handles the confirm button of the cover download dialog by queueing the chosen difficulty's
 * image, fetched by its beatmap id, with the system DownloadManager. The file goes into the public
 * Downloads directory and is named from the set id and the beatmap id. For example, set 123 and
 * beatmap 456 give "123(456).jpg".
 */
package com.myapp.downloader.activity;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import com.myapp.downloader.bean.BeatmapDifficulty;

final class CoverDownloadClickListener implements DialogInterface.OnClickListener {
	
	private final DifficultyLongClickListener parent;
	private final BeatmapDifficulty difficulty;
	
	CoverDownloadClickListener(DifficultyLongClickListener parent, BeatmapDifficulty difficulty) {
		this.parent = parent;
		this.difficulty = difficulty;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		File directory = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
		// The Downloads directory is created, if it is absent, before a destination inside it is
		// set.
		if (!directory.exists()) directory.mkdirs();
		DownloadManager downloadManager = (DownloadManager) parent.activity.getSystemService(
			Context.DOWNLOAD_SERVICE);
		Uri resource = Uri.parse("https://bloodcat.com/osu/i/" + difficulty.getBeatmapId());
		DownloadManager.Request request = new DownloadManager.Request(resource);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
			difficulty.getBeatmapSetId() + "(" + difficulty.getBeatmapId() + ").jpg");
		// Setting notification visibility needs API 11 or higher, so older devices keep the
		// default notification behaviour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		downloadManager.enqueue(request);
	}
	
}
