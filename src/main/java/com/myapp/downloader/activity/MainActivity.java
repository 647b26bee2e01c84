/*
 * Hosts the main beatmap list screen. It sets up an image loader with a disk cache, the filter
 * spinners, a swipe-to-refresh list backed by a list that rejects duplicates, and the settings,
 * either in a sliding menu or in a fixed pane when the layout contains app_settings. Loads run
 * through BloodcatTask or MirrorTask: isBloodCat picks the task, and isAltMode flips that choice
 * for one load. loadPage, reload and onQueryTextSubmit each cancel any unfinished task, set
 * isLoading and start one new task. Search history is kept in a DatabaseManager that feeds
 * suggestions through CursorLoadTask, and the list, query type, keywords, page and source survive
 * recreation through the saved bundle.
 */
package com.myapp.downloader.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.myapp.downloader.R;
import com.myapp.downloader.adapter.BeatmapAdapter;
import com.myapp.downloader.fragment.SettingsFragment;
import com.myapp.downloader.service.DownloadService;
import com.myapp.downloader.util.AndroidUtils;
import com.myapp.downloader.util.BitmapDrawables;
import com.myapp.downloader.util.DatabaseManager;
import com.myapp.downloader.util.ImageCacheConfig;
import com.myapp.downloader.util.ImageFetcher;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.collections4.list.SetUniqueList;

public class MainActivity extends SlidingFragmentActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, SearchView.OnQueryTextListener, SearchView.OnSuggestionListener
{

	static Interpolator menuInterpolator = new EaseOutCubicInterpolator();

	boolean isLoading = false;
	BeatmapAdapter beatmapAdapter;
	/**
	 * Wrapped with SetUniqueList, so adding a beatmap already present is ignored; the adapter is
	 * built over this same instance, so changes appear after notifyDataSetChanged.
	 */
	SetUniqueList beatmaps;
	ListView listView;
	private Button jumpButton;
	ImageButton modeButton;
	ImageFetcher imageLoader;

	private LocalBroadcastManager broadcastManager;

	/**
	 * queryStates is read from the queryStates preference with default "3"; category is set to "0"
	 * in onCreate.
	 */
	String queryStates, genre, keywords, category;
	ListType queryType;
	Spinner sortSpinner, statusSpinner, categorySpinner;
	private BloodcatTask bloodcatTask;
	private MirrorTask mirrorTask;

	/**
	 * Page the next load targets; loads and search submits set it to 1 or the requested page, and
	 * onNoMorePages sets it to 0.
	 */
	int nextPage;
	int maxPage;

	private int scrollPosition;

	private SlidingMenu slidingMenu;

	private SlidingMenu.CanvasTransformer behindTransformer;

	String lastQuery;
	SearchView searchView;
	private MenuItem searchMenuItem;

	DatabaseManager searchHistory;
	private CursorLoadTask suggestionTask;
	SimpleCursorAdapter suggestionsAdapter;

	SharedPreferences prefs;

	private SettingsFragment menuFragment;

	String pendingQuery;
	boolean hasPendingRefresh;

	ImageView backgroundImage;

	int actionBarHeight;

	/**
	 * Chooses the loader: true runs BloodcatTask, false runs MirrorTask; it is saved and restored
	 * across recreation.
	 */
	boolean isBloodCat = true;

	private DisplayMetrics displayMetrics;

	/**
	 * Read from the PreviewBlur preference in onCreate with default 12, and raised to 1 when zero
	 * or negative; setPreviewBlur stores any value as given.
	 */
	int previewBlur;

	/**
	 * True when the layout has a fixed app_settings pane, in which case sliding is disabled and
	 * the menu-related branches are skipped.
	 */
	private boolean isTwoPane;

	SwipeRefreshLayout swipeRefresh;

	String[] actionLabels;

	boolean nonEnglish;
	String searchType;
	int resultCount;

