package com.zaldavo.vrlockscreen.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.bean.ImageBean;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;

import java.io.File;
import java.util.List;

/**
 * List of the downloaded panoramas, one per row; "local_cover.jpg" is the bundled asset.
 * Also declares the tile click callback of the main list's two-per-row adapter.
 */
public class ImageAdapter extends BaseAdapter {

    private Context context;
    private List<ImageBean> list;

    public ImageAdapter(Context context, List<ImageBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list == null) {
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
        String path = list.get(position).getPath();
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.item_image);
        image.getLayoutParams().height = LockScreenUtils.dm.widthPixels / 2;
        if (path.equals("local_cover.jpg")) {
            image.setImageURI(Uri.parse("asset:///local_cover.jpg"));
        } else {
            image.setImageURI(Uri.fromFile(new File(path)));
        }
        ((TextView) convertView.findViewById(R.id.item_title)).setText(new File(path).getName());
        return convertView;
    }

    /**
     * position is the column (0 or 1) of the tapped tile, current its row.
     */
    public interface ImageAdapterItemClick {
        void setOnclick(int position, int current);
    }
}
