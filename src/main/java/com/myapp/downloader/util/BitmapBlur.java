/*
 * Returns a blurred copy of a bitmap and leaves the source unchanged. Above Jelly Bean it runs
 * RenderScript's intrinsic blur from an input allocation into an output allocation, then copies
 * that into the copy. Otherwise it runs a stack blur in Java. A horizontal pass writes per-channel
 * weighted averages into the r, g and b arrays. A vertical pass over those arrays writes back into
 * the pixel array and keeps the original alpha. Both passes keep a running weighted sum of the
 * window and update it in constant time per pixel, instead of adding up the whole window again.
 */
package com.myapp.downloader.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

/**
 * 位图模糊类
 */
public final class BitmapBlur {

    /**
     * 模糊指定的位图
     *
     * @return 模糊后位图
     */
    @SuppressLint("NewApi")
    public static Bitmap blurBitmap(final Context context, final Bitmap source, final int radius) {
        Bitmap result;
        // The check is strictly greater than JELLY_BEAN, so API 16 itself takes the Java path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // The copy is made mutable so the blurred output can be copied into it.
            result = source.copy(source.getConfig(), true);
            final Allocation input;
            final RenderScript rs = RenderScript.create(context);
            // U8_4 below expects 4 bytes per pixel, as in ARGB_8888.
            input = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            final Allocation output = Allocation.createTyped(rs, input.getType());
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The intrinsic accepts only radii above 0 and up to 25, so a value outside that range
            // fails here rather than being clamped.
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(result);
            // The native RenderScript objects are released with each call.
            input.destroy();
            output.destroy();
            script.destroy();
            rs.destroy();
        }
        else {
            result = source.copy(source.getConfig(), true);

            // The copy is made before this check, but a radius below 1 still returns null instead
            // of the copy.
            if (radius < 1) return null;

            final int w = result.getWidth();
            final int h = result.getHeight();

            final int[] pix = new int[w * h];
            Log.e("pix", w + " " + h + " " + pix.length);
            result.getPixels(pix, 0, w, 0, 0, w, h);

            final int wm = w - 1;
            final int hm = h - 1;
            final int wh = w * h;
            // div is the window width in pixels; for example, radius 2 gives 5.
            final int div = radius + radius + 1;

            final int r[] = new int[wh];
            final int g[] = new int[wh];
            final int b[] = new int[wh];
            int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
            final int vmin[] = new int[Math.max(w, h)];

            // divsum equals radius + 1, and the triangular weights radius+1-|i| add up to divsum
            // squared (1+2+3+2+1 = 9 for radius 2). dv divides a weighted channel sum by that
            // total with integer division. Its size, 256 times the total, covers the largest
            // possible sum, which is 255 times the total.
            final int divsum = div + 1 >> 1;
            int temp = 256 * divsum * divsum;
            final int dv[] = new int[temp];
            for (i = 0; i < temp; i++) dv[i] = i / (divsum * divsum);

            int[][] stack;

            // Circular buffer holding the RGB values of the div pixels now in the window;
            // stackpointer marks the centre.
            stack = new int[div][3];
            final int r1 = radius + 1;

            int routsum, goutsum, boutsum, rinsum, ginsum, binsum;

            yw = yi = 0;

            for (y = 0; y < h; y++) {
                rsum = gsum = bsum = routsum = goutsum = boutsum = rinsum = ginsum = binsum = 0;
                // Builds the first window of a row; positions below 0 and above wm are clamped to
                // the edge pixels, so the borders repeat. Example with radius 1 and red values 10,
                // 20, 30: the taps read 10, 10, 20 with weights 1, 2, 1, giving rsum 50, and
                // dv[50] = 50 / 4 = 12 for the first output.
                for (i = -radius; i <= radius; i++) {
                    p = pix[yi + Math.min(wm, Math.max(i, 0))];
                    final int[] sir = stack[i + radius];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0x00ff00) >> 8;
                    sir[2] = p & 0x0000ff;
                    final int rbs = r1 - Math.abs(i);
                    rsum += sir[0] * rbs;
                    gsum += sir[1] * rbs;
                    bsum += sir[2] * rbs;
                    // outsum holds the centre and the left half, whose weights drop by one as the
                    // window moves right; insum holds the right half, whose weights rise by one.
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    }
                    else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                }
                int stackpointer = radius;

                for (x = 0; x < w; x++) {
                    r[yi] = dv[rsum];
                    g[yi] = dv[gsum];
                    b[yi] = dv[bsum];

                    // To slide right, the code removes one weight from every left-half pixel and
                    // evicts the oldest stack entry from outsum. It then reads the pixel radius +
                    // 1 to the right into that slot and adds it to insum and to the sum. Finally
                    // it moves the new centre from insum to outsum.
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;

                    final int[] sir = stack[(stackpointer - radius + div) % div];

                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];

                    // The clamped right-hand column offsets are the same for every row, so they
                    // are computed on the first row only and reused.
                    if (y == 0) vmin[x] = Math.min(x + radius + 1, wm);
                    p = pix[yw + vmin[x]];

                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0x00ff00) >> 8;
                    sir[2] = p & 0x0000ff;

                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];

                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;

                    stackpointer = (stackpointer + 1) % div;
                    final int[] sir2 = stack[stackpointer % div];

                    routsum += sir2[0];
                    goutsum += sir2[1];
                    boutsum += sir2[2];

                    rinsum -= sir2[0];
                    ginsum -= sir2[1];
                    binsum -= sir2[2];

                    yi++;
                }
                yw += w;
            }
            for (x = 0; x < w; x++) {
                rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
                // yp starts radius rows above the top; Math.max(0, yp) clamps those taps to row 0.
                yp = -radius * w;
                for (i = -radius; i <= radius; i++) {
                    yi = Math.max(0, yp) + x;

                    final int[] sir = stack[i + radius];

                    sir[0] = r[yi];
                    sir[1] = g[yi];
                    sir[2] = b[yi];

                    final int rbs = r1 - Math.abs(i);

                    rsum += r[yi] * rbs;
                    gsum += g[yi] * rbs;
                    bsum += b[yi] * rbs;

                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    }
                    else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }

                    // yp stops advancing once i reaches hm, so taps below the bottom repeat the
                    // last row.
                    if (i < hm) yp += w;
                }
                yi = x;
                int stackpointer = radius;
                for (y = 0; y < h; y++) {
                    // Alpha comes from the source pixel; only the RGB channels are blurred.
                    pix[yi] = (pix[yi] & 0xff000000) | (dv[rsum] << 16) | (dv[gsum] << 8)
                            | dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;

                    final int[] sir = stack[(stackpointer - radius + div) % div];

                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];

                    // vmin now holds row offsets and is filled on the first column only; its size,
                    // the larger of w and h, fits both passes.
                    if (x == 0) vmin[y] = Math.min(y + r1, hm) * w;
                    p = x + vmin[y];

                    sir[0] = r[p];
                    sir[1] = g[p];
                    sir[2] = b[p];

                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];

                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;

                    stackpointer = (stackpointer + 1) % div;
                    final int[] sir2 = stack[stackpointer];

                    routsum += sir2[0];
                    goutsum += sir2[1];
                    boutsum += sir2[2];

                    rinsum -= sir2[0];
                    ginsum -= sir2[1];
                    binsum -= sir2[2];

                    yi += w;
                }
            }

            Log.e("pix", w + " " + h + " " + pix.length);
            // Writes the blurred pixels into the mutable copy, which is then returned.
            result.setPixels(pix, 0, w, 0, 0, w, h);
        }
        return result;
    }
}
