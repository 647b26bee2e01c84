/*
 * Answers a long press on a difficulty row with a cancelable dialog offering to download its
 * cover. Its confirm button runs CoverDownloadClickListener, which reaches the activity through
 * this listener's package-visible activity field.
 */
package com.myapp.downloader.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.BeatmapDifficulty;

final class DifficultyLongClickListener implements AdapterView.OnItemLongClickListener {

	final DifficultyActivity activity;

	DifficultyLongClickListener(DifficultyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		BeatmapDifficulty beatmapDifficulty = (BeatmapDifficulty) arg0.getItemAtPosition(arg2);
		if (beatmapDifficulty != null) new AlertDialog.Builder(activity).setCancelable(true)
			.setMessage(R.string.text_download_cover)
			.setPositiveButton(R.string.text_confirm, new CoverDownloadClickListener(this, beatmapDifficulty))
			.setNegativeButton(R.string.text_cancel, null).show();
		// Returning true consumes the long press even when the row has no item, so no ordinary
		// click follows it.
		return true;
	}

}
