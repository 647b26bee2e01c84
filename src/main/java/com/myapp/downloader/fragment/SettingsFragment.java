/*
 * Drives the settings screen: onCreateView wires every row and toggle to this fragment, onResume
 * loads stored preferences into the controls, and onCheckedChanged writes each toggle change
 * straight back. Clicking a row usually just flips its toggle, so the change still goes through
 * onCheckedChanged. Background picking, blur and the folder scan are handed to
 * ImageDialogListener, BlurSeekBarListener and ScanFilesTask, which reach back through this
 * fragment for prefs and the host activity. prefs is set in onCreate, which has to run before any
 * of these.
 */
package com.myapp.downloader.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.myapp.downloader.R;
import com.myapp.downloader.activity.DownloadsActivity;
import com.myapp.downloader.activity.MainActivity;
import com.myapp.downloader.activity.PerformanceRankingActivity;
import com.myapp.downloader.activity.SelectDownloadFolderActivity;
import com.myapp.downloader.activity.UserActivity;
import com.myapp.downloader.util.AndroidUtils;

import java.io.File;

/**
 * The host activity has to be a MainActivity, since many handlers cast getActivity() to it.
 */
public final class SettingsFragment extends Fragment implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView pathText;
	private TextView fixDroidBugsText;
	private ToggleButton nonEnglishToggle;
	private ToggleButton fixDroidBugsToggle;
	private ToggleButton clearVideoSbToggle;
	private ToggleButton clearSkinToggle;
	private ToggleButton loopingPreviewToggle;
	private ToggleButton pauseResumeToggle;
	private ToggleButton unzipToggle;
	private ToggleButton previewFullSongToggle;
	private SeekBar blurSeekBar;
	/**
	 * Kept so onDestroy can cancel a scan that is still running.
	 */
	private AsyncTask scanTask;
	/**
	 * Package-visible so BlurSeekBarListener writes the blur value through the same preferences.
	 */
	SharedPreferences prefs;
	/**
	 * Built only when the locale's country is CN, so it stays null otherwise and its users check
	 * for null.
	 */
	private AlertDialog faqDialog;
	private AlertDialog licensesDialog;
	/**
	 * Read only in onCreateView, so showTip has effect only if called before the view is created.
	 */
	private boolean tipVisible = false;
	private View unzipRow;
	private View unzipDivider;

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		View view = inflater.inflate(R.layout.settings, null);
		view.findViewById(R.id.setting_download_folder_row).setOnClickListener(this);
		if (tipVisible) {
			view.findViewById(R.id.adv).setVisibility(View.VISIBLE);
		}
		pathText = (TextView) view.findViewById(R.id.download_path_text);
		fixDroidBugsText = (TextView) view.findViewById(R.id.fix_droid_bugs_setting_textview);
		nonEnglishToggle = (ToggleButton) view.findViewById(R.id.nonEnglish_toggle);
		nonEnglishToggle.setOnCheckedChangeListener(this);
		fixDroidBugsToggle = (ToggleButton) view.findViewById(R.id.fixDroidBugs_toggle);
		fixDroidBugsToggle.setOnCheckedChangeListener(this);
		clearVideoSbToggle = (ToggleButton) view.findViewById(R.id.clearVideoSb_toggle);
		clearVideoSbToggle.setOnCheckedChangeListener(this);
		clearSkinToggle = (ToggleButton) view.findViewById(R.id.clearSkin_toggle);
		clearSkinToggle.setOnCheckedChangeListener(this);
		loopingPreviewToggle = (ToggleButton) view.findViewById(R.id.loop_toggle);
		loopingPreviewToggle.setOnCheckedChangeListener(this);
		pauseResumeToggle = (ToggleButton) view.findViewById(R.id.pause_resume_toggle);
		pauseResumeToggle.setOnCheckedChangeListener(this);
		unzipToggle = (ToggleButton) view.findViewById(R.id.unzip_toggle);
		unzipToggle.setOnCheckedChangeListener(this);
		previewFullSongToggle = (ToggleButton) view.findViewById(R.id.previewFullSong_toggle);
		previewFullSongToggle.setOnCheckedChangeListener(this);
		view.findViewById(R.id.gameplay_setting_row).setOnClickListener(this);
		view.findViewById(R.id.options_setting_row).setOnClickListener(this);
		view.findViewById(R.id.update_setting_row).setOnClickListener(this);
		view.findViewById(R.id.view_downloads_button).setOnClickListener(this);
		view.findViewById(R.id.search_online_button).setOnClickListener(this);
		view.findViewById(R.id.user_activity_row).setOnClickListener(this);
		// The aspect ratio row is wired only if the inflated layout has it; without it, onClick's
		// case for that id is never reached.
		if (view.findViewById(R.id.setting_aspect_ratio_row) != null) {
			view.findViewById(R.id.setting_aspect_ratio_row).setOnClickListener(this);
		}
		view.findViewById(R.id.performance_setting_row).setOnClickListener(this);
		view.findViewById(R.id.main_background_row).setOnClickListener(this);
		view.findViewById(R.id.non_english_setting_row).setOnClickListener(this);
		view.findViewById(R.id.fix_droid_bugs_setting_row).setOnClickListener(this);
		view.findViewById(R.id.looping_preview_row).setOnClickListener(this);
		view.findViewById(R.id.clear_video_sb_row).setOnClickListener(this);
		view.findViewById(R.id.clear_skin_row).setOnClickListener(this);
		view.findViewById(R.id.pause_resume_row).setOnClickListener(this);
		view.findViewById(R.id.delete_setting_row).setOnClickListener(this);
		view.findViewById(R.id.previewFullSong_setting_row).setOnClickListener(this);
		view.findViewById(R.id.about_setting_row).setOnClickListener(this);
		// The unzip row and its divider are kept in fields because their visibility follows the
		// fixDroidBugs toggle in both onResume and onCheckedChanged.
		unzipRow = view.findViewById(R.id.unzip_setting_row);
		unzipRow.setOnClickListener(this);
		unzipDivider = view.findViewById(R.id.unzip_divider);
		// The FAQ entry, its container and the FAQ dialog exist only for a locale whose country is
		// CN, and the dialog shows a bundled asset page in a WebView.
		if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
			view.findViewById(R.id.faq).setVisibility(View.VISIBLE);
			view.findViewById(R.id.faq).setOnClickListener(this);
			view.findViewById(R.id.cn_container).setVisibility(View.VISIBLE);
			WebView faqWebView = new WebView(getActivity());
			faqWebView.loadUrl("file:///android_asset/faq.html");
			faqDialog = new android.app.AlertDialog.Builder(getActivity())
			.setTitle(R.string.faq_title)
			.setView(faqWebView)
			.setPositiveButton(android.R.string.ok, null).create();
		}
		// The licenses dialog is rebuilt with a new WebView each time the view is created, so it
		// is set whenever the about row can be clicked.
		WebView licensesWebView = new WebView(getActivity());
		licensesWebView.loadUrl("file:///android_asset/licenses.html");
		licensesDialog = new android.app.AlertDialog.Builder(getActivity())
		.setTitle("Notices for files:")
		.setView(licensesWebView)
		.setPositiveButton(android.R.string.ok, null).create();
		blurSeekBar = (SeekBar) view.findViewById(R.id.blur_seekbar);
		// Only lifting the thumb saves and applies the blur; onResume's setProgress does not save
		// anything because onProgressChanged is empty.
		blurSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener(this));
		return view;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		String tempImageFilePath = null;
		// Cancelled or failed results are ignored, so nothing is cropped or reloaded.
		if (resultCode == android.app.Activity.RESULT_OK) {
			switch (requestCode) {
			// Request 20 is the gallery pick started by ImageDialogListener. Its content uri is
			// turned into a file path through the MediaStore DATA column and handed to the crop
			// action, which reports back as request 30. A provider without that path hands on
			// the content uri itself.
			case 20:
				// Picked image: pass it to the system cropper sized to the background
				Uri selectedImageUri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// The cursor may be null or empty, or the DATA column may be absent, and each of
				// these leaves selectedImagePath null.
				Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
				String selectedImagePath = null;
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						selectedImagePath = cursor.getString(columnIndex);
					}
					cursor.close();
				}
				Uri theImageUri = selectedImagePath == null ? selectedImageUri : Uri.fromFile(new File(selectedImagePath));
				// Ratio and output size both use the background width and header height, so a 720
				// by 240 area gives a 3:1 crop scaled to 720x240, and scaleUpIfNeeded lets a
				// smaller selection be enlarged to that size.
				int width = ((MainActivity) getActivity()).getBackgroundWidth();
				int height = ((MainActivity) getActivity()).getHeaderHeight();
				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				cropIntent.setDataAndType(theImageUri, "image/*");
				cropIntent.putExtra("crop", "true");
				cropIntent.putExtra("aspectX", width);
				cropIntent.putExtra("aspectY", height);
				cropIntent.putExtra("scaleUpIfNeeded", true);
				// With return-data false the cropper writes to the output file instead of
				// returning a bitmap in the result intent; that file is normal_image.jpg, the same
				// one ImageDialogListener deletes.
				cropIntent.putExtra("return-data", false);
				cropIntent.putExtra("outputX", width);
				cropIntent.putExtra("outputY", height);
				tempImageFilePath = getActivity().getExternalFilesDir(null) + "/normal_image.jpg";
				cropIntent.putExtra("output", Uri.fromFile(new File(tempImageFilePath)));
				cropIntent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(cropIntent, 30);
				break;
			// Request 30 is the finished crop, after which the background is reloaded with true,
			// as after a blur change.
			case 30:
				((MainActivity) getActivity()).loadBackground(true);
				break;
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Without a chosen folder the path defaults to a songs folder under external storage.
		String downloadPath = prefs.getString("download_path", Environment.getExternalStorageDirectory() + File.separator + "osu!droid/Songs");
		pathText.setText(downloadPath);
		// setChecked calls onCheckedChanged when the state actually changes, so restoring values
		// here can commit them again and, for nonEnglish, call MainActivity.setNonEnglish.
		nonEnglishToggle.setChecked(prefs.getBoolean("nonEnglish", true));
		fixDroidBugsToggle.setChecked(prefs.getBoolean("fixDroidBugs", true));
		// Visibility is set directly because setChecked does not call the listener when the stored
		// value equals the current state, such as false on a new unchecked toggle.
		if (fixDroidBugsToggle.isChecked()) {
			unzipRow.setVisibility(View.GONE);
			unzipDivider.setVisibility(View.GONE);
		} else {
			unzipRow.setVisibility(View.VISIBLE);
			unzipDivider.setVisibility(View.VISIBLE);
		}
		fixDroidBugsText.setText(prefs.getBoolean("fixDroidBugs", true) ? R.string.fix_droid_bugs_on : R.string.fix_droid_bugs_off);
		clearVideoSbToggle.setChecked(prefs.getBoolean("clearVideoSb", true));
		clearSkinToggle.setChecked(prefs.getBoolean("clearSkin", true));
		loopingPreviewToggle.setChecked(prefs.getBoolean("loopingPreview", false));
		pauseResumeToggle.setChecked(prefs.getBoolean("pauseResumeSupport", true));
		// Blur defaults to 4 when it has never been saved.
		blurSeekBar.setProgress(prefs.getInt("PreviewBlur", 4));
		unzipToggle.setChecked(prefs.getBoolean("unzip", false));
		previewFullSongToggle.setChecked(prefs.getBoolean("previewFullSong", false));
	}

	@Override
	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}

	@Override
	public final void onClick(View view) {
		String downloadPath = null;
		switch (view.getId()) {
		case R.id.setting_download_folder_row:
			startActivity(new Intent(getActivity(), SelectDownloadFolderActivity.class));
			break;
		case R.id.gameplay_setting_row:
			((MainActivity) getActivity()).showRecent();
			break;
		case R.id.options_setting_row:
			((MainActivity) getActivity()).showPopular();
			break;
		case R.id.view_downloads_button:
			Intent intent = new Intent(getActivity(), DownloadsActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.search_online_button:
			// Unless the path already contains "Songs" anywhere, a Songs subfolder is appended, so
			// "/sdcard/Music" becomes "/sdcard/Music/Songs".
			downloadPath = prefs.getString("download_path", Environment.getExternalStorageDirectory() + File.separator + "osu!droid/Songs");
			if (!downloadPath.contains("Songs")) {
				downloadPath += File.separator + "Songs";
			}
			File directory = new File(downloadPath);
			// The scan starts only for an existing directory; otherwise a toast reports the folder
			// missing and no task is created.
			if (directory.exists() && directory.isDirectory()) {
				scanTask = new ScanFilesTask(this, directory).execute();
			} else {
				Toast.makeText(getActivity(), R.string.songs_folder_not_found, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.update_setting_row:
			// If the package lookup fails, version stays empty and the dialog shows the message
			// without a version line.
			String version = "";
			try {
				PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				version = "\n" + getActivity().getText(R.string.version_label) + pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String message = getActivity().getText(R.string.about_message) + version;
			SpannableString s = new SpannableString(message);
			Linkify.addLinks(s, Linkify.WEB_URLS);
			AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity())
			.setCancelable(true)
			.setTitle(R.string.about_title)
			.setMessage(s)
			.setPositiveButton(R.string.dialog_ok, null).show();
			// The movement method is set after show(), once the dialog holds its message TextView;
			// without it the linkified addresses would not respond to taps.
			alertDialog.setCanceledOnTouchOutside(true);
			((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			break;
		case R.id.delete_setting_row:
			((MainActivity) getActivity()).clearSearch();
			break;
		case R.id.non_english_setting_row:
			nonEnglishToggle.toggle();
			break;
		case R.id.fix_droid_bugs_setting_row:
			fixDroidBugsToggle.toggle();
			break;
		case R.id.user_activity_row:
			startActivity(new Intent(getActivity(), UserActivity.class));
			break;
		case R.id.faq:
			// faqDialog exists only for the CN locale.
			if (faqDialog != null) {
				faqDialog.show();
			}
			break;
		case R.id.setting_aspect_ratio_row:
			// Items come from the select_image_selector array, and ImageDialogListener maps index
			// 0 to picking an image and 1 to deleting the stored ones.
			AlertDialog backgroundDialog = new android.app.AlertDialog.Builder(getActivity())
			.setItems(R.array.select_image_selector, new ImageDialogListener(this)).create();
			backgroundDialog.setCanceledOnTouchOutside(true);
			backgroundDialog.show();
			break;
		case R.id.about_setting_row:
			licensesDialog.show();
			break;
		case R.id.performance_setting_row:
			// The performance screen opens only when AndroidUtils.hasGingerbread() returns true;
			// otherwise a toast is shown instead.
			if (AndroidUtils.hasGingerbread()) {
				startActivity(new Intent(getActivity(), PerformanceRankingActivity.class));
			} else {
				Toast.makeText(getActivity(), getString(R.string.performance_not_supported), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.clear_video_sb_row:
			clearVideoSbToggle.toggle();
			break;
		case R.id.clear_skin_row:
			clearSkinToggle.toggle();
			break;
		case R.id.looping_preview_row:
			loopingPreviewToggle.toggle();
			break;
		case R.id.pause_resume_row:
			pauseResumeToggle.toggle();
			break;
		case R.id.main_background_row:
			((MainActivity) getActivity()).clearImageCache();
			break;
		case R.id.unzip_setting_row:
			unzipToggle.toggle();
			break;
		case R.id.previewFullSong_setting_row:
			previewFullSongToggle.toggle();
			break;
		}
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor editor = prefs.edit();
		switch (buttonView.getId()) {
		case R.id.nonEnglish_toggle:
			// nonEnglish is also passed to MainActivity at once, besides being stored.
			editor.putBoolean("nonEnglish", isChecked);
			((MainActivity) getActivity()).setNonEnglish(isChecked);
			break;
		case R.id.fixDroidBugs_toggle:
			editor.putBoolean("fixDroidBugs", isChecked);
			fixDroidBugsText.setText(isChecked ? R.string.fix_droid_bugs_on : R.string.fix_droid_bugs_off);
			// Turning fixDroidBugs on hides the unzip row and divider and turning it off shows
			// them, the same rule onResume applies from the stored value.
			if (isChecked) {
				unzipRow.setVisibility(View.GONE);
				unzipDivider.setVisibility(View.GONE);
			} else {
				unzipRow.setVisibility(View.VISIBLE);
				unzipDivider.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.clearVideoSb_toggle:
			editor.putBoolean("clearVideoSb", isChecked);
			break;
		case R.id.clearSkin_toggle:
			editor.putBoolean("clearSkin", isChecked);
			break;
		case R.id.loop_toggle:
			editor.putBoolean("loopingPreview", isChecked);
			break;
		case R.id.pause_resume_toggle:
			editor.putBoolean("pauseResumeSupport", isChecked);
			break;
		case R.id.unzip_toggle:
			editor.putBoolean("unzip", isChecked);
			break;
		case R.id.previewFullSong_toggle:
			editor.putBoolean("previewFullSong", isChecked);
			break;
		}
		editor.commit();
	}

	@Override
	public final void onDestroy() {
		// A running scan is cancelled with interruption allowed; AsyncTask then skips
		// onPostExecute, so no toast follows the fragment's destruction.
		if (scanTask != null && scanTask.getStatus() != AsyncTask.Status.FINISHED) {
			scanTask.cancel(true);
		}
		// Both dialogs are dismissed before super.onDestroy() so neither stays on screen after the
		// fragment is gone.
		if (faqDialog != null) {
			faqDialog.dismiss();
		}
		if (licensesDialog != null) {
			licensesDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Sets a flag that onCreateView reads to show the R.id.adv view, so it must be called before
	 * the view is built.
	 */
	public final void showTip() {
		tipVisible = true;
	}
}
