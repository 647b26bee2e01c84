/*
 * Records a "preview" event through MobclickAgent, then opens SongPreviewActivity with the Beatmap
 * captured when the row was bound.
 */
package com.myapp.downloader.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.myapp.downloader.activity.SongPreviewActivity;
import com.myapp.downloader.bean.Beatmap;
import com.umeng.analytics.MobclickAgent;

final class PreviewClickListener implements View.OnClickListener {
    final BeatmapAdapter adapter;
    final Beatmap beatmap;

    PreviewClickListener(BeatmapAdapter adapter, Beatmap beatmap) {
        this.adapter = adapter;
        this.beatmap = beatmap;
    }

    @Override
    public final void onClick(View view) {
        MobclickAgent.onEvent(adapter.context, "preview");
        Intent intent = new Intent(adapter.context, SongPreviewActivity.class);
        // The cast selects the putExtra overload that takes a Parcelable.
        intent.putExtra("beatmap", (Parcelable) beatmap);
        adapter.context.startActivity(intent);
    }
}
