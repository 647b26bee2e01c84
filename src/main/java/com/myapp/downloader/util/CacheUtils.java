/*
 * Naming helpers for the disk caches: where a named cache directory lives, and how a URL becomes a
 * key fit for a file name.
 */
package com.myapp.downloader.util;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;

public final class CacheUtils {

    // A directory under the app's internal cache; DiskCache.open creates it.
    public static File getDiskCacheDir(final Context context, final String name) {
        return new File(context.getCacheDir(), name);
    }

    // The MD5 of key as 32 lowercase hex digits, which DiskLruCache accepts as a key.
    public static String getCacheKey(final String key) {
        try {
            // MD5 gives 16 bytes, which become the 32 hex characters below.
            final byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            final StringBuilder hex = new StringBuilder(32);
            // Or-ing in 0x100 keeps the leading zero of bytes below 0x10.
            for (final byte b : digest) hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            return hex.toString();
        }
        catch (final Exception e) {
            // MD5 and UTF-8 are always there on Android; a hash code is still a legal key.
            return String.valueOf(key.hashCode());
        }
    }
}
