/*
 * Wires DownloadsActivity to the bound download service once binding completes. onServiceConnected
 * takes the service from the DownloadBinder and its beatmap list, builds a PNG image cache and an
 * ImageFetcher, and attaches the DownloadAdapter and the click, long-click and scroll listeners.
 * It also registers ProgressReceiver for the progress update and progress finished broadcasts.
 * Because all of this waits for the connection, activity fields such as adapter, imageFetcher and
 * broadcastManager stay unset until then. onServiceDisconnected clears the service and unregisters
 * the receiver.
 */
package com.myapp.downloader.activity;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.myapp.downloader.R;
import com.myapp.downloader.adapter.DownloadAdapter;
import com.myapp.downloader.service.DownloadBinder;
import com.myapp.downloader.util.ImageCacheConfig;
import com.myapp.downloader.util.ImageFetcher;

final class DownloadServiceConnection implements ServiceConnection {

	final DownloadsActivity activity;

	DownloadServiceConnection(DownloadsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName arg0, IBinder arg1) {
		activity.service = ((DownloadBinder) arg1).getService();
		activity.downloads = activity.service.getBeatmaps();

		ImageCacheConfig imageCacheConfig = new ImageCacheConfig(activity, "images");
		imageCacheConfig.compressFormat = Bitmap.CompressFormat.PNG;
		imageCacheConfig.init();
		// Fetched images are sized to the download icon dimension.
		activity.imageFetcher = new ImageFetcher(activity,
			activity.getResources().getDimensionPixelSize(R.dimen.item_download_icon_size));
		activity.imageFetcher.addImageCache(activity.getSupportFragmentManager(), imageCacheConfig);
		activity.imageFetcher.initCache();
		activity.imageFetcher.resumeWork();
		
		activity.adapter = new DownloadAdapter(activity, activity.downloads, activity.imageFetcher);
		activity.listView.setAdapter(activity.adapter);
		// Each listener receives this connection and reaches the activity through its activity
		// field.
		activity.listView.setOnItemClickListener(new DownloadItemClickListener(this));
		activity.listView.setOnItemLongClickListener(new DownloadLongClickListener(this));
		activity.listView.setOnScrollListener(new DownloadScrollListener(this));
		
		activity.broadcastManager = LocalBroadcastManager.getInstance(activity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.myapp.downloader.progressupdate");
		intentFilter.addAction("com.myapp.downloader.progressfinished");
		activity.receiver = new ProgressReceiver(this);
		// The receiver is registered with LocalBroadcastManager, so it gets only broadcasts sent
		// inside this app's process.
		activity.broadcastManager.registerReceiver(activity.receiver, intentFilter);

		// With no downloads, the background view is shown and its frame animation started. The
		// cast requires that background to be an AnimationDrawable.
		if (activity.downloads.size() == 0) {
			activity.backgroundView.setVisibility(View.VISIBLE);
			((AnimationDrawable) activity.backgroundView.getBackground()).start();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		activity.service = null;
		// This depends on onServiceConnected having already set broadcastManager and receiver.
		activity.broadcastManager.unregisterReceiver(activity.receiver);
	}
	
}
