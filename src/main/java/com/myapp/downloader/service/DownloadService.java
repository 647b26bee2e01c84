/*
 * Runs downloads as an Android service with at most two DownloadTask instances at a time, and
 * keeps the full download list on disk. Requests arrive through onStartCommand or a bound client
 * calling addDownload. A request either starts a task or queues it, and each finished or cancelled
 * task calls startNextDownload to fill the freed slot. DownloadReceiver and DownloadTask share the
 * package-private lists, preferences and broadcastManager fields. onCreate must run first because
 * it loads the list and creates the notification and broadcast manager. Each entry's getLength
 * value serves as its state: 0 queued, 1 running, 2 done, -1 failed, 3 paused.
 */
package com.myapp.downloader.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.myapp.downloader.R;
import com.myapp.downloader.activity.DownloadsActivity;
import com.myapp.downloader.bean.Beatmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.IOUtils;

public class DownloadService extends Service implements Observer {
    private DownloadBinder binder = new DownloadBinder(this);

    /**
     * Holds DownloadTask objects currently executing. addDownload and startNextDownload keep its
     * size at two or less.
     */
    LinkedList runningTasks = new LinkedList();
    /**
     * Holds tasks that are waiting, in order. startNextDownload takes them from the head, so they
     * start first in, first out.
     */
    LinkedList queuedTasks = new LinkedList();

    LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;

    private Notification notification;
    private PendingIntent contentIntent;

    /**
     * Holds every entry, including finished and failed ones, and is written to disk by
     * saveBeatmaps. DownloadTask sends an entry's index here as the position extra of progress
     * broadcasts.
     */
    LinkedList beatmaps;
    // Guards writes of the persisted download list
    private final Object lock = new Object();

    SharedPreferences preferences;
    /**
     * DownloadTask reads this in its constructor to choose its target directory. onStartCommand
     * re-reads it, so a changed preference applies to later tasks.
     */
    String downloadPath;

    /**
     * Builds the same id-plus-.tmp name that DownloadTask uses for its partial file.
     */
    public final void deleteTempFile(Beatmap beatmap) {
        File tmpFile = new File(downloadPath, beatmap.getId() + ".tmp");
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
    }

    public final LinkedList getBeatmaps() {
        return beatmaps;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = openFileInput("downloadList");
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // The file holds the list written by saveBeatmaps. Any read error leaves beatmaps
            // null, and it is replaced by an empty list below.
            beatmaps = (LinkedList) objectInputStream.readObject();
            for (Beatmap beatmap : (LinkedList<Beatmap>) beatmaps) {
                // No task survives a restart, so entries saved as queued (0) or running (1) are
                // shown as paused (3) instead.
                if ((beatmap.getLength() == 0) || (beatmap.getLength() == 1)) {
                    beatmap.setLength(3);
                }
            }
            objectInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }

        downloadPath = preferences.getString("download_path", Environment.getExternalStorageDirectory() + File.separator + "osu!droid/Songs");
        if (beatmaps == null) {
            beatmaps = new LinkedList();
        }

