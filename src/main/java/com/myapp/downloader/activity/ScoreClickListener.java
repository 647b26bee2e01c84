/*
 * Opens UserActivity for the tapped score row, passing the player name and the scores activity's
 * current mode as the "userName" and "mode" extras.
 */
package com.myapp.downloader.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.myapp.downloader.bean.PlayStats;

final class ScoreClickListener implements OnItemClickListener {

    ScoreClickListener(ScoresActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        PlayStats score = (PlayStats) parent.getItemAtPosition(position);
        
        // A row that yields no item opens nothing.
        if (score != null) {
            Intent intent = new Intent(activity, UserActivity.class);
            intent.putExtra("userName", score.getPlayerName());
            intent.putExtra("mode", activity.mode);
            activity.startActivity(intent);
        }
    }

    final ScoresActivity activity;
}
