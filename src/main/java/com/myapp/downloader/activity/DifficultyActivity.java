/*
 * Lists the difficulties of one beatmap set, named by the "beatmapSetId" intent extra, in a
 * swipe-to-refresh list. onCreate wires the list to a DifficultyAdapter over the items list and
 * attaches the click listeners. It then starts a BeatmapListTask whose single argument is the set
 * id as a string. onRefresh and onDestroy both cancel an unfinished task, and onRefresh then
 * starts a new one.
 */
package com.myapp.downloader.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.myapp.downloader.R;
import com.myapp.downloader.adapter.DifficultyAdapter;
import com.myapp.downloader.util.AndroidUtils;
import com.myapp.downloader.util.DatabaseManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DifficultyActivity extends SherlockActivity implements OnRefreshListener {
	int beatmapSetId;
	SwipeRefreshLayout refreshLayout;
	DifficultyAdapter adapter;
	DatabaseManager helper;
	ArrayList items;
	private AsyncTask loadTask;
	private ListView listView;

	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "details");

		setContentView(R.layout.activity_difficulty);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// When the extra is missing, this is -1, and the task still receives "-1".
		beatmapSetId = getIntent().getIntExtra("beatmapSetId", -1);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_best_performance);
		refreshLayout.setColorScheme(R.color.refresh_color_one, R.color.refresh_color_two,
				R.color.refresh_color_three, R.color.refresh_color_four);
		refreshLayout.setOnRefreshListener(this);

		listView = (ListView) findViewById(R.id.list);
		items = new ArrayList<>();
		helper = new DatabaseManager();
		adapter = new DifficultyAdapter(this, items);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new DifficultyClickListener(this));

		// The long-click listener is attached only on API 9 and later; older devices get only tap
		// handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			listView.setOnItemLongClickListener(new DifficultyLongClickListener(this));
		}

		// execute returns the task itself, and it is kept so onRefresh and onDestroy can cancel
		// it.
		loadTask = new BeatmapListTask(this).execute(String
				.valueOf(beatmapSetId));
		AndroidUtils.applyBlurredBackground(this,
				getSupportActionBar());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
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
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
			loadTask.cancel(true);

		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Cancelling before replacing the task means that only the newest load stays referenced.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
			loadTask.cancel(true);

		loadTask = new BeatmapListTask(this).execute(String
				.valueOf(beatmapSetId));
	}
}
