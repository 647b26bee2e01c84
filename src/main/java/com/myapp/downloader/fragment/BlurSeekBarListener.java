/*
 * Saves the blur seek bar value when the user lets go of the thumb and applies it to the main
 * screen's background, while moving the thumb does nothing until then.
 */
package com.myapp.downloader.fragment;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.myapp.downloader.activity.MainActivity;

final class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SettingsFragment fragment;

	BlurSeekBarListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// The raw value is committed synchronously under "PreviewBlur", and 0 stays 0 there; the
		// value applied next is at least 1, so progress 0 is stored as 0 but applied as 1.
		SharedPreferences.Editor editor = fragment.prefs.edit();
		editor.putInt("PreviewBlur", seekBar.getProgress());
		editor.commit();
		((MainActivity) fragment.getActivity()).setPreviewBlur(progress > 0 ? progress : 1);
		((MainActivity) fragment.getActivity()).loadBackground(true);
	}
}
