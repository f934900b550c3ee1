/*
 * Feeds a ListView one full-width panorama tile per RecommendBean. getView inflates or reuses
 * image_fragment_single_item and fills it through bindTile. ImageFragmentAdapter also calls
 * bindTile for its half-width tiles, so both lists fill a tile the same way.
 */
package com.zaldavo.vrlockscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.bean.RecommendBean;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;

import java.util.List;

/**
 * Main list adapter with one panorama per row. Taps go through the list's own
 * OnItemClickListener, so the tiles here take no clicks.
 */
public class ImageFragmentSingleAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendBean> list;
    private boolean isChinese;

    public ImageFragmentSingleAdapter(Context context, List<RecommendBean> list) {
        this.context = context;
        this.list = list;
        // The language is checked once at construction, and bindTile then picks getTitle or
        // getEnTitle from it.
        this.isChinese = LockScreenUtils.isChineseLanguage(context);
    }

    @Override
    public int getCount() {
        if (list == null) {
            // A null list shows as an empty list instead of failing in size().
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.image_fragment_single_item, parent, false);
        }
        // Full screen width, so the thumbnail is half the screen width tall: 1080 px wide gives
        // 540 px.
        bindTile(context, convertView, list.get(position), isChinese,
                LockScreenUtils.dm.widthPixels);
        return convertView;
    }

    /**
     * Fills one image_fragment_single_item tile. The thumbnail is half as tall as the tile is
     * wide, matching the 2:1 panoramas.
     */
    static void bindTile(Context context, View tile, RecommendBean bean, boolean isChinese, int width) {
        SimpleDraweeView image = (SimpleDraweeView) tile.findViewById(R.id.item_image);
        // The height comes from the passed width, not the view's own width, which a newly inflated
        // tile has not measured yet. Only the height is changed; the width stays as the layout
        // gives it.
        image.getLayoutParams().height = width / 2;
        image.setImageURI(bean.getThumb());
        ((TextView) tile.findViewById(R.id.item_title))
                .setText(isChinese ? bean.getTitle() : bean.getEnTitle());
        ((TextView) tile.findViewById(R.id.item_count)).setText(bean.getDownCount()
                + context.getResources().getString(R.string.count_text));
        ((TextView) tile.findViewById(R.id.item_like_count))
                .setText(String.valueOf(bean.getLikeCount()));
    }
}
