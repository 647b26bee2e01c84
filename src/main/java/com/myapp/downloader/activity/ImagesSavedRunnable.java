package com.myapp.downloader.activity;

final class ImagesSavedRunnable implements Runnable
{
	final SaveImagesRunnable task;

	ImagesSavedRunnable(SaveImagesRunnable task)
	{
		this.task = task;
	}

	@Override
	public final void run()
	{
		// Posted through runOnUiThread, so applyBlurredBackground runs on the UI thread.
		task.activity.applyBlurredBackground();
	}
}
