/*
 * Fills a list of recommended apps, with one row per bean. Each row shows an icon loaded by Glide,
 * a name, an intro and an action button whose image shows whether the app is installed, already
 * downloaded, or neither. A tap on the button sends the row index to a callback supplied by the
 * caller. The three update methods switch a row between button and progress bar as a download
 * moves on. The caller passes the ViewHolder of the row to change, and a null holder is ignored.
 */
package com.zaldavo.vrlockscreen.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.bean.AppRecommendBean;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.zaldavo.vrlockscreen.utils.RoundImageView;

import java.util.List;

public class AppRecommendAdapter extends BaseAdapter {

    private Activity context;
    private List<AppRecommendBean> list;
    private AppRecommendItemClick appRecommendItemClick;
    private ListView listView;

    public AppRecommendAdapter(Activity context,
            List<AppRecommendBean> list, AppRecommendItemClick appRecommendItemClick,ListView listView) {
        this.context = context;
        this.list = list;
        this.appRecommendItemClick = appRecommendItemClick;
        this.listView=listView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem has no such guard.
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
        // Only a new row inflates the layout and keeps its child views in a tag holder. A recycled
        // row reuses that holder, so every value below must be set again for the new position.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.app_recommend_item, null);
            viewHolder.icon = (RoundImageView) convertView
                    .findViewById(R.id.app_icon);
            viewHolder.appName = (TextView) convertView
                    .findViewById(R.id.app_name);
            viewHolder.appIntro = (TextView) convertView
                    .findViewById(R.id.app_intro);
            viewHolder.downImage = (ImageView) convertView
                    .findViewById(R.id.down_image);
            viewHolder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.progress);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Glide requests go through the application context, so they follow the application's
        // lifecycle rather than the activity's.
        RequestManager glideRequest = Glide.with(convertView.getContext()
                .getApplicationContext());
        glideRequest
                .load(list.get(position).getIconUrl()).centerCrop()
                .crossFade()
                .into(viewHolder.icon);

        viewHolder.appName.setText(list.get(position).getAppName());
        viewHolder.appIntro.setText(list.get(position).getAppIntro());

        // The installed check comes first, so an app that is installed but still has a leftover
        // download shows the open icon, not the install icon.
        if(LockScreenUtils.checkApkExist(context,list.get(position).getPackageName())){
            viewHolder.downImage.setImageResource(R.mipmap.app_open);
        }else if (LockScreenUtils.checkApkDownLoad(context, list.get(position).getAppName())) {
            viewHolder.downImage.setImageResource(R.mipmap.apk_install);
        } else {
            viewHolder.downImage.setImageResource(R.mipmap.app_down);
        }

        viewHolder.downImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener is set again on each bind and captures this call's position, so a
                // recycled row reports the index it now shows.
                appRecommendItemClick.setOnclick(position);

            }
        });

        return convertView;
    }

    public Activity getContext() {
        return context;
    }

    public ListView getListView(){
        return listView;
    }

    public List<AppRecommendBean> getBean() {
        return list;
    }

    /**
     * Public so callers can hand a row's holder back to the update methods.
     */
    public class ViewHolder {
        RoundImageView icon;
        TextView appName;
        TextView appIntro;
        ImageView downImage;
        ProgressBar progressBar;
    }

    public interface AppRecommendItemClick {

        public void setOnclick(int pos);
    }

    /**
     * Hides the action button and shows the progress bar with the given value.
     */
    public void updateProgress(ViewHolder viewHolder, int pos, int progress) {
        if (viewHolder == null)
            return;
        viewHolder.downImage.setVisibility(View.GONE);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.progressBar.setProgress(progress);
    }

    /**
     * Only swaps the button image to the waiting icon; which of button and progress bar is visible
     * stays as it was.
     */
    public void updateWaitProgress(ViewHolder viewHolder, int pos, int progress) {
        if (viewHolder == null)
            return;
        viewHolder.downImage.setImageResource(R.mipmap.wait_download);
    }

    /**
     * Fills the bar to 100 before hiding it and brings back the button with the install icon, the
     * same icon getView shows once the download file exists.
     */
    public void updateProgressDown(ViewHolder viewHolder, int position) {
        if (viewHolder == null)
            return;
        viewHolder.progressBar.setProgress(100);
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.downImage.setVisibility(View.VISIBLE);
        viewHolder.downImage.setImageResource(R.mipmap.apk_install);
    }
}
