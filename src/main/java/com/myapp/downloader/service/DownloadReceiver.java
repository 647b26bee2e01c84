/*
 * Turns local broadcasts into actions on the download queues held by DownloadService.
 * DownloadService registers it in onCreate and unregisters it in onDestroy, so it only reacts
 * while the service exists. It reads and changes the service's runningTasks, queuedTasks and
 * beatmaps directly, and stops the service only when both queues are empty.
 */
package com.myapp.downloader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.myapp.downloader.bean.Beatmap;

import java.util.LinkedList;

final class DownloadReceiver extends BroadcastReceiver {
    final DownloadService service;

    DownloadReceiver(DownloadService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The id extra defaults to -1 when it is absent, and it is compared against
        // task.beatmap.getId() below.
        int id = intent.getIntExtra("id", -1);

        if (action != null) {
            if (action.equals("com.myapp.downloader.canceltask")) {
                // Running tasks are searched before queued ones, and the first task with a
                // matching id is cancelled and the method returns.
                for (DownloadTask task : (LinkedList<DownloadTask>) service.runningTasks) {
                    if (task.beatmap.getId() == id) {
                        task.cancel(true);
                        return;
                    }
                }

                for (DownloadTask task : (LinkedList<DownloadTask>) service.queuedTasks) {
                    if (task.beatmap.getId() == id) {
                        task.cancel(true);
                        return;
                    }
                }
            } else if (action.equals("com.myapp.downloader.pausealltask")) {
                // The queue is cleared before the running tasks are cancelled, so the
                // startNextDownload call that a cancelled task makes finds nothing to promote.
                service.queuedTasks.clear();
                for (Beatmap beatmap : (LinkedList<Beatmap>) service.beatmaps) {
                    // Entries in state 0 (queued) or 1 (running) are moved to state 3. If getVideo
                    // is false, the byte count in beatmapSetId is reset because a partial file
                    // will not be resumed.
                    if ((beatmap.getLength() == 1) || (beatmap.getLength() == 0)) {
                        beatmap.setLength(3);
                        if (!beatmap.getVideo()) {
                            beatmap.beatmapSetId = 0;
                        }
                    }
                }
                for (DownloadTask task : (LinkedList<DownloadTask>) service.runningTasks) {
                    // favorite is set before cancel, and DownloadTask.onCancelled later sets it
                    // back to false.
                    task.beatmap.favorite = true;
                    task.cancel(true);
                }
                service.broadcastManager.sendBroadcast(new Intent("com.myapp.downloader.progressfinished"));
            } else if (action.equals("com.myapp.downloader.pausetask")) {
                for (DownloadTask task : (LinkedList<DownloadTask>) service.runningTasks) {
                    if (task.beatmap.getId() == id) {
                        task.cancel(true);
                        return;
                    }
                }

                for (DownloadTask task : (LinkedList<DownloadTask>) service.queuedTasks) {
                    if (task.beatmap.getId() == id) {
                        task.cancel(true);
                        return;
                    }
                }
            } else if (action.equals("com.myapp.downloader.stopservice") && (service.queuedTasks.size() == 0) && (service.runningTasks.size() == 0)) {
                service.stopForeground(true);
                service.stopSelf();
            }
        }
    }
}
