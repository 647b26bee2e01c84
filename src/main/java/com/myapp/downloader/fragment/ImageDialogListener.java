/*
 * Handles the choice in the background image dialog: item 0 opens the gallery picker, whose result
 * SettingsFragment.onActivityResult receives as request 20, and item 1 deletes the stored
 * background images and reloads the background.
 */
package com.myapp.downloader.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.myapp.downloader.activity.MainActivity;

import java.io.File;

final class ImageDialogListener implements DialogInterface.OnClickListener {
	final SettingsFragment fragment;

	ImageDialogListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		File file = null;
		switch (which) {
		case 0:
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			fragment.startActivityForResult(photoPickerIntent, 20);
			break;
		case 1:
			// Removes the blurred, action bar and plain copies from the app's external files
			// directory; normal_image.jpg is also the file the crop in SettingsFragment writes to.
			file = new File(fragment.getActivity().getExternalFilesDir(null) + "/blurred_image.jpg");
			file.delete();
			file = new File(fragment.getActivity().getExternalFilesDir(null) + "/blurred_actionbar_image.jpg");
			file.delete();
			file = new File(fragment.getActivity().getExternalFilesDir(null) + "/normal_image.jpg");
			file.delete();
			((MainActivity) fragment.getActivity()).loadBackground(false);
			break;
		}
		// The dialog is closed for every index, including any other than 0 or 1.
		dialog.dismiss();
	}
}
