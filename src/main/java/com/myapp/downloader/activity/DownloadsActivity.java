/*
 * Shows the download list by binding to DownloadService, and offers menu actions that pause, queue
 * or clear downloads. The service is bound in onCreate and unbound in onDestroy with the same
 * connection object. broadcastManager, service and imageFetcher are not assigned in the lifecycle
 * code shown, which is why imageFetcher is null-checked in onDestroy, onPause and onResume.
 * Pause-all sends a local broadcast, while queue-all and remove-completed each run as an
 * AsyncTask. A tap is ignored while its guarding task is unfinished.
 */
package com.myapp.downloader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.myapp.downloader.R;
import com.myapp.downloader.adapter.DownloadAdapter;
import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.service.DownloadService;
import com.myapp.downloader.util.AndroidUtils;
import com.myapp.downloader.util.ImageFetcher;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

public class DownloadsActivity extends SherlockFragmentActivity {
	public int scrollState = 0;

	ListView listView;

	ImageView backgroundView;

	LocalBroadcastManager broadcastManager;

	DownloadService service;

	ImageFetcher imageFetcher;

	BroadcastReceiver receiver;

	LinkedList<Beatmap> downloads;

	DownloadAdapter adapter;

	/**
	 * The connection is built when the activity is constructed, so bindService and unbindService
	 * receive the same instance.
	 */
	private ServiceConnection connection = new DownloadServiceConnection(this);
	private AsyncTask queueAllTask, removeCompletedTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloads);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.list);
		backgroundView = (ImageView) findViewById(R.id.background);

		backgroundView.setBackgroundResource(R.drawable.cover);

		Intent intent = new Intent(this, DownloadService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running.
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
		
		AndroidUtils.applyBlurredBackground(this,
				getSupportActionBar());
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);

		// Both background tasks are cancelled so that they do not run on after the activity is
		// destroyed.
		if (queueAllTask != null
				&& queueAllTask.getStatus() != AsyncTask.Status.FINISHED) {
			queueAllTask.cancel(true);
		}

		if (removeCompletedTask != null
				&& removeCompletedTask.getStatus() != AsyncTask.Status.FINISHED) {
			removeCompletedTask.cancel(true);
		}

		super.onDestroy();

		// imageFetcher can be null, because it is only set outside this lifecycle code. That is why
		// it is checked here and in onPause and onResume.
		if (imageFetcher != null) {
			imageFetcher.closeCache();
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();

		// Turns off paused work, tells pending image tasks to exit early and flushes the cache
		// while the activity is hidden; onResume turns exit-early back off.
		if (imageFetcher != null) {
			imageFetcher.setPauseWork(false);
			imageFetcher.setExitTasksEarly(true);
			imageFetcher.flushCache();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.downloads, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();

		if (imageFetcher != null) {
			imageFetcher.setExitTasksEarly(false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_pause_all:
			// Pausing is guarded by queueAllTask, so pause-all does nothing while a queue-all task
			// is still running.
			if (queueAllTask != null
					&& queueAllTask.getStatus() != AsyncTask.Status.FINISHED) {
				// Breaking here leaves result true, so the item counts as handled even though no
				// action runs.
				break;
			}

			// The action string must match the one the receiving side listens for, since nothing
			// else links the two.
			broadcastManager.sendBroadcast(new Intent(
					"com.myapp.downloader.pausealltask"));
			result = super.onOptionsItemSelected(item);
			break;
		case R.id.action_queue_all:
			if (queueAllTask != null
					&& queueAllTask.getStatus() != AsyncTask.Status.FINISHED) {
				break;
			}

			// From Honeycomb on, execute() runs tasks one at a time on a serial executor; the
			// thread pool lets this task run beside others, while older versions already run
			// execute() in a pool.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				queueAllTask = new QueueDownloadsTask(this)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				queueAllTask = new QueueDownloadsTask(this).execute();
			}
			result = super.onOptionsItemSelected(item);
			break;
		case R.id.action_remove_completed:
			// A second tap while removal is still running is ignored rather than starting an
			// overlapping task.
			if (removeCompletedTask != null
					&& removeCompletedTask.getStatus() != AsyncTask.Status.FINISHED) {
				break;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				removeCompletedTask = new RemoveCompletedTask(this)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				removeCompletedTask = new RemoveCompletedTask(this).execute();
			}
			result = super.onOptionsItemSelected(item);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
