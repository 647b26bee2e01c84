package com.myapp.downloader.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import com.myapp.downloader.util.BitmapBlur;
import com.myapp.downloader.util.BitmapDrawables;

import java.io.File;

/**
 * Crops the chosen background image into action bar and content parts, blurs and saves each, then
 * reports back on the UI thread.
 */
final class SaveImagesRunnable implements Runnable
{
	final MainActivity activity;
	final File sourceFile;
	final File topFile;
	final File bottomFile;

	SaveImagesRunnable(MainActivity activity, File sourceFile, File topFile, File bottomFile)
	{
		this.activity = activity;
		this.sourceFile = sourceFile;
		this.topFile = topFile;
		this.bottomFile = bottomFile;
	}

	@Override
	public final void run()
	{
		try
		{
			Options options = new Options();

			Bitmap source = BitmapFactory.decodeFile(sourceFile.getPath(), options);
			// Split the image into the action bar part and the content part, blur each and save them
			if (activity.actionBarHeight > 0)
			{
				// Skipped when the height is zero, since createBitmap rejects a zero height.
				Bitmap topRegion = Bitmap.createBitmap(source, 0, 0, activity.getBackgroundWidth(),
						activity.actionBarHeight);
				BitmapDrawables.saveToFile(BitmapBlur.blurBitmap(activity, topRegion, activity.previewBlur), topFile);
			}
			// The content region starts below the action bar and must fit inside the source, or
			// createBitmap throws.
			Bitmap bottomRegion = Bitmap.createBitmap(source, 0, activity.actionBarHeight,
					activity.backgroundImage.getWidth(), activity.backgroundImage.getHeight());
			BitmapDrawables.saveToFile(BitmapBlur.blurBitmap(activity, bottomRegion, activity.previewBlur), bottomFile);

			activity.runOnUiThread(new ImagesSavedRunnable(this));
		}
		catch (Exception ex)
		{
			// Any failure, including a file that fails to decode, is printed and applyBlurredBackground is
			// not called.
			ex.printStackTrace();
		}
	}
}
