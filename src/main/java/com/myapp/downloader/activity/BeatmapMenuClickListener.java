/*
 * Handles a choice in the per-beatmap dialog opened from BeatmapItemClickListener. The chosen
 * index picks one action on the captured beatmap: open its difficulties, a song preview or a user
 * screen, share a text link, or start a download. Every action goes through owner.activity, whose
 * isBloodCat, nonEnglish and beatmapAdapter fields it reads or writes. The index order must match
 * the items the dialog shows.
 */
package com.myapp.downloader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;

import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.service.DownloadService;
import com.umeng.analytics.MobclickAgent;

final class BeatmapMenuClickListener implements DialogInterface.OnClickListener
{
	final BeatmapItemClickListener owner;

	final Beatmap beatmap;

	BeatmapMenuClickListener(BeatmapItemClickListener owner, Beatmap beatmap)
	{
		this.owner = owner;
		this.beatmap = beatmap;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Indices outside 0 to 4 do nothing.
		switch (which)
		{
		case 0:
			Intent difficultyIntent = new Intent(owner.activity, DifficultyActivity.class);
			difficultyIntent.putExtra("beatmapSetId", beatmap.getId());
			owner.activity.startActivity(difficultyIntent);
			break;

		case 1:
			Intent intent = new Intent(owner.activity, SongPreviewActivity.class);
			intent.putExtra("beatmap", (Parcelable) beatmap);
			owner.activity.startActivity(intent);
			break;

		case 2:
			Intent userIntent = new Intent(owner.activity, UserActivity.class);
			userIntent.putExtra("userName", beatmap.getArtistUnicode());
			owner.activity.startActivity(userIntent);
			break;

		case 3:

			MobclickAgent.onEvent(owner.activity, "share");
			String shareText = "";
			if (owner.activity.isBloodCat)
			{
				// The preference is reread on every share, so a settings change applies at once;
				// it counts as true when never set.
				owner.activity.nonEnglish = PreferenceManager.getDefaultSharedPreferences(owner.activity)
			.getBoolean("nonEnglish", true);
				
				// The cover value goes in the parentheses only when it is non-empty and not the
				// literal text "null"; otherwise the creator name is used.
				if (owner.activity.nonEnglish && !TextUtils.isEmpty(beatmap.getCoverUrl()) && !beatmap.getCoverUrl().equals("null"))
				{
					shareText = "https://bloodcat.com/osu/m/" + beatmap.getId() + " ("
							+ beatmap.getCoverUrl() + ")";
				}
				else
				{
					shareText = "https://bloodcat.com/osu/m/" + beatmap.getId() + " ("
							+ beatmap.getCreator() + ")";
				}
			}
			else
			{
				// Without isBloodCat the link is built from the beatmap's hash instead of its id.
				shareText = "http://loli.al/" + beatmap.getHash() + " ("
						+ beatmap.getCreator() + ")";
			}
		
			ShareCompat.IntentBuilder.from(owner.activity).setType("text/plain").setText(shareText)
					.startChooser();
			break;

		case 4:
			MobclickAgent.onEvent(owner.activity, "download");
			// start download service
			Intent service = new Intent(owner.activity, DownloadService.class);
			service.putExtra("beatmap", (Parcelable) beatmap);
			owner.activity.startService(service);

			// mark as downloaded
			beatmap.setDownloaded(true);
			// The downloaded flag is set as soon as the service is started, not when the file
			// arrives; notifying the adapter redraws the rows so the mark shows.
			owner.activity.beatmapAdapter.notifyDataSetChanged();
			break;
		}
	}
}
