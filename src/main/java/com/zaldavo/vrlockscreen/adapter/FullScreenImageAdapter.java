/*
 * Shows recommended images full screen in a ViewPager and recycles page views through a queue that
 * destroyItem fills and instantiateItem drains. The constructor installs an OverlayTransformer
 * keyed to each page's image id, so the picture drifts as pages scroll, and setTransformisNeed
 * switches that effect on or off. showOneMore chooses each page's picture source: a local file, a
 * bundled asset, a downloaded cover in the app's download folder, or the remote URL. A tap on a
 * page sends its position to a callback supplied by the caller.
 */
package com.zaldavo.vrlockscreen.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flyco.banner.transform.OverlayTransformer;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.bean.RecommendBean;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {

	private Context context;
	private List<RecommendBean> list;
	private ViewPager viewPager;
	/**
	 * Pages removed by destroyItem wait here until instantiateItem takes them from the front.
	 */
	private LinkedList<View> mViewCache = null;
	private RecommendListItemClick recommendListItemClick;
	private OverlayTransformer overlayTransformer;
	private String root = null;

	public FullScreenImageAdapter(Context context, List<RecommendBean> list,
			ViewPager viewPager, RecommendListItemClick recommendListItemClick) {
		super();
		this.context = context;
		this.list = list;
		this.viewPager = viewPager;
		this.mViewCache = new LinkedList<View>();
		// The transformer finds the image by R.id.image inside each page, the same id
		// instantiateItem binds.
		overlayTransformer = new OverlayTransformer(
				R.id.image);
		viewPager.setPageTransformer(true,
				overlayTransformer);
		this.recommendListItemClick = recommendListItemClick;
		// Download folder, read once, where cover files for remote items are looked up.
		root = LockScreenUtils.getDownLoadPath(context);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public class ViewHolder {
		ImageView image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View contentView = (View) object;
		container.removeView(contentView);
		mViewCache.add(contentView);
	}

	/**
	 * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so edits to the
	 * list always show.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		View convertView;
		ViewHolder viewHolder;

		// A new view is inflated only when the cache is empty; a cached view still carries its
		// ViewHolder tag.
		if (mViewCache.size() == 0) {
			convertView = View.inflate(context,
					R.layout.adapter_fullscreen, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.image);
			convertView.setTag(viewHolder);
		} else {
			convertView = mViewCache.removeFirst();
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Log.e("lockscreen", "instantiateItem posotion =" + position);
		Log.e("lockscreen", "mViewCache size =" + mViewCache.size());

		showOneMore(container, convertView, viewHolder.image, position);
		 // Removing the view first means addView never sees it already attached to this container,
		 // which would throw.
		 container.removeView(convertView);
		 container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT,
		 ViewGroup.LayoutParams.MATCH_PARENT);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recommendListItemClick.setOnclick(position);

			}
		});
		
		
		return convertView;
	}

	/**
	 * Passed straight to the transformer, which reads it on the next scroll step.
	 */
	public void setTransformisNeed(boolean transformisNeed) {
		overlayTransformer.setisNeed(transformisNeed);
	}

	public interface RecommendListItemClick {

		public void setOnclick(int pos);
	}

	private SimpleDraweeView[] currentImageViews = new SimpleDraweeView[4];

	
	/**
	 * The square thumbnail is preferred; getImg is the source only when the thumbnail is null.
	 */
	private  void showOneMore(ViewGroup container,View convertView, ImageView simpleDraweeView, int position) {

		String imgUrl = null;
		if (list.get(position).getSquareThumbUrl() != null) {
			imgUrl = list.get(position).getSquareThumbUrl();

		} else {
			imgUrl = list.get(position).getImg();
		}
		// A reused view drops its old image and any load still pending for it first.
		Glide.clear(simpleDraweeView);
		// With an empty URL or a null context the view keeps only the cleared state from
		// Glide.clear.
		if (!TextUtils.isEmpty(imgUrl) && context != null) {
			// For id -100, imgUrl is read as a local file path. If that file is missing, the
			// getImg path is tried. If neither exists, nothing is loaded and the view stays empty.
			if(list.get(position).getId() == -100){
				Uri uri = Uri.parse("file://" + imgUrl);
				File file = new File(imgUrl);
				if (file.exists()) {
					Glide.with(context).load(file).centerCrop().crossFade().into(simpleDraweeView);
				}else{
					File f =  new File(list.get(position).getImg());
					if (f.exists()) {
						Glide.with(context).load(f).centerCrop().crossFade().into(simpleDraweeView);
					}
				}
			}else if(list.get(position).getId() == -101){
				Uri uri = Uri.parse("file:///android_asset/local.jpg");
				Glide.with(context).load(uri).centerCrop().crossFade().into(simpleDraweeView);
			}else{
				if(root != null){
					String type = LockScreenUtils.judgeImage(list.get(position)
							.getSquareThumbUrl());
					// The file name is the item's title, then _cover, then whatever judgeImage
					// returns for the thumbnail URL; for root /a and title Sky it begins
					// /a/Sky_cover.
					final String thumbtarget = root + "/"
							+ list.get(position).getTitle() + "_cover"+type;
					File file = new File(thumbtarget);
					if (file.exists()) {
						Glide.with(context).load(file).centerCrop().crossFade().into(simpleDraweeView);
					}else{
						// No cover on disk, so the remote URL is loaded, without the cross-fade
						// used for local files.
						Glide.with(context).load(imgUrl).centerCrop().into(simpleDraweeView);
					}
				}else{
					Glide.with(context).load(imgUrl).centerCrop().into(simpleDraweeView);
				}
			}
			
			Log.e("lockscreen", "setController ");
		}
	}
	
	
	
}
