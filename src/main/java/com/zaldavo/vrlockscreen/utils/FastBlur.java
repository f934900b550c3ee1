package com.zaldavo.vrlockscreen.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 模糊变换：先缩小再做盒式模糊，得到模糊的副本
 */
public class FastBlur extends BitmapTransformation {
    private static final int SCALE = 8;
    private float radius;

    public FastBlur(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = Math.max(1, toTransform.getWidth() / SCALE);
        int h = Math.max(1, toTransform.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
        Bitmap out = small.copy(Bitmap.Config.ARGB_8888, true);
        if (small != toTransform) {
            small.recycle();
        }
        // The radius is given for the full size image, so it shrinks with the bitmap.
        int r = Math.max(1, Math.round(radius / SCALE));
        int[] pix = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        boxBlur(pix, w, h, r, true);
        boxBlur(pix, w, h, r, false);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One pass of a running-sum box blur, along rows or along columns.
     */
    private static void boxBlur(int[] pix, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                line[i] = pix[horizontal ? l * w + i : i * w + l];
            }
            long a = 0, rr = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = line[Math.min(len - 1, Math.max(0, i))];
                a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            int n = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                pix[horizontal ? l * w + i : i * w + l] = (int) ((a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n));
                int in = line[Math.min(len - 1, i + r + 1)];
                int outC = line[Math.max(0, i - r)];
                a += (in >>> 24) - (outC >>> 24);
                rr += ((in >> 16) & 0xff) - ((outC >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((outC >> 8) & 0xff);
                b += (in & 0xff) - (outC & 0xff);
            }
        }
    }

    @Override
    public String getId() {
        return "FastBlur(radius=" + radius + ")";
    }
}
