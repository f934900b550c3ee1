/*
 * Fills a grid of recommended images, with one cell per bean. Each cell shows a thumbnail loaded
 * through Fresco, a title and a download count. The constructor fixes the backdrop height at half
 * the screen width, and every bind applies it to the cell's background view. A tap on the image
 * sends the position and the cell view to a callback supplied by the caller.
 */
package com.zaldavo.vrlockscreen.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.bean.RecommendBean;
import com.zaldavo.vrlockscreen.img.ImageConfig;
import com.zaldavo.vrlockscreen.utils.Constant;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;

import java.util.List;

public class RecommendImageAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendBean> list;
    private RecommendListItemClick recommendListItemClick;
    private ImageConfig videoImgCfg;
    /**
     * The constructor overwrites this value with half the screen width, so the Constant default
     * never reaches a cell.
     */
    private int height = Constant.BANNERR_HEIGHT / 2;

    public RecommendImageAdapter(Context context,
                                 List<RecommendBean> list, RecommendListItemClick recommendListItemClick) {
        this.context = context;
        this.list = list;
        this.recommendListItemClick = recommendListItemClick;
        this.height = LockScreenUtils.dm.widthPixels / 2;
        int width = LockScreenUtils.dm.widthPixels / 2;
        videoImgCfg = ImageConfig.getImageCfg(
                (int) (width * LockScreenUtils.bili), width, false, 720);
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells; getItem has no such guard.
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Only a new cell inflates the layout and keeps its views in a tag holder; a recycled cell
        // reuses it and must have every value set again below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.main_image_grid_item, null);
            viewHolder.image = (SimpleDraweeView) convertView
                    .findViewById(R.id.image);
            viewHolder.download = (RelativeLayout) convertView
                    .findViewById(R.id.down);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.image_title);
            viewHolder.count = (TextView) convertView
                    .findViewById(R.id.image_count);
            viewHolder.back_view = (ImageView) convertView
                    .findViewById(R.id.back_lay);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, so recycled cells keep the same size: on a 1080 px wide screen the
        // backdrop is 1080 by 540.
        viewHolder.back_view.setMaxHeight(height);
        viewHolder.back_view.setMinimumHeight(height);

        viewHolder.back_view.setLayoutParams(new RelativeLayout.LayoutParams(
                LockScreenUtils.dm.widthPixels, height));

        Uri uri = Uri.parse(list.get(position).getThumb());

        // The decode is downscaled to a quarter by an eighth of the screen width, 270 by 135 on a
        // 1080 px screen. Progressive rendering lets a JPEG show while it is still loading.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setResizeOptions(new ResizeOptions(LockScreenUtils.dm.widthPixels / 4, LockScreenUtils.dm.widthPixels / 8))
                .build();

        // Passing the old controller lets Fresco reuse what a recycled cell already holds instead
        // of building every part anew.
        DraweeController controller = Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(
                        request)
                .setOldController(viewHolder.image.getController()).build();
        viewHolder.image.setController(controller);

        viewHolder.title.setText(list.get(position).getTitle());
        // The count is the number followed directly by the count_text string resource, with no
        // space added.
        viewHolder.count.setText(list.get(position).getDownCount()
                + context.getResources().getString(R.string.count_text));

        // The cell view is captured in a final local so the click callback gets the cell as well
        // as its position.
        final View viewNew = convertView;
        viewHolder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                recommendListItemClick.setOnclick(position, viewNew);

            }
        });

        return convertView;
    }

    public class ViewHolder {
        SimpleDraweeView image;
        RelativeLayout download;
        TextView title;
        TextView count;
        ImageView back_view;
    }

    /**
     * Callers get the position and the cell view, for example to find the tapped image on screen.
     */
    public interface RecommendListItemClick {

        public void setOnclick(int pos, View view);
    }

}
