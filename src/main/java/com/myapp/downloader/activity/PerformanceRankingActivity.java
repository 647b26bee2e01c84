/*
 * Shows a paged performance ranking list that PerformanceLoadTask fills, with a ranking-type
 * spinner placed in the action bar. Swipe-to-refresh restarts from page 1; that path and reload
 * both cancel an unfinished task and set loading before starting a new one. onNoMorePages and
 * onLoadFinished reset the paging and loading state. An optional country code in the intent
 * becomes a localized country name in the title, and the mode, list, first visible row and next
 * page survive recreation through the saved bundle.
 */
package com.myapp.downloader.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.MenuItem;
import com.myapp.downloader.R;
import com.myapp.downloader.adapter.PerformanceAdapter;
import com.myapp.downloader.util.AndroidUtils;
import com.myapp.downloader.util.DatabaseManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class PerformanceRankingActivity extends SherlockFragmentActivity implements SwipeRefreshLayout.OnRefreshListener
{

	SwipeRefreshLayout swipeRefresh;

	/**
	 * Index of the selected ranking type, used as the spinner's starting selection and restored
	 * from the bundle.
	 */
	int mode;
	ArrayList rankings;
	PerformanceAdapter rankingAdapter;
	private PerformanceLoadTask rankingTask;
	private int scrollPosition = 0;
	boolean loading = false;
	ListView listView;
	Pattern numberPattern;
	String country;

	int nextPage;

	DatabaseManager searchHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.performance_ranking_activity);

		com.actionbarsherlock.app.ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);

		MobclickAgent.onEvent(this, "PerformanceRanking");

		country = getIntent().getStringExtra("country");
		// A missing or empty country keeps the default title. Otherwise the code is shown as a
		// country name in the device locale, e.g. "DE" appears as Germany in English.
		if(!TextUtils.isEmpty(country))
		{
			Locale loc = new Locale("", country);
			String name = loc.getDisplayCountry();
			setTitle(name + " - " + getResources().getString(R.string.performance_ranking));
		}

		searchHistory = new DatabaseManager();
		searchHistory.open(this);

		mode = 0;

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setColorScheme(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);
		swipeRefresh.setOnRefreshListener(this);
		listView = (ListView) findViewById(R.id.rankingList);

		// The next page is written and read under the key nexePage, so both places must keep the
		// same spelling.
		if(savedInstanceState != null)
		{
			mode = savedInstanceState.getInt("mode", 0);
			scrollPosition = savedInstanceState.getInt("position");
			rankings = savedInstanceState.getParcelableArrayList("data");
			nextPage = savedInstanceState.getInt("nexePage");
		}
		else
		{
			rankings = new ArrayList();
		}

		listView.setOnItemClickListener(new PerformanceClickListener(this));
		listView.setOnScrollListener(new PerformanceScrollListener(this));

		rankingAdapter = new PerformanceAdapter(this, rankings);
		listView.setAdapter(rankingAdapter);

		// Compiled once here and kept in a field.
		numberPattern = Pattern.compile("\\d+");

		ActionBar actionBar = getSupportActionBar();

		Context themedContext = actionBar.getThemedContext();

		ArrayAdapter adapter = new ArrayAdapter(
				themedContext, R.layout.support_simple_spinner_dropdown_item,
				getResources().getStringArray(R.array.ranking_type));
		adapter.setDropDownViewResource(R.layout.abs__simple_dropdown_item_1line);

		// The spinner is built in code, wrapped in a right-aligned custom action bar view, and
		// RankingSpinnerSetup is posted to run after onCreate returns.
		IcsSpinner spinner = new IcsSpinner(this, null, R.attr.actionDropDownStyle);
		spinner.setAdapter(adapter);
		spinner.setSelection(mode);
		spinner.post(new RankingSpinnerSetup(this, spinner));

		IcsLinearLayout customView = (IcsLinearLayout) getLayoutInflater().inflate(R.layout.abs__spinner_layout,
				null);

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll.gravity = Gravity.CENTER;

		customView.addView(spinner, ll);
		customView.setGravity(Gravity.RIGHT);

		actionBar.setCustomView(customView, new com.actionbarsherlock.app.ActionBar.LayoutParams(Gravity.RIGHT));
		actionBar.setDisplayShowCustomEnabled(true);

		// Loads page 1 on a fresh start or when the restored list is empty; otherwise scrolls back
		// to the saved row.
		if(savedInstanceState == null || rankings.size() == 0)
		{
			onRefresh();
		}
		else
		{
			listView.smoothScrollToPosition(scrollPosition);
		}

		AndroidUtils.applyBlurredBackground(this, actionBar);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("mode", mode);
		outState.putParcelableArrayList("data", rankings);
		outState.putInt("position", listView.getFirstVisiblePosition());
		outState.putInt("nexePage", nextPage);
	}

	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Resets to page 1, cancels an unfinished task and starts a new one with replaceExisting set.
	 * execute() runs it on AsyncTask's default executor, unlike the thread-pool calls in
	 * MainActivity.
	 */
	@Override
	public void onRefresh()
	{
		nextPage = 1;
		loading = true;
		if(rankingTask != null && rankingTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			rankingTask.cancel(true);
		}
		rankingTask = new PerformanceLoadTask(this);
		rankingTask.replaceExisting = true;
		rankingTask.execute();
	}

	final void onNoMorePages()
	{
		nextPage = 0;
	}

	final void onLoadFinished()
	{
		loading = false;
	}

	/**
	 * Like onRefresh, but keeps nextPage and does not set replaceExisting on the new task.
	 */
	public final void reload()
	{
		loading = true;
		if(rankingTask != null && rankingTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			rankingTask.cancel(true);
		}
		rankingTask = new PerformanceLoadTask(this);
		rankingTask.execute();
	}

	/**
	 * Cancels an unfinished load before the activity is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		if(rankingTask != null && rankingTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			rankingTask.cancel(true);
		}
		super.onDestroy();
	}
}
