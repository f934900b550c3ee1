/*
 * Plain stand-in for the Google VR SDK panorama widget (gvr-android-sdk 0.9.0 VrPanoramaView), written for this
 * app: the renderer is not rebuilt. It shows the loaded bitmap flat in an ImageView (CENTER_CROP); no 3-D view,
 * no sensors, no VR or fullscreen buttons.
 */
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VrPanoramaView extends FrameLayout {

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }

    private final ImageView mImageView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile Bitmap mBitmap;

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void setVrModeButtonEnabled(boolean enabled) {
    }

    public void setInfoButtonEnabled(boolean enabled) {
    }

    /** May be called from any thread; the image view is updated on the main thread. */
    public void loadImageFromBitmap(final Bitmap bitmap, Options options) {
        mBitmap = bitmap;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mImageView.setImageBitmap(bitmap);
            }
        });
    }

    /** The bitmap last loaded. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void pauseRendering() {
    }

    public void shutdown() {
        mImageView.setImageDrawable(null);
        mBitmap = null;
    }
}
