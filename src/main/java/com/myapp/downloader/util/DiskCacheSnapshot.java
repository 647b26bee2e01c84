/*
 * Wraps one DiskLruCache.Snapshot and exposes its single value as a stream, using index 0 to match
 * the one value per entry DiskCache opens with.
 */
package com.myapp.downloader.util;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.InputStream;

public final class DiskCacheSnapshot {
    private final DiskLruCache.Snapshot snapshot;

    DiskCacheSnapshot(final DiskLruCache.Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    // A FileInputStream over the entry's file, already open; the caller closes it.
    public InputStream getInputStream() {
        return snapshot.getInputStream(0);
    }
}
