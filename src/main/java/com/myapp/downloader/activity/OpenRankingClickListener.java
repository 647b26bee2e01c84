/*
 * Opens PerformanceRankingActivity for the country of the loaded user, so activity.user must
 * already be set, as UserInfoTask does during a fetch.
 */
package com.myapp.downloader.activity;

import android.content.Intent;
import android.view.View;

final class OpenRankingClickListener implements View.OnClickListener {

	private final UserActivity activity;

	OpenRankingClickListener(UserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity, PerformanceRankingActivity.class);
		intent.putExtra("country", activity.user.getCountry());
		activity.startActivity(intent);
	}

}
