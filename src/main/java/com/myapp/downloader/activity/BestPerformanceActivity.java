/*
 * Shows a paged list of one user's results in a swipe-to-refresh list, in one of two variants
 * chosen by the "type" intent extra. onCreate reads the user, mode and type extras, builds the
 * title and query type, and wires the list to an adapter over the items list. It then starts the
 * first load through onRefresh. Each load runs in a BestPerformanceTask. The loading flag and page
 * counter are state that onRefresh and reload set, and that onLoadFinished and onNoMorePages
 * reset.
 */
package com.myapp.downloader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.myapp.downloader.R;
import com.myapp.downloader.adapter.BestPerformanceAdapter;
import com.myapp.downloader.util.AndroidUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BestPerformanceActivity extends SherlockActivity implements
		OnRefreshListener {
	int userId;
	private String userName;
	int mode;

	ArrayList items;
	BestPerformanceAdapter adapter;
	SwipeRefreshLayout refreshLayout;
	private ListView listView;

	int page;
	SimpleDateFormat dateFormat, shortDateFormat;

	boolean loading = false;
	private BestPerformanceTask loadTask;
	// 是否显示BestPerformance或者First Place的信息
	boolean isBestPerformance;
	/** 请求的类型：pp为BestPerformance，p为First Place */
	String queryType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_best_performance);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent i = getIntent();

		userId = i.getIntExtra("userId", 0);
		userName = i.getStringExtra("userName");
		mode = i.getIntExtra("mode", 0);
		// A "type" extra must be present; "BP" selects the best-performance variant, and any other
		// value selects the first-place one.
		isBestPerformance = i.getStringExtra("type").equals("BP");

		String[] modes = getResources().getStringArray(
				R.array.users_dialog_array);
		// mode indexes users_dialog_array, so it must be within that array; it defaults to 0 when
		// the extra is absent.
		String modeString = modes[mode];

		if (isBestPerformance) {
			this.setTitle(userName
					+ " - "
					+ getResources().getString(
							R.string.user_details_best_performance) + "("
					+ modeString + ")");
			queryType = "pp";
			MobclickAgent.onEvent(this, "BestPerformance");
		} else {
			this.setTitle(userName
					+ " - "
					+ getResources().getString(R.string.user_details_first_place)
					+ "(" + modeString + ")");
			queryType = "p";
			MobclickAgent.onEvent(this, "FirstPlace");
		}

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_best_performance);
		refreshLayout.setColorScheme(R.color.refresh_color_one,
				R.color.refresh_color_two, R.color.refresh_color_three,
				R.color.refresh_color_four);
		refreshLayout.setOnRefreshListener(this);

		listView = (ListView) findViewById(R.id.list);

		listView.setOnItemClickListener(new BestPerformanceItemClickListener(
				this));
		listView.setOnScrollListener(new BestPerformanceScrollListener(this));

		items = new ArrayList<>();
		adapter = new BestPerformanceAdapter(this, items);
		listView.setAdapter(adapter);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
		shortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// The first load starts only here, after the list, adapter and date formats exist.
		onRefresh();
		
		AndroidUtils.applyBlurredBackground(this,
				getSupportActionBar());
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onRefresh() {
		// Going back to page 0 and setting clearOnLoad is the only thing that separates a refresh
		// from reload.
		page = 0;
		loading = true;

		// An unfinished task is cancelled first, so only the newest task stays referenced and can
		// be cancelled later.
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}

		loadTask = new BestPerformanceTask(this);
		loadTask.clearOnLoad = true;
		loadTask.execute();
	}

	final void onNoMorePages() {
		page = 0;
	}

	final void onLoadFinished() {
		loading = false;
	}

	/**
	 * Unlike onRefresh, this keeps the current page and leaves clearOnLoad unset on the new task.
	 */
	public final void reload() {
		loading = true;

		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}

		loadTask = new BestPerformanceTask(this);
		loadTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Cancels a running load so it does not outlive the activity.
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}
}
