/*
 * Shows one player's profile: a stats header above a list of events, a game-mode spinner in the
 * action bar, a search box with name suggestions, and a user list fragment. On phones that list
 * slides in; on wide layouts it sits beside the content. onCreate wires the views, then either
 * restores the user and events from saved state or calls onRefresh, which runs search() for the
 * current name on a UserInfoTask. populateUser() reads the user field, so that field must be set
 * first. Package-private fields such as user, events, eventAdapter, listView and refreshLayout are
 * shared with the listener and task classes built with this activity.
 */
package com.myapp.downloader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.myapp.downloader.R;
import com.myapp.downloader.adapter.EventAdapter;
import com.myapp.downloader.bean.Event;
import com.myapp.downloader.bean.User;
import com.myapp.downloader.fragment.UserListFragment;
import com.myapp.downloader.util.AndroidUtils;
import com.myapp.downloader.util.DatabaseManager;
import com.myapp.downloader.util.ImageCacheConfig;
import com.myapp.downloader.util.ImageFetcher;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class UserActivity extends SlidingFragmentActivity implements
		SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener,
		SearchView.OnSuggestionListener
{
	private SlidingMenu slidingMenu;

	private UserListFragment userFragment;

	/**
	 * True when the content layout itself holds empty_view; the user list then stays on screen and
	 * sliding is turned off.
	 */
	private boolean dualPane;
	SwipeRefreshLayout refreshLayout;

	private TextView nameView;
	private TextView ppView;
	private TextView countryView;
	private TextView playCountView;
	private TextView accuracyView;
	private TextView countSsView;
	private TextView countSView;
	private TextView countAView;
	private TextView levelView;

	private TextView rankedScoreView;
	private TextView totalScoreView;
	private TextView idView;
	private String userName;

	ImageFetcher imageFetcher;
	private ImageView avatarView;
	private View flagView;
	private ImageView flagImage;

	private ProgressBar levelProgress;
	/**
	 * Holds the running UserInfoTask so that a new search or onDestroy can cancel it.
	 */
	private AsyncTask searchTask;
	/**
	 * Header view
	 */
	private View headerView;
	/**
	 * Game-mode index from the intent or saved state, 0 by default. It selects the spinner item
	 * and is passed on to BestPerformanceActivity.
	 */
	int mode;
	/**
	 * Opened in onCreate and exposed through getStorage(); the favourite menu action writes to it.
	 */
	DatabaseManager storage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The name comes from the intent, then the default_user preference, then "sample_player";
		// populateUser later replaces it with user.getUsername().
		userName = getIntent().getStringExtra("userName");
		mode = getIntent().getIntExtra("mode", 0);
		if (userName == null)
			userName = PreferenceManager.getDefaultSharedPreferences(this)
					.getString("default_user", "sample_player");
		this.setTitle(userName);

		this.setContentView(R.layout.activity_user);


		ImageCacheConfig cacheParams = new ImageCacheConfig(this, "images");
		cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
		cacheParams.init();

		// The fetcher gets its cache before resumeWork() and initCache(), and is then shared with
		// EventAdapter and populateUser.
		imageFetcher = new ImageFetcher(this, 160);
		imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		imageFetcher.resumeWork();
		imageFetcher.initCache();

		storage = new DatabaseManager();
		storage.open(this);
		
		// The phone layout has no empty_view in the content, so the user list lives in the behind
		// view from slider_user. That view must be set before the fragment transaction below
		// targets empty_view.
		if (findViewById(R.id.empty_view) == null)
		{
			// Phone
			setBehindContentView(R.layout.slider_user);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

			dualPane = false;
		}
		else
		{
			// Dual pane
			setBehindContentView(new View(this));
			// In dual pane the behind view is an empty placeholder and sliding is off, because the
			// list already sits in the content.
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

			dualPane = true;
		}

		// A fresh start adds a new fragment. After recreation the fragment manager has already
		// restored it, so it is looked up instead of adding a second copy.
		if (savedInstanceState == null)
		{
			// add userFragment to contentView
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			userFragment = new UserListFragment();

			if (dualPane)
			{
				userFragment.showEmptyView();
			}

			t.replace(R.id.empty_view, userFragment);
			t.commit();

			// Created here so the EventAdapter built below receives a list rather than null.
			events = new ArrayList<Event>();
		}
		else
		{
			userFragment = (UserListFragment) getSupportFragmentManager().findFragmentById(
					R.id.empty_view);

			if (dualPane)
			{
				// Sliding is off in dual pane, so the saved open state of the sliding menu is
				// forced to false.
				savedInstanceState.putBoolean("SlidingActivityHelper.open", false);
				userFragment.showEmptyView();
			}

			// These keys match those written in onSaveInstanceState.
			events = savedInstanceState.getParcelableArrayList("data");
			user = savedInstanceState.getParcelable("user");
			mode = savedInstanceState.getInt("mode", 0);
			scrollPosition = savedInstanceState.getInt("position", 0);
		}

		slidingMenu = this.getSlidingMenu();

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);

		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);

		this.setSlidingActionBarEnabled(false);
		slidingMenu.setBehindScrollScale(0);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// set header view
		headerView = this.getLayoutInflater().inflate(R.layout.view_user_header, null);

		avatarView = (ImageView) headerView.findViewById(R.id.user_image);
		nameView = (TextView) headerView.findViewById(R.id.name_text);
		ppView = (TextView) headerView.findViewById(R.id.pp_text);
		
		flagView = headerView.findViewById(R.id.flag_border);
		countryView = (TextView) headerView.findViewById(R.id.country_text);
		flagImage = (ImageView) headerView.findViewById(R.id.flag_image);
		
		idView = (TextView) headerView.findViewById(R.id.id_text);
		playCountView = (TextView) headerView.findViewById(R.id.play_count_text);
		accuracyView = (TextView) headerView.findViewById(R.id.accuracy_text);
		rankedScoreView = (TextView) headerView.findViewById(R.id.ranked_score_text);
		totalScoreView = (TextView) headerView.findViewById(R.id.total_score_text);
		levelView = (TextView) headerView.findViewById(R.id.level_text);
		
		countSsView = (TextView) headerView.findViewById(R.id.ss_count_text);
		countSView = (TextView) headerView.findViewById(R.id.s_count_text);
		countAView = (TextView) headerView.findViewById(R.id.a_count_text);

		levelProgress = (ProgressBar) headerView.findViewById(R.id.level_progress);

		refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.refresh_layout);
		refreshLayout.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2,
				R.color.swipe_color_3, R.color.swipe_color_4);
		refreshLayout.setOnRefreshListener(this);

		listView = (ListView) this.findViewById(R.id.index_list);
		// The header is added before setAdapter, which older ListView versions require, and stays
		// hidden until populateUser shows it.
		listView.addHeaderView(headerView);
		headerView.setVisibility(View.GONE);

		eventAdapter = new EventAdapter(this, events, imageFetcher);
		listView.setAdapter(eventAdapter);
		listView.setOnItemClickListener(new UserEventClickListener(this));
		listView.setOnScrollListener(new UserScrollListener(this));

		ActionBar actionBar = this.getSupportActionBar();
		Context context = actionBar.getThemedContext();

		// The spinner lists modeNames, so mode is also a position in the game_mode array.
		modeNames = this.getResources().getStringArray(R.array.game_mode);

		// Create an adapter to stream data to the list for mode.
		ArrayAdapter<CharSequence> list = new ArrayAdapter<CharSequence>(context,
				R.layout.sherlock_spinner_item, modeNames);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

		IcsSpinner spinner = new IcsSpinner(this, null, R.attr.actionDropDownStyle);

		spinner.setAdapter(list);
		// The saved mode is selected here. post() runs SpinnerSetupRunnable on the UI thread only
		// after onCreate returns.
		spinner.setSelection(mode);
		spinner.post(new SpinnerSetupRunnable(this, spinner));

		// Layout
		IcsLinearLayout layout = (IcsLinearLayout) this.getLayoutInflater().inflate(
				R.layout.abs__action_bar_tab_bar_view, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;

		layout.addView(spinner, params);

		layout.setGravity(Gravity.RIGHT);

		ActionBar.LayoutParams p = new ActionBar.LayoutParams(Gravity.RIGHT);
		actionBar.setCustomView(layout, p);
		actionBar.setDisplayShowCustomEnabled(true);

		// Show users details
		if (savedInstanceState != null && user != null)
		{
			// A restored user rebuilds the header without a new lookup, and the list scrolls back
			// to the saved row; otherwise onRefresh searches for userName.
			this.populateUser();
			listView.smoothScrollToPosition(scrollPosition);
		}
		else
		{
			onRefresh();
		}
		
		AndroidUtils.applyBlurredBackground(this,this.getSupportActionBar());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saves what onCreate reads back: the events, the user (null if none is loaded), the first
		// visible row and the mode.
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("data", events);
		outState.putParcelable("user", user);
		outState.putInt("position", listView.getFirstVisiblePosition());
		outState.putInt("mode", mode);
	}

	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this);
		super.onPause();
		imageFetcher.setPauseWork(false);
		imageFetcher.flushCache();

		// An unfinished suggestion lookup is cancelled once the screen is no longer in front.
		if (suggestionTask != null && suggestionTask.getStatus() != Status.FINISHED)
		{
			suggestionTask.cancel(true);
		}
	}

	@Override
	protected void onResume()
	{
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling keeps a running search from delivering its result to a destroyed activity.
		if (searchTask != null && searchTask.getStatus() != Status.FINISHED)
		{
			searchTask.cancel(true);
		}

		super.onDestroy();
		imageFetcher.closeCache();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Set default is hidden when this name is already the default, using the same fallback as
		// onCreate. Add to favourites is hidden once the fragment's containsUser() reports the
		// name. Both are hidden where hasGingerbread() is false.
		menu.findItem(R.id.menu_default)
				.setVisible(AndroidUtils.hasGingerbread() && !userName.equals(sp.getString("default_user", "sample_player")));
		menu.findItem(R.id.menu_favorite)
				.setVisible(AndroidUtils.hasGingerbread() && !userFragment.containsUser(userName));
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{	
		// Search icon
		searchView = new SearchView(this.getSupportActionBar().getThemedContext());
		searchView.setQueryHint(this.getResources().getString(R.string.search_hint));
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);

		String[] suggestionFrom = { "user" };
		int[] suggestionTo = { android.R.id.text1 };
		suggestionAdapter = new SimpleCursorAdapter(getBaseContext(),
				android.R.layout.simple_list_item_1, null, suggestionFrom, suggestionTo, 0);
		searchView.setSuggestionsAdapter(suggestionAdapter);

		menu.add("Search").setIcon(R.drawable.av_search).setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		// Details
		MenuInflater menuInflater = this.getSupportMenuInflater();
		menuInflater.inflate(R.menu.user_events, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextSubmit(String searchText)
	{
		// Blank or whitespace-only input is ignored; true is returned either way, so the
		// SearchView does no default handling.
		if (searchText.trim().length() != 0)
		{
			if (searchView != null)
				searchView.clearFocus();

			search(searchText);
		}
		
		return true;
	}

	/**
	 * Looks up a user by name.
	 */
	public final void search(String searchText)
	{
		// Closes the sliding menu first so it does not hide the result.
		if (slidingMenu.isMenuShowing())
		{
			this.toggle();
		}

		// Only the newest lookup may deliver: an unfinished earlier task is cancelled, and a
		// cancelled AsyncTask never reaches onPostExecute.
		if (searchTask != null && searchTask.getStatus() != Status.FINISHED)
		{
			searchTask.cancel(true);
		}

		// compatible older sdk version when use AsyncTask with thread pool
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			searchTask = new UserInfoTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					searchText);
		}
		else
		{
			searchTask = new UserInfoTask(this).execute(searchText);
		}
	}

	private AsyncTask suggestionTask;

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Suggestions are cleared on every change. For blank text they stay empty, and false lets
		// the SearchView handle the change itself.
		suggestionAdapter.changeCursor(null);
		
		if (newText != null && newText.trim().length() != 0)
		{
			// Each keystroke cancels the previous lookup, so only the latest text's lookup keeps
			// running.
			if (suggestionTask != null && suggestionTask.getStatus() != Status.FINISHED)
			{
				suggestionTask.cancel(true);
			}
			// compatible older sdk version when use AsyncTask with thread pool
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				suggestionTask = new UserCursorTask(this).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, newText);
			}
			else
			{
				suggestionTask = new UserCursorTask(this).execute(newText);
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean onSuggestionSelect(int position)
	{
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position)
	{
		// The adapter's item is the cursor moved to the clicked row. Its user column becomes the
		// query, and submit=true sends it through onQueryTextSubmit to search().
		SQLiteCursor cursor = (SQLiteCursor) searchView.getSuggestionsAdapter().getItem(position);

		int indexColumnSuggestion = cursor.getColumnIndex("user");

		searchView.setQuery(cursor.getString(indexColumnSuggestion), true);
		return false;
	}

	private int scrollPosition;
	private String[] modeNames;
	SimpleCursorAdapter suggestionAdapter;
	private SearchView searchView;

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// result starts true and no case changes it, so every item except home also goes to super,
		// whose answer is returned.
		boolean result = true;

		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			return result;
		// default user
		case R.id.menu_default:
			// Once saved, this name is the fallback in onCreate, and onPrepareOptionsMenu hides
			// this item for it.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor userEditor = sp.edit();
			userEditor.putString("default_user", userName);
			userEditor.commit();

			Toast.makeText(this,
					this.getResources().getString(R.string.menu_text_default) + " " + userName,
					Toast.LENGTH_LONG).show();
			break;

		case R.id.menu_favorite:
			
			// The favourite, best-performance and first-place actions need a loaded user and do
			// nothing before one exists.
			if (user != null)
			{
				storage.setUserFavourite(user.getUserId(), user.getUsername());
				userFragment.refresh();
				Toast.makeText(this,
						this.getResources().getString(R.string.menu_text_favorite),
						Toast.LENGTH_LONG).show();
				// Rebuilding the menu reruns onPrepareOptionsMenu, which hides the favourite item
				// once containsUser() reports the name.
				invalidateOptionsMenu();
			}
			break;

			// BP
		case R.id.menu_bp:
			if (user != null)
			{
				Intent bestIntent = new Intent(this, BestPerformanceActivity.class);
				bestIntent.putExtra("userId", user.getUserId());
				bestIntent.putExtra("userName", user.getUsername());
				bestIntent.putExtra("mode", mode);
				// The BP and #1 items open the same activity; only the type extra differs.
				bestIntent.putExtra("type", "BP");
				this.startActivity(bestIntent);
			}
			break;

			// #1
		case R.id.menu_top:
			if (user != null)
			{
				Intent topIntent = new Intent(this, BestPerformanceActivity.class);
				topIntent.putExtra("userId", user.getUserId());
				topIntent.putExtra("userName", user.getUsername());
				topIntent.putExtra("mode", mode);
				topIntent.putExtra("type", "#1");
				this.startActivity(topIntent);
			}
			break;
		}

		if (result)
		{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onRefresh()
	{
		// Both pull-to-refresh and the first load rerun the lookup for the current userName.
		this.search(userName);
	}

	@SuppressLint("DefaultLocale")
	final void populateUser()
	{
		// Set the user name and title
		userName = user.getUsername();
		this.setTitle(userName);

		// Load avatar and other info
		headerView.setVisibility(View.VISIBLE);

		imageFetcher.loadImage("http://a.ppy.sh/" + user.getUserId() + "_"
				+ AndroidUtils.getYearWeekString() + ".png", avatarView);
		nameView.setText(user.getUsername());
		
		// #Rank
		ppView.setText(user.getPerformance() + "pp (#" + user.getPpRank() + ")");

		// The flag drawable is found by field name; for example, country "JP" gives flag_jp.
		// Locale.US keeps the lowercasing independent of the device language. A result of -1 means
		// there is no such drawable, so the image is cleared and the flag gets no click action.
		int resId = AndroidUtils.getIntFieldValue("flag_" + user.getCountry().toLowerCase(Locale.US),
				R.drawable.class);
		if (resId != -1)
		{
			flagImage.setImageResource(resId);
			flagView.setOnClickListener(new OpenRankingClickListener(this));
		}
		else
		{
			flagImage.setImageResource(android.R.color.transparent);
		}
		
		// A locale with an empty language and this country code yields the country name in the
		// device language; for example, JP shows as Japan on an English device.
		countryView.setText(new Locale("", user.getCountry()).getDisplayCountry());
		
		idView.setText("ID: " + user.getUserId());

		// Locale.US grouping shows 1234567 as 1,234,567. Accuracy below keeps four decimals, so
		// 98.76543 becomes 98.7654%.
		playCountView.setText(NumberFormat.getNumberInstance(Locale.US).format(user.getPlayCount()));
		// Accuracy
		accuracyView.setText(String.format("%.4f%%", user.getAccuracy()));

		// Scores
		rankedScoreView.setText(NumberFormat.getNumberInstance(Locale.US).format(user.getRankedScore()));
		totalScoreView.setText(NumberFormat.getNumberInstance(Locale.US).format(user.getTotalScore()));

		// The integer part is the level shown, and the fraction times 100, truncated, is the bar
		// progress. For example, 97.63 gives level 97 and progress 62, because the stored fraction
		// is slightly below 0.63.
		int level = (int) Math.floor(user.getLevel());

		levelView.setText(String.valueOf(level));
		
		levelProgress = (ProgressBar) headerView.findViewById(R.id.level_progress);
		levelProgress.setProgress((int) ((user.getLevel() - level) * 100.0));

		// SS/S/A count
		countSsView.setText(String.valueOf(user.getSsCount()));
		countSView.setText(String.valueOf(user.getSCount()));
		countAView.setText(String.valueOf(user.getACount()));
	}
	
	/**
	 * Raw list shared with eventAdapter and written to saved state as parcelables.
	 */
	ArrayList events;

	EventAdapter eventAdapter;
	
	ListView listView;
	
	/**
	 * Restored from saved state in onCreate and may be null, which the menu actions check before
	 * use.
	 */
	User user;

	/**
	 * Used by the favourites list fragment and its listeners.
	 */
	public final DatabaseManager getStorage()
	{
		return storage;
	}

	public final ImageFetcher getImageFetcher()
	{
		return imageFetcher;
	}
}
