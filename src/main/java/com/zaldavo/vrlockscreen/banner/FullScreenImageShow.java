/*
 * Shows full-screen image pages, one per RecommendBean, by extending the banner base class. The
 * constructor turns off auto-scroll, the indicator and the bar on the last page, and installs an
 * overlay transformer. For each page, onCreateItemView asks DownloadDao whether to load the bean's
 * img from the network, a bundled asset or a local file, then gives the page's drawee view a
 * resized Fresco request.
 */
package com.zaldavo.vrlockscreen.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.flyco.banner.transform.OverlayTransformer;
import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.bean.RecommendBean;
import com.zaldavo.vrlockscreen.sql.DownloadDao;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;

/**
 * 全屏图片轮播
 */
public class FullScreenImageShow extends BaseIndicatorBanner<RecommendBean, FullScreenImageShow> {
    private OverlayTransformer overlayTransformer;
    /**
     * Gray placeholder, one instance shared by every page whose img is empty or when the context
     * is null.
     */
    private ColorDrawable colorDrawable=new ColorDrawable(Color.parseColor("#555555"));

    public FullScreenImageShow(Context context) {
        this(context, null, 0);
    }

    public FullScreenImageShow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreenImageShow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBarShowWhenLast(false);
        setAutoScrollEnable(false);
        setIndicatorGone();

        // R.id.image is the same id looked up in onCreateItemView, so the transformer acts on the
        // image inside each inflated page.
        overlayTransformer = new OverlayTransformer(R.id.image);
        setOverlayTransformer(overlayTransformer);
    }

    @Override
    public View onCreateItemView(int position) {
        View view = View.inflate(mContext, R.layout.adapter_fullscreen, null);

        SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.image);

        RecommendBean recommendBean = mDatas.get(position);
        final String url = recommendBean.getImg();
        if (!TextUtils.isEmpty(url) && mContext != null) {
            // The DAO is initialised with the context before getInstance, then opened and closed
            // around the lookup only, so it is not held open while the image loads.
            DownloadDao.initializeInstance(mContext);
            DownloadDao dao = DownloadDao.getInstance();
            dao.openDatabase();
            Uri uri = null;
            // When unhasInfo returns true the string is loaded as a remote URI; otherwise a local
            // copy is checked, and if it is missing the remote URI is used too.
            if (dao.unhasInfo(url)) {
                uri = Uri.parse(url);
            } else {
                if (LockScreenUtils.checkSDFileExists(mContext, url, recommendBean.getTitle(), dao)) {
                    if (url.equals("local_cover.jpg")) {
                        uri = Uri.parse("asset:///local_cover.jpg");
                    } else {
                        uri = Uri.parse("file://" + url);
                    }
                } else {
                    uri = Uri.parse(url);
                }
            }
            dao.closeDatabase();

            iv.setImageURI(url);
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true)
                    .setResizeOptions
                            (new ResizeOptions(LockScreenUtils.dm.widthPixels / 2, LockScreenUtils.dm.widthPixels / 4))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(iv.getController())
                    .build();
            iv.setController(controller);
        }else{
            iv.setImageDrawable(colorDrawable);
        }

        return view;
    }

}
