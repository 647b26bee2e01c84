package com.myapp.downloader.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.myapp.downloader.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AndroidUtils {

    // Convert from dp to device pixels.
    public static int dpToPx(final Context c, final float dp) {
        // Adding 0.5 before the cast rounds to nearest instead of truncating: 3dp at density 1.5
        // is 4.5, giving 5 rather than 4.
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String urlEncode(String url) {
        try {
            url = URLEncoder.encode(url, "UTF-8");
        }
        catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // URLEncoder writes spaces as '+' and literal plus signs as %2B, so this swaps only spaces
        // for %20.
        return url.replaceAll("\\+", "%20");
    }

    // Are we running Gingerbread or later?
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
    }

    // Are we running Honeycomb or later?
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    // Are we running KitKat or later?
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

    /**
     * Returns a power of two, at least 1, from the outWidth and outHeight already set in options.
     * For 4000x3000 and a 500x500 request, the first loop reaches 4. The pixel cap then compares
     * 4000*3000/4 = 3,000,000 against 500,000 and doubles the result to 32.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth,
            final int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that already fits on both sides is decoded at full size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight
                    && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }

            // This offers some additional logic in case the image has a
            // strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory allocation limit.
            long totalPixels = width * height / inSampleSize;

            // Anything more than 2x the requested pixels we'll sample down
            // more
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels > totalReqPixelsCap) {
                totalPixels /= 2;
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    // Read the value of a static int field by name via reflection; -1 on failure.
    public static int getIntFieldValue(final String fieldName, final Class<?> classType) {
        try {
            final Field field = classType.getDeclaredField(fieldName);
            // Any error, including a missing or inaccessible field, lands in the catch, so a real
            // value of -1 cannot be told apart from failure.
            return field.getInt(field);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String getYearWeekString() {
        // The week number is not zero-padded, so the result is 7 or 8 characters, and week
        // boundaries follow the default locale.
        final SimpleDateFormat df = new SimpleDateFormat("yyyyMMw");
        return df.format(new Date());
    }

    @SuppressWarnings("deprecation")
    public static void applyBlurredBackground(final Activity a, final ActionBar actionBar) {
        try {
            final ImageView background = (ImageView) a.findViewById(R.id.background);
            // Each image is applied only when its file exists. Any failure, such as a missing
            // view, is logged and skipped.
            final File file = new File(a.getExternalFilesDir(null) + "/blurred_image.jpg");
            if (file.exists()) background.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));

            final File fileMain = new File(a.getExternalFilesDir(null)
                    + "/blurred_actionbar_image.jpg");
            if (fileMain.exists()) actionBar.setBackgroundDrawable(BitmapDrawables.fromBitmap(a
                    .getResources(),
                    BitmapFactory.decodeFile(fileMain.getPath())));
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
