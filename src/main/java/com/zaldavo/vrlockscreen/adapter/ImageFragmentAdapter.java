/*
 * Feeds a ListView rows of two panorama tiles built from a RecommendBean list. getCount turns the
 * item count into a row count. getView inflates or reuses a row and fills each half through
 * bindColumn, which calls ImageFragmentSingleAdapter.bindTile at half the screen width and wires
 * the tile's tap to the ImageAdapterItemClick.
 */
package com.zaldavo.vrlockscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.bean.RecommendBean;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;

import java.util.List;

/**
 * Main list adapter with two panoramas per row. A tap on a tile reports its column (0 or 1)
 * and its row to the ImageAdapterItemClick; the image index is row * 2 + column.
 */
public class ImageFragmentAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendBean> list;
    private ImageAdapter.ImageAdapterItemClick imageAdapterItemClick;
    private boolean isChinese;

    public ImageFragmentAdapter(Context context, List<RecommendBean> list,
                                ImageAdapter.ImageAdapterItemClick imageAdapterItemClick) {
        this.context = context;
        this.list = list;
        this.imageAdapterItemClick = imageAdapterItemClick;
        // Read once here, so every tile shows the title for the language in use when the adapter
        // was built.
        this.isChinese = LockScreenUtils.isChineseLanguage(context);
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        // Rounds up so an odd count gets a half-filled last row, e.g. 5 items give (5 + 1) / 2 = 3
        // rows.
        return (list.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the bean of the row's left tile only.
        return list.get(position * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.image_fragment_item, parent, false);
        }
        bindColumn(convertView.findViewById(R.id.item_left), position, 0);
        bindColumn(convertView.findViewById(R.id.item_right), position, 1);
        return convertView;
    }

    private void bindColumn(View tile, final int row, final int column) {
        // e.g. row 2, column 1 is item 5.
        int index = row * 2 + column;
        // The right tile of an odd last row stays empty.
        if (index >= list.size()) {
            // INVISIBLE rather than GONE keeps the space, so the left tile stays half wide. The
            // listener is removed because a recycled row may still carry one from a full row.
            tile.setVisibility(View.INVISIBLE);
            tile.setOnClickListener(null);
            return;
        }
        tile.setVisibility(View.VISIBLE);
        // Half the screen width per tile, and bindTile makes the thumbnail half that tall: 1080 px
        // gives 540-wide, 270-tall images.
        ImageFragmentSingleAdapter.bindTile(context, tile, list.get(index), isChinese,
                LockScreenUtils.dm.widthPixels / 2);
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageAdapterItemClick != null) {
                    imageAdapterItemClick.setOnclick(column, row);
                }
            }
        });
    }
}