	/**
	 * Order matters: the image cache and database are opened before views are built, and the
	 * settings fragment is only added on a fresh start. The first load or scroll restore runs
	 * after the adapter and spinners exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		ImageCacheConfig cacheParams = new ImageCacheConfig(this, "images");
		cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
		cacheParams.init();

		final Resources resources = getResources();

		imageLoader = new ImageFetcher(this, resources.getDimensionPixelSize(R.dimen.default_image_size));
		imageLoader.addImageCache(getSupportFragmentManager(), cacheParams);
		imageLoader.initCache();
		imageLoader.resumeWork();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		previewBlur = prefs.getInt("PreviewBlur", 12);
		if(previewBlur <= 0)
		{
			previewBlur = 1;
		}

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		searchHistory = new DatabaseManager();
		searchHistory.open(this);

		setContentView(R.layout.main_activity);

		// No app_settings view means the single-pane layout, where settings go behind in a
		// full-screen sliding menu. Otherwise an empty view sits behind and sliding is switched
		// off.
		if(findViewById(R.id.app_settings) == null)
		{
			setBehindContentView(R.layout.settings_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			isTwoPane = false;
		}
		else
		{
			View behindView = new View(this);
			setBehindContentView(behindView);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			isTwoPane = true;
		}

		if(savedInstanceState == null)
		{
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			menuFragment = new SettingsFragment();
			if(isTwoPane)
			{
				menuFragment.showTip();
			}
			t.replace(R.id.app_settings, menuFragment);
			t.commit();

			// Fresh start: an empty unique list, the recently added list type and page 1.
			beatmaps = SetUniqueList.setUniqueList(new ArrayList());
			queryType = ListType.TYPE_RECENTLY_ADDED;
			nextPage = 1;
		}
		else
		{
			menuFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.app_settings);
			if(isTwoPane)
			{
				// Writes false over the sliding menu's saved open flag in the bundle, since
				// sliding is disabled in two-pane mode.
				savedInstanceState.putBoolean("SlidingActivityHelper.open", false);
				menuFragment.showTip();
			}

			// The keys read here must match those written in onSaveInstanceState.
			beatmaps = SetUniqueList.setUniqueList(savedInstanceState.getParcelableArrayList("data"));
			scrollPosition = savedInstanceState.getInt("position", 0);

			queryType = (ListType) savedInstanceState.getSerializable("queryType");
			keywords = savedInstanceState.getString("keywords");
			nextPage = savedInstanceState.getInt("nextPage", 1);
			isBloodCat = savedInstanceState.getBoolean("isBloodCat");
		}

		// customize the SlidingMenu
		slidingMenu = getSlidingMenu();

		com.actionbarsherlock.app.ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);

		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);

		slidingMenu.setBehindScrollScale(0f);
		behindTransformer = new SlidingMenuTransformer(this);
		slidingMenu.setBehindCanvasTransformer(behindTransformer);

		// get a reference to the SwipeRefreshLayout
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		// set the color scheme of the widget
		swipeRefresh.setColorScheme(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3,
				R.color.refresh_color_4);

		swipeRefresh.setOnRefreshListener(this);

		listView = (ListView) findViewById(R.id.beatmapList);
		actionLabels = getResources().getStringArray(R.array.sort);

		beatmapAdapter = new BeatmapAdapter(this, beatmaps, imageLoader);
		if(isTwoPane)
		{
			// The slide offset follows the list's share of the screen: three quarters of the width
			// in two-pane mode, e.g. 1200 px on a 1600 px display, otherwise the full width.
			beatmapAdapter.setSlideOffset(displayMetrics.widthPixels * 3 / 4);
		}
		else
		{
			beatmapAdapter.setSlideOffset(displayMetrics.widthPixels);
		}
		listView.setAdapter(beatmapAdapter);
		listView.setOnItemClickListener(new BeatmapItemClickListener(this));
		listView.setOnItemLongClickListener(new MainItemLongClickListener(this));
		listView.setOnScrollListener(new MainScrollListener(this));

		modeButton = (ImageButton) findViewById(R.id.modeButton);
		modeButton.setOnClickListener(this);
		modeButton.setImageResource(isBloodCat ? R.drawable.abc_ic_refresh : R.drawable.abc_ic_text_switcher);

		jumpButton = (Button) findViewById(R.id.jumpButton);
		jumpButton.setOnClickListener(this);
		jumpButton.getBackground().setAlpha(180);

		statusSpinner = (Spinner) findViewById(R.id.statusSpinner);

		// Maps the stored state string to a spinner position: "" to 0, "0" to 1, "3" to 2, "6" to
		// 3, "7" to 4 and "8" to 5. With the default "3" the spinner shows position 2, and any
		// other value leaves the selection as it is.
		queryStates = prefs.getString("queryStates", "3");
		if(queryStates.equals(""))
		{
			statusSpinner.setSelection(0);
		}
		else if(queryStates.equals("0"))
		{
			statusSpinner.setSelection(1);
		}
		else if(queryStates.equals("3"))
		{
			statusSpinner.setSelection(2);
		}
		else if(queryStates.equals("6"))
		{
			statusSpinner.setSelection(3);
		}
		else if(queryStates.equals("7"))
		{
			statusSpinner.setSelection(4);
		}
		else if(queryStates.equals("8"))
		{
			statusSpinner.setSelection(5);
		}

		// The init runnables are posted, so they run on the UI thread after onCreate returns.
		statusSpinner.post(new StatusSpinnerInit(this));

		categorySpinner = (Spinner) findViewById(R.id.filterSpinner);
		category = "0";

		categorySpinner.post(new ModeSpinnerInit(this));

		sortSpinner = (Spinner) findViewById(R.id.sortSpinner);
		sortSpinner.post(new GenreSpinnerInit(this));

		int i;
		if(isTwoPane)
		{
			i = displayMetrics.widthPixels * 3 / 4;
		}
		else
		{
			i = displayMetrics.widthPixels;
		}
		// Spinner widths depend on the list width in dp, rounded to the nearest value. Above 480
		// dp, the width minus 20 dp is split 2:2:1. For example, two-pane on a 1600 px screen at
		// density 2 gives 1200 px, which is 600 dp; 1200 - 40 = 1160, so status and category get
		// 464 px and sort gets 232. At 480 dp or less, fixed widths of 180, 160 and 140 dp are
		// used.
		int dp = (int) (i / getResources().getDisplayMetrics().density + 0.5f);
		if(dp > 480)
		{
			i = i - AndroidUtils.dpToPx(this, 20.0f);
			statusSpinner.getLayoutParams().width = i / 5 * 2;
			categorySpinner.getLayoutParams().width = i / 5 * 2;
			sortSpinner.getLayoutParams().width = i / 5;
		}
		else
		{
			statusSpinner.getLayoutParams().width = AndroidUtils.dpToPx(this, 180.0f);
			categorySpinner.getLayoutParams().width = AndroidUtils.dpToPx(this, 160.0f);
			sortSpinner.getLayoutParams().width = AndroidUtils.dpToPx(this, 140.0f);
		}

		setSlidingActionBarEnabled(true);

		// The .nomedia file is only created when external storage is mounted and the download
		// folder already exists. That folder comes from the download_path preference or a default
		// path under external storage. A failed create is only logged.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			String defaultPath = Environment.getExternalStorageDirectory() + File.separator + "osu!droid/Songs";
			String path = prefs.getString("download_path", defaultPath);
			if(new File(path).exists())
			{
				// keeps media scanners out of the download folder
				String noMediaPath = path + File.separator + ".nomedia";
				File noMedia = new File(noMediaPath);
				if(!noMedia.exists())
				{
					try
					{
						noMedia.createNewFile();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.sdcard_mounted_error), Toast.LENGTH_LONG).show();
		}

		broadcastManager = LocalBroadcastManager.getInstance(this);

		// Loads page 1 on a fresh start or when the restored list is empty; otherwise scrolls back
		// to the saved first visible row.
		if(savedInstanceState == null || beatmaps.size() == 0)
		{
			onRefresh();
		}
		else
		{
			listView.smoothScrollToPosition(scrollPosition);
		}

		backgroundImage = (ImageView) findViewById(R.id.BackgroundImage);

		final TypedValue tv = new TypedValue();
		// actionBarHeight stays 0 if the theme does not resolve actionBarSize, and getHeaderHeight
		// then returns just the image height.
		if(getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
					.getDisplayMetrics());
		}

		backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(new ActionBarHeightListener(this));
	}

	/**
	 * With rebuild and a normal image present, the blurred images are rebuilt on a background
	 * thread. Otherwise a cached blurred image is shown if one exists. Failing both, the
	 * background is cleared and the action bar is set to white.
	 */
	public final void loadBackground(boolean rebuild)
	{
		// All three images sit in the app's external files directory under fixed names, which
		// applyBlurredBackground also reads.
		File blurred = new File(getExternalFilesDir(null)
				+ "/blurred_image.jpg");
		File blurredColor = new File(getExternalFilesDir(null) + "/blurred_actionbar_image.jpg");
		File normal = new File(getExternalFilesDir(null) + "/normal_image.jpg");
		if(normal.exists() && rebuild)
		{
			new Thread(new SaveImagesRunnable(this, normal, blurredColor, blurred)).start();
		}
		else if(blurred.exists())
		{
			applyBlurredBackground();
		}
		else
		{
			backgroundImage.setImageBitmap(null);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
		}
	}

