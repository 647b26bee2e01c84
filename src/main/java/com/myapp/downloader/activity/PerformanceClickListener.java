/*
 * Opens UserActivity for the tapped ranking row, passing the row's user name and the ranking
 * activity's current mode as the "userName" and "mode" extras.
 */
package com.myapp.downloader.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.myapp.downloader.bean.Performance;

final class PerformanceClickListener implements OnItemClickListener {

    PerformanceClickListener(PerformanceRankingActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Performance performance = (Performance) parent.getItemAtPosition(position);
        
        // A row that yields no item opens nothing.
        if (performance != null) {
            Intent intent = new Intent(activity, UserActivity.class);
            intent.putExtra("userName", performance.getUserName());
            intent.putExtra("mode", activity.mode);
            activity.startActivity(intent);
        }
    }

    final PerformanceRankingActivity activity;
}
