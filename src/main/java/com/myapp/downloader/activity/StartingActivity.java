/*
 * Builds the splash screen in code: a bare TextView showing the app name fades from transparent to
 * opaque, and StartingAnimationListener is told as the fade starts and ends.
 */
package com.myapp.downloader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.myapp.downloader.R;

/**
 * Splash screen: the app's name fades in, then StartingAnimationListener opens the main screen.
 */
public class StartingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView splash = new TextView(this);
		splash.setText(R.string.app_name);
		setContentView(splash);

		Animation fadeIn = new AlphaAnimation(0f, 1f);
		// The duration is in milliseconds, so 1000 gives a one-second fade.
		fadeIn.setDuration(1000);
		fadeIn.setAnimationListener(new StartingAnimationListener(this));
		splash.startAnimation(fadeIn);
	}
}