	final void applyBlurredBackground()
	{
		// BitmapFactory.decodeFile returns null for a missing or unreadable file, which clears the
		// image. The action bar is only replaced when the coloured blur file exists; otherwise it
		// keeps its current background.
		backgroundImage.setImageBitmap(BitmapFactory.decodeFile(getExternalFilesDir(null) + "/blurred_image.jpg"));

		File blurredColor = new File(getExternalFilesDir(null) + "/blurred_actionbar_image.jpg");
		if(blurredColor.exists())
		{
			getSupportActionBar().setBackgroundDrawable(
					BitmapDrawables.fromBitmap(getResources(), BitmapFactory.decodeFile(blurredColor.getPath())));
		}
	}

	public final void setPreviewBlur(int previewBlur)
	{
		this.previewBlur = previewBlur;
	}

	public final int getBackgroundWidth()
	{
		return backgroundImage.getWidth();
	}

	public final int getHeaderHeight()
	{
		// Both heights read as 0 before the image has been laid out.
		return backgroundImage.getHeight() + actionBarHeight;
	}

	public final void clearSearch()
	{
		searchHistory.clearSearchHistory();
		// Requires onCreateOptionsMenu to have run, since that is where suggestionsAdapter is
		// created; dropping the cursor empties the visible suggestions.
		suggestionsAdapter.changeCursor(null);
		Toast.makeText(this, R.string.search_history_cleared, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resets to the recently added list and page 1; stored search keywords are left as they are.
	 */
	@Override
	public void onRefresh()
	{
		queryType = ListType.TYPE_RECENTLY_ADDED;
		loadPage(1);
	}

	/**
	 * Starts a fresh load of the given page with the current queryType. The source is isBloodCat,
	 * inverted while isAltMode is set; e.g. isBloodCat true with isAltMode true runs MirrorTask.
	 * Both tasks are cancelled first, and replaceExisting is set on the new task.
	 */
	void loadPage(int page)
	{
		nextPage = page;
		boolean targetBloodCat;
		if(isAltMode)
		{
			targetBloodCat = !isBloodCat;
		}
		else
		{
			targetBloodCat = isBloodCat;
		}
		cancelTasks();

		isLoading = true;

		if(targetBloodCat)
		{
			bloodcatTask = new BloodcatTask(this);
			bloodcatTask.replaceExisting = true;
			// executeOnExecutor with THREAD_POOL_EXECUTOR exists from Honeycomb on; older releases
			// fall back to execute.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				bloodcatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryType);
			}
			else
			{
				bloodcatTask.execute(queryType);
			}
		}
		else
		{
			mirrorTask = new MirrorTask(this);
			mirrorTask.replaceExisting = true;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				mirrorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryType);
			}
			else
			{
				mirrorTask.execute(queryType);
			}
		}
	}

	/**
	 * Marks paging as ended by setting nextPage to 0, while loads started here begin at page 1.
	 */
	final void onNoMorePages()
	{
		nextPage = 0;
	}

	/**
	 * Clears isAltMode as well as isLoading, so a mode button press switches the source for a
	 * single load only.
	 */
	final void onLoadFinished()
	{
		isLoading = false;
		isAltMode = false;
	}

	final void updateViews()
	{
		beatmapAdapter.notifyDataSetChanged();
	}

	public final void setNonEnglish(boolean showNonEnglish)
	{
		beatmapAdapter.setNonEnglish(showNonEnglish);
		beatmapAdapter.notifyDataSetChanged();
	}

	/**
	 * Reruns the current queryType from the source isBloodCat picks. Unlike loadPage, it leaves
	 * nextPage unchanged, ignores isAltMode and does not set replaceExisting on the new task.
	 */
	public final void reload()
	{
		cancelTasks();
		isLoading = true;
		if(isBloodCat)
		{
			bloodcatTask = new BloodcatTask(this);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				bloodcatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryType);
			}
			else
			{
				bloodcatTask.execute(queryType);
			}
		}
		else
		{
			mirrorTask = new MirrorTask(this);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				mirrorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryType);
			}
			else
			{
				mirrorTask.execute(queryType);
			}
		}
	}

	// set by the mode button so that the next refresh uses the other source
	boolean isAltMode = false;

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// A press while isAltMode is still set is ignored. Otherwise the flag is set and
			// onRefresh loads recently added page 1 from the other source.
			case R.id.modeButton:
				if(isAltMode)
				{
					break;
				}
				isAltMode = true;
				cancelTasks();
				onRefresh();
				break;
			case R.id.jumpButton:
				// The input accepts numbers only; PageNumberDialogListener receives the EditText
				// and handles the OK button.
				final EditText input = new EditText(this);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);

				final AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(true).setTitle(R.string.jump)
						.setView(input)
						.setPositiveButton(R.string.ok, new PageNumberDialogListener(this, input))
						.setNegativeButton(R.string.cancel, null).show();
				dlg.setCanceledOnTouchOutside(true);
				break;
		}
	}

	/**
	 * Cancels each task unless it has finished, which includes tasks still pending; cancel(true)
	 * also interrupts a running worker thread.
	 */
	private void cancelTasks()
	{
		if(bloodcatTask != null && bloodcatTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			bloodcatTask.cancel(true);
		}

		if(mirrorTask != null && mirrorTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			mirrorTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware menu key opens or closes the sliding menu and is consumed.
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			toggle();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				// In two-pane mode there is no sliding menu, so home finishes the activity. The
				// item is passed to super in both cases.
				if(isTwoPane)
				{
					finish();
				}
				else
				{
					toggle();
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closes the sliding menu in single-pane mode, shows the jump button and reloads recently
	 * added from page 1.
	 */
	public final void showRecent()
	{
		if(!isTwoPane)
		{
			slidingMenu.showContent();
		}
		nextPage = 1;
		queryType = ListType.TYPE_RECENTLY_ADDED;
		jumpButton.setVisibility(View.VISIBLE);
		onRefresh();
	}

	/**
	 * Same as showRecent, but loads the popular list and hides the jump button.
	 */
	public final void showPopular()
	{
		if(!isTwoPane)
		{
			slidingMenu.showContent();
		}
		nextPage = 1;
		queryType = ListType.TYPE_POPULAR;
		jumpButton.setVisibility(View.GONE);
		loadPage(1);
	}

	/**
	 * Starts DownloadService on every resume; onDestroy later broadcasts the stop action locally.
	 */
	@Override
	protected void onResume()
	{
		MobclickAgent.onResume(this);

		super.onResume();

		Intent serviceIntent = new Intent(this, DownloadService.class);
		startService(serviceIntent);
	}

	/**
	 * Flushes the image cache and cancels an unfinished suggestion lookup.
	 */
	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this);

		super.onPause();
		imageLoader.setPauseWork(false);
		imageLoader.flushCache();

		if(suggestionTask != null && suggestionTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			suggestionTask.cancel(true);
		}
	}

	@Override
	public void onBackPressed()
	{
		if(!isTwoPane && slidingMenu.isMenuShowing())
		{
			slidingMenu.showContent();
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * The suggestion adapter starts with no cursor and maps the history column to text1;
	 * onQueryTextChange supplies cursors later. The search item collapses to an icon when it is
	 * not expanded.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(getResources().getString(R.string.enter_keywords));
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);
		String[] from = new String[]{"history"};
		int[] to = new int[]{android.R.id.text1};
		suggestionsAdapter = new SimpleCursorAdapter(getBaseContext(), android.R.layout.simple_list_item_1, null, from, to, 0);
		searchView.setSuggestionsAdapter(suggestionsAdapter);

		searchView.clearFocus();

		searchMenuItem = menu.add("Search").setIcon(R.drawable.abc_ic_search_dark).setActionView(searchView);

		searchMenuItem.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM
				| com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		searchView.setOnSearchClickListener(new SearchRefillClickListener(this));

		return true;
	}

	/**
	 * An empty query only overwrites keywords and starts nothing. Otherwise the raw query goes to
	 * lastQuery, keywords is URL-encoded, and a TYPE_SEARCH task starts from page 1 on the source
	 * isBloodCat picks, ignoring isAltMode. Queries made only of digits, e.g. 12345, are searched
	 * but not saved to history.
	 */
	@Override
	public boolean onQueryTextSubmit(String query)
	{
		keywords = query;

		if(!TextUtils.isEmpty(keywords))
		{
			lastQuery = keywords;
			jumpButton.setVisibility(View.VISIBLE);
			if(searchView != null)
			{
				searchView.clearFocus();
			}
			if(searchMenuItem != null && searchMenuItem.isActionViewExpanded())
			{
				searchMenuItem.collapseActionView();
			}
			nextPage = 1;
			keywords = AndroidUtils.urlEncode(keywords);
			cancelTasks();

			if(isBloodCat)
			{
				bloodcatTask = new BloodcatTask(this);
				bloodcatTask.replaceExisting = true;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					bloodcatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ListType.TYPE_SEARCH);
				}
				else
				{
					bloodcatTask.execute(ListType.TYPE_SEARCH);
				}
			}
			else
			{
				mirrorTask = new MirrorTask(this);
				mirrorTask.replaceExisting = true;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					mirrorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ListType.TYPE_SEARCH);
				}
				else
				{
					mirrorTask.execute(ListType.TYPE_SEARCH);
				}
			}
			queryType = ListType.TYPE_SEARCH;

			if(!TextUtils.isDigitsOnly(query))
			{
				searchHistory.addSearchHistory(query);
			}
		}
		return true;
	}

	/**
	 * Each change clears the current suggestions and cancels an unfinished lookup. Trimmed
	 * non-empty text, e.g. "  abc " becoming "abc", loads matching history after the database is
	 * reopened; null or blank text loads all history.
	 */
	@Override
	public boolean onQueryTextChange(String newText)
	{
		suggestionsAdapter.changeCursor(null);
		if(suggestionTask != null && suggestionTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			suggestionTask.cancel(true);
		}

		if(newText != null && !TextUtils.isEmpty(newText.trim()))
		{
			String formatted = newText.trim();
			searchHistory.open(this);
			suggestionTask = new CursorLoadTask(this);
			suggestionTask.loadAll = false;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				suggestionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, formatted);
			}
			else
			{
				suggestionTask.execute(formatted);
			}
		}
		else
		{
			suggestionTask = new CursorLoadTask(this);
			suggestionTask.loadAll = true;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				suggestionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				suggestionTask.execute();
			}
		}
		return true;
	}

	@Override
	public boolean onSuggestionSelect(int position)
	{
		return false;
	}

	/**
	 * Reads the history column of the tapped row and sets it with submit true, so
	 * onQueryTextSubmit runs as if it had been typed.
	 */
	@Override
	public boolean onSuggestionClick(int position)
	{
		SQLiteCursor cursor = (SQLiteCursor) searchView.getSuggestionsAdapter().getItem(position);
		int index = cursor.getColumnIndex("history");
		searchView.setQuery(cursor.getString(index), true);
		return false;
	}

	/**
	 * Closes history and cancels loads, then sends the stopservice action through the local
	 * broadcast manager. The image cache is closed last, after super.onDestroy.
	 */
	@Override
	protected void onDestroy()
	{
		searchHistory.close();
		cancelTasks();

		broadcastManager.sendBroadcast(new Intent(
				"com.myapp.downloader.stopservice"));

		super.onDestroy();

		imageLoader.closeCache();
	}

	public final void clearImageCache()
	{
		imageLoader.clearCache();
		Toast.makeText(this, R.string.image_cache_cleared, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies the unique list into a plain ArrayList, since putParcelableArrayList takes an
	 * ArrayList. These keys must match those read in onCreate, and the saved position is the first
	 * visible row.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("queryType", queryType);
		ArrayList list = new ArrayList(beatmaps);
		outState.putParcelableArrayList("data", list);
		outState.putInt("position", listView.getFirstVisiblePosition());
		outState.putString("keywords", keywords);
		outState.putInt("nextPage", nextPage);
		outState.putBoolean("isBloodCat", isBloodCat);
	}
}
