/*
 * Lets the user pick a download location with a FileBrowser view and saves it under the
 * "download_path" preference. The browser reports each directory change and file selection back
 * here, and the latest one replaces selectedPath. OK writes that path and closes; Cancel closes
 * without saving.
 */
package com.myapp.downloader.activity;

import android.app.Activity;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.myapp.downloader.R;
import com.myapp.downloader.widget.FileBrowser;
import com.myapp.downloader.widget.FileBrowserListener;

public class SelectDownloadFolderActivity extends Activity implements
		OnClickListener, FileBrowserListener {
	private String selectedPath;

	/**
	 * Starts at the external storage root, so pressing OK before any navigation saves that path.
	 */
	public SelectDownloadFolderActivity() {
		selectedPath = Environment.getExternalStorageDirectory()
				.getPath();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_folder);

		FileBrowser fileBrowser = (FileBrowser) findViewById(R.id.folder_list);
		fileBrowser.setListener(this);

		((Button) findViewById(R.id.button_ok)).setOnClickListener(this);
		((Button) findViewById(R.id.button_cancel)).setOnClickListener(this);
	}

	@Override
	public final void onDirectoryChanged(String path) {
		setTitle(path);
		selectedPath = path;
	}

	@Override
	public final void onFileSelected(String path) {
		selectedPath = path;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_ok:
			Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
					.edit();
			editor.putString("download_path", selectedPath);
			// commit() writes synchronously, so the value is stored before finish runs.
			editor.commit();
			// fall through: close after saving
		case R.id.button_cancel:
			finish();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
