/*
 * Plays an audio preview of the beatmap passed in the intent and shows its title, artist and a
 * full-screen background. The background comes from the cover entry in a 10 MiB disk cache; it is
 * decoded at screen size, then either blurred on a separate thread or set directly. Playback
 * either streams the preview URL at once or goes through SongPreviewLoadTask when the full-song
 * preference is set. updateProgress moves the seek bar once a second while playing, and releasing
 * the bar seeks within the buffered part. The activity closes when playback completes, and
 * onDestroy stops pending updates and releases the player, task, bitmap and cache.
 */
package com.myapp.downloader.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.util.AndroidUtils;
import com.myapp.downloader.util.BitmapDrawables;
import com.myapp.downloader.util.CacheUtils;
import com.myapp.downloader.util.DiskCache;
import com.myapp.downloader.util.DiskCacheSnapshot;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class SongPreviewActivity extends Activity implements
		OnBufferingUpdateListener, OnCompletionListener, OnClickListener,
		OnTouchListener {
	/**
	 * Set to null after release in onDestroy; updateProgress checks for null before using it.
	 */
	MediaPlayer player;
	String previewUrl;
	private String coverUrl, previewTitle, previewArtist, songTitle,
			songArtist;
	private Button backButton;
	SeekBar progressBar;
	private TextView titleView, artistView, modeView;
	private boolean looping, fullSong, useNonEnglish;
	private File cacheDir;
	private DiskCache diskCache;
	private AsyncTask loadTask;
	Bitmap background;
	/**
	 * duration is the total used for progress percentages and seek targets; blurRadius selects the
	 * blurred background when it is 1 to 25.
	 */
	int duration, blurRadius;
	Beatmap beatmap;
	/**
	 * Created with the activity, so posted progress updates run on the UI thread; onDestroy clears
	 * all of them.
	 */
	final Handler handler = new Handler();

	// Moves the progress bar along while playing and schedules the next update.
	static void updateProgress(SongPreviewActivity activity) {
		if (activity.player != null) {
			if (activity.player.isPlaying()) {
				// Position as a percent of duration, e.g. 30000 of 60000 gives 50.
				activity.progressBar.setProgress((int) ((float) activity.player.getCurrentPosition() / activity.duration * 100.0F));
			}
			// Reschedules only while playing, so polling stops by itself after a pause or the end
			// of the track.
			if (activity.player.isPlaying()) {
				ProgressUpdater updater = new ProgressUpdater(activity);
				activity.handler.postDelayed(updater, 1000L);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Tapping outside this window does not close it; the call exists only from Honeycomb
			// on.
			setFinishOnTouchOutside(false);
		}
		beatmap = getIntent().getParcelableExtra("beatmap");
		MobclickAgent.onEvent(this, "preview");

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		previewUrl = "http://b.ppy.sh/preview/" + beatmap.getId() + ".mp3";
		previewTitle = beatmap.getCreator();
		previewArtist = beatmap.getTitle();
		songTitle = beatmap.getCoverUrl();
		songArtist = beatmap.getFileName();
		coverUrl = beatmap.getMd5();
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults are blur radius 4, non-English names on, no looping and the one-minute preview.
		blurRadius = preferences.getInt("PreviewBlur", 4);
		useNonEnglish = preferences.getBoolean("nonEnglish", true);
		looping = preferences.getBoolean("loopingPreview", false);
		fullSong = preferences.getBoolean("previewFullSong", false);

		cacheDir = CacheUtils.getDiskCacheDir(this, "http");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		try {
			// 10485760 bytes is 10 × 1024 × 1024, a 10 MiB limit.
			diskCache = DiskCache.open(cacheDir, 10485760L);
		} catch (IOException e) {
			// With no cache, no background is loaded and the default layout stays.
			diskCache = null;
			e.printStackTrace();
		}

		View backgroundContainer = findViewById(R.id.layout);

		if (diskCache != null) {
			String cacheKey = CacheUtils.getCacheKey(coverUrl);
			DiskCacheSnapshot snapshot = null;
			FileInputStream inputStream = null;
			FileDescriptor fileDescriptor = null;
			try {
				snapshot = diskCache.get(cacheKey);
				if (snapshot != null) {
					// The cache stream is used as a FileInputStream so its file descriptor can be
					// decoded directly.
					inputStream = (FileInputStream) snapshot.getInputStream();
					fileDescriptor = inputStream.getFD();
				}
				if (fileDescriptor != null) {
					DisplayMetrics metrics = new DisplayMetrics();
			        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			        int height = metrics.heightPixels;
			        int width = metrics.widthPixels;

			        final BitmapFactory.Options options = new BitmapFactory.Options();
			        // The first pass reads only the image size; the sample size for the screen is
			        // then worked out, and the second pass decodes the scaled bitmap.
			        options.inJustDecodeBounds = true;
			        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
			        options.inSampleSize = AndroidUtils.calculateInSampleSize(options, width, height);
			        options.inJustDecodeBounds = false;
			        background = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The stream is closed even if reading or decoding fails.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ignored){}
				}
			}
			if (background != null) {
				// A radius of 1 to 25 is blurred off the UI thread; 0 or anything outside that
				// range shows the bitmap as it is.
				if (blurRadius > 0 && blurRadius <= 25) {
					new Thread(new PreviewBackgroundTask(this, backgroundContainer)).start();
				} else {
					View contentContainer = findViewById(R.id.relativeLayout);
					// The inner container is made transparent so the outer background shows
					// through.
					contentContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					Drawable drawable = BitmapDrawables.fromBitmap(getResources(), background);
					// setBackground exists only from Jelly Bean on, so older versions use
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						backgroundContainer.setBackgroundDrawable(drawable);
					} else {
						backgroundContainer.setBackground(drawable);
					}
				}
			}
		}
		modeView = (TextView) findViewById(R.id.current_mode);
		if (fullSong) {
			modeView.setText(R.string.full_song_preview);
		} else {
			modeView.setText(R.string.one_minute_preview);
		}
		titleView = (TextView) findViewById(R.id.preview_title);
		// The literal string "null" counts as missing, the same as an empty string.
		if (useNonEnglish && !TextUtils.isEmpty(songTitle) && !songTitle.equals("null")) {
			titleView.setText(songTitle);
		} else {
			titleView.setText(previewTitle);
		}
		artistView = (TextView) findViewById(R.id.preview_artist);
		if (useNonEnglish && !TextUtils.isEmpty(songArtist) && !songArtist.equals("null")) {
			artistView.setText(songArtist);
		} else {
			artistView.setText(previewArtist);
		}
		backButton = (Button) findViewById(R.id.button_cancel);
		backButton.setOnClickListener(this);
        progressBar = (SeekBar) findViewById(R.id.progressBar1);
        // Progress and buffering values are on a 0–100 scale; SeekBar clamps anything above 99 to
        // the maximum.
        progressBar.setMax(99);
        progressBar.setOnTouchListener(this);
		player = new MediaPlayer();
		player.setLooping(looping);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(new PreviewPreparedListener(this));
		// Full-song mode goes through the load task; otherwise the preview URL is streamed at
		// once.
		if (fullSong) {
			loadTask = new SongPreviewLoadTask(this).execute();
		} else {
			startPlayback();
		}
	}

	/**
	 * Prepares asynchronously, so playback starts from the prepared listener; on IOException the
	 * error is printed and the player stays unprepared.
	 */
	final void startPlayback() {
		try {
            player.setDataSource(previewUrl);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_cancel:
			finish();
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == R.id.progressBar1) {
			SeekBar bar = (SeekBar) view;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (player != null && player.isPlaying()) {
					int progress;
					// Seeks no further than the buffered part, e.g. duration 60000, thumb at 80,
					// buffered 50 gives 60000 × 50 / 100 = 30000.
					if (bar.getProgress() < bar.getSecondaryProgress()) {
						progress = duration * bar.getProgress() / 100;
					} else {
						progress = duration * bar.getSecondaryProgress() / 100;
					}
					player.seekTo(progress);
				}
				break;
			}
		}
		// Returning false lets the SeekBar also handle the touch, so the thumb still moves.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Ends the activity when the track ends; with looping on, MediaPlayer does not report
		// completion.
		finish();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
		// Secondary progress shows how much has buffered, which caps the seek target in onTouch.
		progressBar.setSecondaryProgress(percent);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pending progress updates are removed before the player is released and set to null.
		handler.removeCallbacksAndMessages(null);
		if (player != null) {
			try {
				player.release();
				player = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A full-song load still pending or running is cancelled with interrupt.
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		if (background != null && !background.isRecycled()) {
			background.recycle();
			background = null;
		}
		if (diskCache != null) {
			try {
				diskCache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