        // Only these four actions reach DownloadReceiver, and they are sent through the local
        // manager, so other apps cannot deliver them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.myapp.downloader.canceltask");
        intentFilter.addAction("com.myapp.downloader.pausetask");
        intentFilter.addAction("com.myapp.downloader.pausealltask");
        intentFilter.addAction("com.myapp.downloader.stopservice");
        receiver = new DownloadReceiver(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(receiver, intentFilter);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Intent resultIntent = new Intent(this, DownloadsActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(DownloadsActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // The notification is built once here and reused by every startForeground call. Tapping it
        // opens DownloadsActivity with its parent activities on the back stack.
        contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        notification = builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_action_cloud_download).setTicker(getResources().getString(R.string.download_notification_title)).setAutoCancel(true).setContentTitle(getResources().getString(R.string.osu_app)).setContentText(getResources().getString(R.string.download_task_running)).build();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no intent, or with no beatmap extra, queues nothing.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Beatmap beatmap = intent.getParcelableExtra("beatmap");
        if (beatmap == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        downloadPath = preferences.getString("download_path", Environment.getExternalStorageDirectory() + File.separator + "osu!droid/Songs");
        // Copies four preferences into the beatmap's flags. DownloadTask later reads them to build
        // the request and decide whether to resume or extract.
        beatmap.setStoryboard(preferences.getBoolean("fixDroidBugs", true));
        beatmap.setRanked(preferences.getBoolean("clearVideoSb", true));
        beatmap.setOffline(preferences.getBoolean("clearSkin", true));
        beatmap.setVideo(preferences.getBoolean("pauseResumeSupport", true));
        addDownload(beatmap);

        return super.onStartCommand(intent, flags, startId);
    }

    public final void addDownload(Beatmap beatmap) {
        // Duplicates are found through contains, so they depend on Beatmap.equals. An entry
        // already in the list may be added again only if it is failed (-1) or paused (3); anything
        // else gets a warning toast.
        if (beatmaps.contains(beatmap) && (beatmap.getLength() != -1) && (beatmap.getLength() != 3)) {
            Toast.makeText(this, getResources().getString(R.string.single_instance_warning), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!beatmaps.contains(beatmap)) {
            beatmaps.add(beatmap);
        }
        if ((beatmap.getLength() != -1) && (beatmap.getLength() != 3)) {
            String name = beatmap.getCreator();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The toast shows getCreator, or getCoverUrl when the nonEnglish preference is on and
            // that value is neither empty nor the text "null".
            if ((prefs.getBoolean("nonEnglish", true)) && (!TextUtils.isEmpty(beatmap.getCoverUrl())) && (!beatmap.getCoverUrl().equals("null"))) {
                name = beatmap.getCoverUrl();
            }
            Toast.makeText(this, new StringBuilder().append(getText(R.string.download_notification_title)).append(" ").append(name).toString(), Toast.LENGTH_SHORT).show();
        }

        // At most two downloads run at once; the rest wait in the queue
        if (runningTasks.size() < 2) {
            // On Honeycomb and later the thread pool executor is used, so both running tasks can
            // download in parallel instead of one after the other.
            beatmap.setLength(1);
            DownloadTask task = new DownloadTask(this, beatmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                task.execute(new String[0]);
            }
            runningTasks.add(task);
            // Calling this again while already in the foreground only reposts the same
            // notification, id 10000.
            startForeground(10000, notification);
        } else {
            // When two tasks are running, a third request is queued with state 0. It is not
            // executed until startNextDownload removes it from the queue.
            beatmap.setLength(0);
            DownloadTask task = new DownloadTask(this, beatmap);
            queuedTasks.add(task);
        }
        beatmap.favorite = false;
        // The broadcast tells listeners to refresh the list, and the list is saved so the new
        // entry survives a restart.
        broadcastManager.sendBroadcast(new Intent("com.myapp.downloader.progressfinished"));
        saveBeatmaps();
    }

    public final void startNextDownload() {
        // Promotes at most one queued task per call. Each finishing or cancelled task calls this
        // once, which keeps two slots filled while work remains.
        if ((runningTasks.size() < 2) && (queuedTasks.size() > 0)) {
            DownloadTask task = (DownloadTask) queuedTasks.removeFirst();
            runningTasks.add(task);
            task.beatmap.setLength(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                task.execute(new String[0]);
            }
            startForeground(10000, notification);
        }
        saveBeatmaps();
        // The foreground notification is dropped only after both lists are empty. The service
        // keeps running until a stopservice broadcast arrives.
        if ((queuedTasks.size() == 0) && (runningTasks.size() == 0)) {
            stopForeground(true);
        }
    }

    public final void saveBeatmaps() {
        // The lock keeps two saves from writing the file at the same time. ObjectOutputStream
        // needs every Beatmap in the list to be Serializable, or the write fails and is only
        // logged.
        synchronized (lock) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = openFileOutput("downloadList", MODE_PRIVATE);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(beatmaps);
                objectOutputStream.flush();
                objectOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(fileOutputStream);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The queue is cleared first, so cancelled running tasks do not promote anything in
        // onCancelled. Running entries are set to 3 so that resumable partial files are kept.
        queuedTasks.clear();
        for (DownloadTask task : (LinkedList<DownloadTask>) runningTasks) {
            task.beatmap.setLength(3);
            task.cancel(true);
        }
        broadcastManager.unregisterReceiver(receiver);

        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object result) {
        // OszArchive instances that DownloadTask registers with this service report a Boolean
        // here: true shows the extracted toast, and anything else shows the error toast.
        Boolean finished = (Boolean) result;
        if (finished) {
            Toast.makeText(this, R.string.download_extracted, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.download_error, Toast.LENGTH_SHORT).show();
        }
    }
}
