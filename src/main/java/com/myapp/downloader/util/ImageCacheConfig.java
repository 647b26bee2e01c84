/*
 * Carries the cache directory and sizes that ImageFetcher reads. The directory is fixed at
 * construction, while both sizes stay 0 until init runs.
 */
package com.myapp.downloader.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Sizes and format of ImageFetcher's caches. Set compressFormat, then call init, before handing
 * it to ImageFetcher.addImageCache.
 */
public final class ImageCacheConfig {
    // Format of the bitmaps stored in the disk cache at diskCacheDir.
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    final File                   diskCacheDir;
    /**
     * Must be above 0 when addImageCache first builds the memory cache, since LruCache rejects a
     * maximum size of 0.
     */
    int                          memCacheSize;
    long                         diskCacheSize;

    public ImageCacheConfig(final Context context, final String uniqueName) {
        diskCacheDir = CacheUtils.getDiskCacheDir(context, uniqueName);
    }

    public void init() {
        // An eighth of the heap, in bytes, for the memory cache; 10 MiB on disk.
        memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        diskCacheSize = 10485760L;
    }
}
