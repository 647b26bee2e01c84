/*
 * Loads remote images into ImageViews through three cache layers. loadImage runs on the main
 * thread, serves memory hits at once and otherwise queues a LoadTask. The task waits while work is
 * paused, then fetch tries the IMAGES cache, then the HTTP cache, then the network, filling each
 * layer it missed. onPostExecute sets the bitmap only if the task is still the view's latest
 * request. addImageCache must come before any load, and disk caching works only between initCache
 * and closeCache.
 */
package com.myapp.downloader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Loads images by url into ImageViews. Looks in a memory cache, then a disk cache of processed
 * bitmaps ("images"), then a disk cache of downloaded bytes ("http"), then downloads. Loads run one
 * at a time on BackgroundTask's serial executor, and the bitmap is set on the main thread.
 */
public final class ImageFetcher {
    // The cache SongPreviewActivity opens, with the same size, to show a cover loaded here.
    private static final long HTTP_CACHE_SIZE = 10485760L;
    /**
     * Indexes into caches: IMAGES holds re-encoded sampled bitmaps, and HTTP holds the raw
     * downloaded bytes.
     */
    private static final int  IMAGES          = 0;
    private static final int  HTTP            = 1;

    // Shared by every fetcher and kept across activities, so a recreated activity finds its
    // bitmaps again.
    private static LruCache<String, Bitmap> memoryCache;

    private final Context                         context;
    /**
     * Used only when decoding downloaded bytes; bitmaps read from IMAGES are decoded at their
     * stored size.
     */
    private final int                             size;
    // The IMAGES and HTTP caches, null when closed. Locked for each use, since loads read and
    // write them while the activity flushes, closes or clears them.
    private final DiskCache[]                     caches    = new DiskCache[2];
    /**
     * Guards pauseWork, and loads wait on this monitor.
     */
    private final Object                          pauseLock = new Object();
    // Main thread only: the load each view is waiting for.
    private final WeakHashMap<ImageView, LoadTask> requests = new WeakHashMap<ImageView, LoadTask>();
    /**
     * Set by addImageCache. fetch reads compressFormat from it and initCache reads its disk
     * settings, so both throw NullPointerException before that call.
     */
    private ImageCacheConfig                      config;
    /**
     * Read and written only while holding pauseLock.
     */
    private boolean                               pauseWork;
    /**
     * volatile because the main thread sets it while executor threads read it.
     */
    private volatile boolean                      exitTasksEarly;

    // Images are sampled down to about sizePx on each side.
    public ImageFetcher(final Context context, final int sizePx) {
        // The application context, so the fetcher never holds an activity.
        this.context = context.getApplicationContext();
        size = sizePx;
    }

