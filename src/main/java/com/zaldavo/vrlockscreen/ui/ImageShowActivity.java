/*
 * Shows the user's saved panorama files as a full-screen banner that scrolls by itself. onCreate
 * wires up the back button, then calls initData, which reads the file list from LockScreenUtils.
 * When that list is non-empty, sib_res turns each path into a banner entry whose URI points either
 * at the bundled asset cover or at a local file. The list field is shared by the row-click
 * handler, initPanoImage and onDestroy, which passes it to LockScreenUtils.cleanBitmapList.
 * initPanoImage decodes one entry through the Fresco pipeline and keeps its own copy in
 * panoBitmap, which setPano shows in the panorama widget.
 */
package com.zaldavo.vrlockscreen.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.flyco.banner.anim.select.ZoomInEnter;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.adapter.ImageAdapter;
import com.zaldavo.vrlockscreen.banner.FullScreenImageShow;
import com.zaldavo.vrlockscreen.bean.ImageBean;
import com.zaldavo.vrlockscreen.bean.RecommendBean;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends Activity implements View.OnTouchListener {

    private ImageView backBtn;
    private FullScreenImageShow fullScreenImageShow;

    /**
     * Reused for every load; setPano sets the input type to mono before each one.
     */
    private VrPanoramaView.Options panoOptions = new VrPanoramaView.Options();
    /**
     * Holds this activity's own copy of a pipeline bitmap; it is recycled before being replaced,
     * so at most one copy is held.
     */
    private Bitmap panoBitmap = null;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private List<ImageBean> list;
    private ListView listView;
    private ImageAdapter imageAdapter;
    private List<Fragment> fragments;
    private ViewPager viewPager;

    /**
     * Turns horizontal flings into page changes on the flipper.
     */
    private class simpleGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        /**
         * A swipe must exceed 100 pixels of horizontal travel and 200 pixels per second of
         * horizontal speed.
         */
        final int FLING_MIN_DISTANCE = 100, FLING_MIN_VELOCITY = 200;

        /**
         * Returning true consumes the down event, so a touch handler that returns the detector's
         * result keeps receiving the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A right-to-left drag advances, for example from x=400 to x=250 (150 > 100) at -800
            // px/s. Speed is compared by absolute value because a leftward fling has a negative X
            // velocity.
            if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                viewFlipper.setInAnimation(ImageShowActivity.this,
                        R.anim.left_slip_in);
                viewFlipper.setOutAnimation(ImageShowActivity.this,
                        R.anim.left_slip_out);
                viewFlipper.showNext();
            } else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                // This is the mirror case: a left-to-right drag of more than 100 pixels goes back
                // one view with the right-slide animations.
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
                        ImageShowActivity.this, R.anim.right_slip_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                        ImageShowActivity.this, R.anim.right_slip_out));
                viewFlipper.showPrevious();
            }
            // Short or slow drags change nothing but are still reported as handled.
            return true;
        }
    }

    private GestureDetector mDetector;
    private ViewFlipper viewFlipper;

    private VrPanoramaView panoWidgetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_image_show);

        // After the layout is set, the translucent status bar is applied again through
        // LockScreenUtils, and then the status bar colour.
        setTranslucentStatus(true);
        LockScreenUtils.setStatusBar(this, R.color.status_bar);

        PushAgent.getInstance(this).onAppStart();

        backBtn = (ImageView) findViewById(R.id.back);
        fullScreenImageShow = (FullScreenImageShow) findViewById(R.id.image);
        // The editor is created once and kept in a field for later writes to the default
        // preferences.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initData must run after fullScreenImageShow is found, because sib_res feeds it directly.
        initData();
    }

    private void initUI() {
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The scale-up animation starts at the tapped row's top-left corner and grows from
                // the row's full width and height.
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth(), view.getHeight(), 0, 0);

                Intent intent = new Intent(ImageShowActivity.this, ImagePreviewActivity.class);
                Bundle bundle = new Bundle();
                // Row 0 sends a null currentFile, and every other row sends its entry's path;
                // fromActivity is always 2.
                if (position == 0) {
                    bundle.putString("currentFile", null);
                } else {
                    bundle.putString("currentFile", list.get(position).getPath());
                }
                bundle.putInt("fromActivity", 2);
                intent.putExtras(bundle);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 22 refreshes the adapter, when one exists, whatever the result code.
        if (requestCode == 22) {
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        }
    }


    private void initPanoImage(int position) {
        Uri uri;
        if (list.get(position).getPath().equals("local_cover.jpg")) {
            uri = Uri.parse("asset:///local_cover.jpg");
        } else {
            uri = Uri.parse("file://" + list.get(position).getPath());
        }
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // With CallerThreadExecutor, the callbacks run on whichever thread delivers the result.
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, ImageShowActivity.this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // Null or recycled results are dropped, which leaves any earlier panorama in
                // place.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }

                if (panoBitmap != null && !panoBitmap.isRecycled()) {
                    panoBitmap.recycle();
                    panoBitmap = null;
                }
                // BaseBitmapDataSubscriber only guarantees the bitmap during this callback, so a
                // copy with the same config and mutability is kept instead.
                panoBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                setPano();
            }

            // A failed fetch leaves the current panorama unchanged.
            @Override
            public void onFailureImpl(DataSource dataSource) {

            }
        }, CallerThreadExecutor.getInstance());
    }

    private void setPano() {
        panoOptions.inputType = VrPanoramaView.Options.TYPE_MONO;
        panoWidgetView.loadImageFromBitmap(panoBitmap, panoOptions);
        panoWidgetView.setVisibility(View.VISIBLE);
    }

    private void initData() {
        list = LockScreenUtils.getFiles(this);
        // A null or empty list leaves the banner without a source.
        if (list != null && list.size() > 0) {
            sib_res();
        }

        for (int i = 0; i < 3; i++) {
        }

    }

    private void sib_res() {
        // The banner pages RecommendBeans by image URI: each downloaded file, or the bundled cover.
        List<RecommendBean> beans = new ArrayList<RecommendBean>();
        for (ImageBean bean : list) {
            String path = bean.getPath();
            // Only the URI argument is filled, using the same asset-or-file rule as initPanoImage;
            // the other fields are 0 or null.
            beans.add(new RecommendBean(0, null, null, null, path.equals("local_cover.jpg") ? "asset:///" + path : "file://" + path, null));
        }
        // The source is set first, then the zoom-in indicator animation, then automatic scrolling
        // starts.
        fullScreenImageShow.setSource(beans).setSelectAnimClass(ZoomInEnter.class).startScroll();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Forwards to the activity's own onTouchEvent rather than the touched view's.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        LockScreenUtils.setTranslucentStatusBar(this, on);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity at once and reports the key as handled; all other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the same list that initData read; it is null when getFiles returned null.
        LockScreenUtils.cleanBitmapList(list);
    }
}
