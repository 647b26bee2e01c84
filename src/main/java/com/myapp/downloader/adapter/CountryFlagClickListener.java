/*
 * Opens PerformanceRankingActivity for the tapped flag, passing the row's country code under the
 * extra "country"; the adapter is used only for its context.
 */
package com.myapp.downloader.adapter;

import android.content.Intent;
import android.view.View;

import com.myapp.downloader.activity.PerformanceRankingActivity;
import com.myapp.downloader.bean.Performance;

import java.util.Locale;

final class CountryFlagClickListener implements View.OnClickListener {
    final PerformanceAdapter adapter;
    final Performance performance;

    CountryFlagClickListener(PerformanceAdapter adapter, Performance performance) {
        this.adapter = adapter;
        this.performance = performance;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(adapter.context, PerformanceRankingActivity.class);
        // Locale.US keeps the upper-casing fixed on every device, so "in" becomes "IN" even under
        // a Turkish locale.
        intent.putExtra("country", performance.getCountry().toUpperCase(Locale.US));
        adapter.context.startActivity(intent);
    }
}
