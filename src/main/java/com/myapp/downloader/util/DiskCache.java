/*
 * Thin wrapper over DiskLruCache with one value per entry. ImageFetcher opens it, reads entries as
 * DiskCacheSnapshot streams, writes whole byte arrays, and flushes, closes or deletes it while
 * holding its own lock. Every operation can throw IOException.
 */
package com.myapp.downloader.util;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A DiskLruCache holding one value per key.
 */
public final class DiskCache {
    private final DiskLruCache cache;

    private DiskCache(final DiskLruCache cache) {
        this.cache = cache;
    }

    // Creates dir if needed. The app version is always 1, so entries survive app updates.
    public static DiskCache open(final File dir, final long maxBytes) throws IOException {
        // The third argument allows one value per entry, which is why put and DiskCacheSnapshot
        // always use index 0.
        return new DiskCache(DiskLruCache.open(dir, 1, 1, maxBytes));
    }

    // Null when the key is absent.
    public DiskCacheSnapshot get(final String key) throws IOException {
        final DiskLruCache.Snapshot snapshot = cache.get(key);
        return snapshot == null ? null : new DiskCacheSnapshot(snapshot);
    }

    void put(final String key, final byte[] data) throws IOException {
        final DiskLruCache.Editor editor = cache.edit(key);
        // Null while another edit of the same key is open.
        if (editor == null) return;
        final OutputStream out = editor.newOutputStream(0);
        // The stream hides write errors; commit then drops the entry instead of storing it.
        out.write(data);
        out.close();
        // Until commit, get on this key returns the previous value or null. Once the total passes
        // maxBytes, the least recently used entries are evicted.
        editor.commit();
    }

    void flush() throws IOException {
        cache.flush();
    }

    public void close() throws IOException {
        cache.close();
    }

    // Closes the cache and deletes its directory.
    void delete() throws IOException {
        cache.delete();
    }
}
