package com.zaldavo.vrlockscreen.bean;

import android.graphics.Bitmap;

/**
 * A downloaded panorama: its absolute path (or "local_cover.jpg" for the bundled asset) and a
 * small decoded bitmap of it.
 */
public class ImageBean {

    private String path;
    private Bitmap bitmap;

    public ImageBean(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
