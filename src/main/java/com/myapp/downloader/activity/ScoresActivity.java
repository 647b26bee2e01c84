/*
 * Shows a ranking list for one beatmap, using the id, game mode, title and difficulty passed in
 * the launching intent. onCreate builds the swipe-to-refresh list, an image fetcher with a disk
 * cache for row thumbnails, the score adapter over a shared list, and a mode spinner in the action
 * bar; it then calls onRefresh for the first load. onRefresh is also the swipe callback: it
 * cancels any unfinished ScoreLoadTask and starts a new one with the beatmap id as a string.
 * onPause flushes the image cache, and onDestroy cancels the load before closing the cache.
 */
package com.myapp.downloader.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.MenuItem;
import com.myapp.downloader.R;
import com.myapp.downloader.adapter.ScoreAdapter;
import com.myapp.downloader.util.AndroidUtils;
import com.myapp.downloader.util.DatabaseManager;
import com.myapp.downloader.util.ImageCacheConfig;
import com.myapp.downloader.util.ImageFetcher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ScoresActivity extends SherlockFragmentActivity implements
        SwipeRefreshLayout.OnRefreshListener {
	SwipeRefreshLayout refreshLayout;
	DatabaseManager searchHistory;
	/**
	 * Defaults to -1 when the intent has no id; the value is still sent to the load task, as "-1".
	 */
	private int beatmapId;
	/**
	 * Index into modeNames and the spinner's starting position; defaults to 0.
	 */
	int mode;
	private String title, difficulty, modeNames[];
	ImageFetcher imageFetcher;
    ScoreAdapter scoresAdapter;
    ListView listView;
	/**
	 * Holds only the newest load so onRefresh and onDestroy can cancel it.
	 */
	private AsyncTask loadTask;
	/**
	 * The same list instance is handed to scoresAdapter, so the adapter reads whatever this list
	 * holds.
	 */
	ArrayList scores;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "Ranking");

		beatmapId = getIntent().getIntExtra("beatmapId", -1);
		mode = getIntent().getIntExtra("mode", 0);
		title = getIntent().getStringExtra("title");
		difficulty = getIntent().getStringExtra("difficulty");
		// The combined title needs both extras, e.g. "Song" and "Hard" give "Song(Hard)"; if
		// either is missing, the generic scores title is used.
		if (title != null && difficulty != null) {
			setTitle(title + "(" + difficulty + ")");
		} else {
			setTitle(R.string.action_scores);
		}
		setContentView(R.layout.activity_scores);
		searchHistory = new DatabaseManager();
		searchHistory.open(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		refreshLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.swipe_container);
		refreshLayout.setColorScheme(R.color.swipe_color_1,
				R.color.swipe_color_2, R.color.swipe_color_3,
				R.color.swipe_color_4);
		refreshLayout.setOnRefreshListener(this);
		
        listView = (ListView) findViewById(R.id.list);
        scores = new ArrayList();

        // Thumbnails are cached under an "images" subfolder and stored as PNG.
        ImageCacheConfig cacheConfig = new ImageCacheConfig(this, "images");

        cacheConfig.compressFormat = Bitmap.CompressFormat.PNG;
        cacheConfig.init();

        imageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size));
       	imageFetcher.addImageCache(getSupportFragmentManager(), cacheConfig);
        // The cache is opened and loading resumed before the adapter is built, because the adapter's
        // rows load thumbnails through it.
        imageFetcher.initCache();
        imageFetcher.resumeWork();

		scoresAdapter = new ScoreAdapter(this, scores, imageFetcher);
		// The spinner's listener may be attached after its first selection, so the adapter gets the
		// mode here.
		scoresAdapter.setMode(mode);
		listView.setAdapter(scoresAdapter);
        listView.setOnItemClickListener(new ScoreClickListener(this));
        listView.setOnScrollListener(new ScoreScrollListener(this));

		ActionBar actionBar = getSupportActionBar();

		Context context = actionBar.getThemedContext();
		modeNames = getResources().getStringArray(R.array.gamemode);
		ArrayAdapter<CharSequence> list = new ArrayAdapter<CharSequence>(
				context, R.layout.sherlock_spinner_item, modeNames);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

        IcsSpinner spinner = new IcsSpinner(this, null,
				R.attr.actionDropDownStyle);
		spinner.setAdapter(list);
		spinner.setSelection(mode);
		// The spinner setup runs later from the spinner's message queue, after setSelection(mode)
		// has already applied.
		spinner.post(new ScoreSpinnerSetup(this, spinner));

		// The spinner sits centred inside an inflated layout that is placed on the right of the
		// action bar as a custom view.
		IcsLinearLayout layout = (IcsLinearLayout) getLayoutInflater().inflate(
				R.layout.abs__spinner_layout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		layout.addView(spinner, params);
		layout.setGravity(Gravity.RIGHT);

		actionBar.setCustomView(layout, new ActionBar.LayoutParams(Gravity.RIGHT));
		actionBar.setDisplayShowCustomEnabled(true);

		// The first load uses the same path as a swipe refresh.
		onRefresh();
		
        AndroidUtils.applyBlurredBackground(this, actionBar);
	}

	@Override
	public void onRefresh() {
		// A previous load still pending or running is cancelled with interrupt, so repeated swipes
		// don't stack loads.
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		// From Honeycomb on, plain execute() runs all AsyncTasks one at a time, so the thread pool
		// lets this load run beside other tasks; older versions already run execute() on a pool.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadTask = new ScoreLoadTask(this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { String.valueOf(beatmapId) });
		} else {
			loadTask = new ScoreLoadTask(this).execute(String
					.valueOf(beatmapId));
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
		// Unpauses the fetcher so it is not left blocked while the activity is away, then flushes
		// the cache.
		imageFetcher.setPauseWork(false);
		imageFetcher.flushCache();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The load is cancelled before teardown; the image cache is closed last.
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		super.onDestroy();
		imageFetcher.closeCache();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up in the action bar just finishes this activity.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
