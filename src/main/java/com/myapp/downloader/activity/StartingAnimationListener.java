/*
 * Moves from the starting screen to MainActivity when the animation ends, then finishes
 * StartingActivity so that back does not return to it. Start and repeat events are ignored.
 */
package com.myapp.downloader.activity;

import android.content.Intent;
import android.view.animation.Animation;

final class StartingAnimationListener implements Animation.AnimationListener {

	private final StartingActivity activity;

	StartingAnimationListener(StartingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		Intent mainIntent = new Intent(activity, MainActivity.class);
		activity.startActivity(mainIntent);
		activity.finish();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

}
