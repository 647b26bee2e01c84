/*
 * Two stateless helpers: one wraps a bitmap in a BitmapDrawable tied to a Resources, and one
 * writes a bitmap to a file.
 */
package com.myapp.downloader.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BitmapDrawables {

    // Uses the resources' density, unlike the deprecated BitmapDrawable(Bitmap).
    public static BitmapDrawable fromBitmap(final Resources res, final Bitmap bitmap) {
        return new BitmapDrawable(res, bitmap);
    }

    // Writes bitmap to file as a JPEG at quality 90, replacing any existing file.
    public static void saveToFile(final Bitmap bitmap, final File file) throws IOException {
        // A missing parent directory throws FileNotFoundException before anything is written.
        final OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        finally {
            // Runs even if compress throws, so the file handle is always closed.
            out.close();
        }
    }
}
