package com.zaldavo.vrlockscreen.adapter;

import android.widget.BaseAdapter;

/**
 * The adapter type of ImageShowActivity's unbound list, and the tile click callback of the main
 * list's two-per-row adapter.
 */
public abstract class ImageAdapter extends BaseAdapter {

    /**
     * position is the column (0 or 1) of the tapped tile, current its row.
     */
    public interface ImageAdapterItemClick {
        void setOnclick(int position, int current);
    }
}