    // fm is not needed: the static memory cache already outlives the activity.
    public void addImageCache(final FragmentManager fm, final ImageCacheConfig config) {
        this.config = config;
        // Only the first call builds the cache; the memCacheSize of later configs is ignored.
        if (memoryCache == null) {
            memoryCache = new LruCache<String, Bitmap>(config.memCacheSize) {
                @Override
                protected int sizeOf(final String key, final Bitmap value) {
                    // getByteCount needs API 12.
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }
    }

    // Opens both disk caches on the calling thread. A cache that fails to open stays null and is
    // skipped.
    public void initCache() {
        synchronized (caches) {
            // Opening reads each cache's journal from disk.
            caches[IMAGES] = open(config.diskCacheDir, config.diskCacheSize);
            caches[HTTP] = open(CacheUtils.getDiskCacheDir(context, "http"), HTTP_CACHE_SIZE);
        }
    }

    public void resumeWork() {
        // Clears exitTasksEarly and wakes any paused loads, so queued work carries on.
        exitTasksEarly = false;
        setPauseWork(false);
    }

    // While true, loads wait before fetching.
    public void setPauseWork(final boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            // Wakes every waiting load. Each one rechecks pauseWork in its loop, so a wake-up
            // without a change just waits again.
            if (!pause) pauseLock.notifyAll();
        }
    }

    // While true, loads end without fetching and leave their views alone.
    public void setExitTasksEarly(final boolean exit) {
        exitTasksEarly = exit;
    }

    public void flushCache() {
        synchronized (caches) {
            for (final DiskCache cache : caches) {
                try {
                    // Forces buffered journal writes to disk.
                    if (cache != null) cache.flush();
                }
                catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void closeCache() {
        synchronized (caches) {
            for (int i = 0; i < caches.length; i++) {
                try {
                    if (caches[i] != null) caches[i].close();
                }
                catch (final IOException e) {
                    e.printStackTrace();
                }
                // Set to null even if close throws, so read and write skip the slot until
                // initCache runs.
                caches[i] = null;
            }
        }
    }

    // Empties the memory cache, which every fetcher shares, and both disk caches, then reopens
    // the disk caches.
    public void clearCache() {
        // memoryCache must already exist, so addImageCache has to come first.
        memoryCache.evictAll();
        synchronized (caches) {
            for (final DiskCache cache : caches) {
                try {
                    // delete closes the cache and removes its files. The slot holds the closed
                    // cache until initCache below replaces it.
                    if (cache != null) cache.delete();
                }
                catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs inside the caches lock. Java locks are reentrant, so initCache's own
            // synchronized block does not deadlock.
            initCache();
        }
    }

    // Call on the main thread. A null or empty url clears the view.
    public void loadImage(final String url, final ImageView view) {
        // requests is used only here and in onPostExecute, both on the main thread, so the
        // WeakHashMap needs no lock.
        final LoadTask pending = requests.get(view);
        if (pending != null) {
            // Already loading this url for this view.
            if (pending.url.equals(url)) return;
            // A recycled row: its old load is skipped if still queued, or runs on to fill the
            // caches without touching the view.
            pending.cancel(false);
            requests.remove(view);
        }
        // Checked after the cancel, so clearing a recycled view also drops its old request.
        if (url == null || url.length() == 0) {
            view.setImageDrawable(null);
            return;
        }
        // The memory cache is keyed by the url itself, while the disk caches use its MD5.
        final Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        final LoadTask task = new LoadTask(url, view);
        // Registered before execute so that onPostExecute finds this task as the view's latest
        // request.
        requests.put(view, task);
        task.execute();
    }

    private static DiskCache open(final File dir, final long maxBytes) {
        try {
            return DiskCache.open(dir, maxBytes);
        }
        catch (final IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Runs on the executor. Null when the download or the decode fails.
    private Bitmap fetch(final String url) {
        // Both disk caches share this key. A url found in neither costs one download, one write of
        // the raw bytes and one write of the re-encoded bitmap.
        final String key = CacheUtils.getCacheKey(url);
        byte[] data = read(IMAGES, key);
        // An IMAGES entry is decoded as it is. If it decodes to null, the HTTP path below runs as
        // if the entry were absent.
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            data = read(HTTP, key);
            if (data == null) {
                try {
                    data = HttpUtils.getBytes(url);
                }
                catch (final IOException e) {
                    e.printStackTrace();
                    return null;
                }
                // The raw bytes are cached before decoding, so data that cannot be decoded is kept
                // and gives null again next time without a download.
                write(HTTP, key, data);
            }
            bitmap = decodeSampled(data);
            if (bitmap == null) return null;
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG ignores the quality.
            bitmap.compress(config.compressFormat, 90, out);
            // Later fetches of this url take the IMAGES branch and skip resampling.
            write(IMAGES, key, out.toByteArray());
        }
        // Called on the executor thread; LruCache's methods are synchronized, so main-thread gets
        // can run at the same time.
        memoryCache.put(url, bitmap);
        return bitmap;
    }

    private Bitmap decodeSampled(final byte[] data) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, to pick a sample size for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = AndroidUtils.calculateInSampleSize(options, size, size);
        options.inJustDecodeBounds = false;
        // Returns null when BitmapFactory cannot decode the bytes as an image.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    // The entry's bytes, or null when it is absent, unreadable or the cache is closed.
    private byte[] read(final int which, final String key) {
        // The lock is held through the whole read, so a close or delete cannot run between get and
        // the stream read.
        synchronized (caches) {
            try {
                final DiskCacheSnapshot snapshot = caches[which] == null ? null : caches[which]
                        .get(key);
                if (snapshot == null) return null;
                final InputStream in = snapshot.getInputStream();
                try {
                    return HttpUtils.readFully(in);
                }
                finally {
                    in.close();
                }
            }
            catch (final IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private void write(final int which, final String key, final byte[] data) {
        synchronized (caches) {
            try {
                // A closed slot drops the write without any error.
                if (caches[which] != null) caches[which].put(key, data);
            }
            catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    private final class LoadTask extends BackgroundTask<Void, Void, Bitmap> {
        /**
         * Compared by loadImage to skip a repeated request for the same view.
         */
        final String                         url;
        // Weak, so a queued load does not keep a closed activity's views alive.
        private final WeakReference<ImageView> view;

        LoadTask(final String url, final ImageView view) {
            this.url = url;
            this.view = new WeakReference<ImageView>(view);
        }

        @Override
        protected Bitmap doInBackground(final Void... params) {
            synchronized (pauseLock) {
                // isCancelled is rechecked after each wake, but cancel(false) neither interrupts
                // nor notifies, so a cancelled load waits here until setPauseWork(false).
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    }
                    catch (final InterruptedException e) {
                        // An interrupt, as from cancel(true), ends the load with no bitmap.
                        return null;
                    }
                }
            }
            // Checked after the wait, so a pause that ends in cancellation or early exit does no
            // disk or network work.
            if (isCancelled() || exitTasksEarly) return null;
            return fetch(url);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            final ImageView imageView = view.get();
            // Only the view's latest request may touch it.
            if (imageView == null || requests.get(imageView) != this) return;
            // Removed before the bitmap is set, so the map keeps no finished tasks. A null bitmap
            // leaves the view's current image.
            requests.remove(imageView);
            if (bitmap != null) imageView.setImageBitmap(bitmap);
        }
    }
}
