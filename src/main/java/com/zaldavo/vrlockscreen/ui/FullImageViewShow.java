/*
 * Shows a list of recommended images full screen in a swipeable pager, where the user can preview
 * an image, set it as the lock screen, share it or like it. initData binds the list passed in the
 * launching intent, then asks the server for the index. When that list arrives, objectListener
 * refills imageList in place and setNewImageList moves the image currently on the lock screen to
 * page 0. Setting an image runs from the set click through initPanoImage, which decodes and saves
 * the bitmap, and then through MyHandler, which records the saved path and opens
 * LockScreenActivity. Before each action the handlers refresh currentItem, currentFile and
 * currentTitle from the pager. While the image_loading spinner is visible, all four bottom buttons
 * ignore taps.
 */
package com.zaldavo.vrlockscreen.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.adapter.FullScreenImageAdapter;
import com.zaldavo.vrlockscreen.bean.BannerBean;
import com.zaldavo.vrlockscreen.bean.RecommendBean;
import com.zaldavo.vrlockscreen.download.DownLoader;
import com.zaldavo.vrlockscreen.nohttp_103.CallServer;
import com.zaldavo.vrlockscreen.nohttp_103.HttpListener;
import com.zaldavo.vrlockscreen.sql.DownloadDao;
import com.zaldavo.vrlockscreen.utils.ACache;
import com.zaldavo.vrlockscreen.utils.Constant;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.zaldavo.vrlockscreen.utils.NoDoubleClickListener;
import com.zaldavo.vrlockscreen.utils.specialKeyListen;
import com.zaldavo.vrlockscreen.viewpager.FullScreenViewPager;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.tools.NetUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullImageViewShow extends Activity {

    /**
     * The activity itself, passed as the Context to the image pipeline, the download DAO and the
     * adapter, including from inside anonymous callbacks.
     */
    private Context context = this;
    private long exitTime = 0;
    private FullScreenImageAdapter fullScreenImageAdapter;
    /**
     * URL and language-dependent title of the page last acted on. The click handlers,
     * setSettingLay and setImageLockScreen reassign them, and initPanoImage's callback reads them
     * later to build the save paths.
     */
    private String currentFile = null;
    private String currentTitle = null;
    /**
     * Path stored under the "image" preference, compared against the current page's computed path
     * to decide whether that page is already the lock screen image.
     */
    private String currentSettingImage = null;
    /**
     * URL from the "currentUrl" extra. setNewImageList uses it to move the matching image to the
     * front of the list.
     */
    private String currentUrlFromLockScreen = null;
    private int currentItem = 0;
    private List<BannerBean> bannerList = null;
    /**
     * List shown by the pager. initData and objectListener refill it in place once it exists, so
     * the adapter built from it keeps showing the current contents.
     */
    private List<RecommendBean> imageList = null;
    private RelativeLayout close_lay, previewLay, settingImageLay, shareLay;
    private LinearLayout bottom_lay, text_lay, guideLinlay;
    private TextView imgTitleText, settingImageText;
    private ImageView settingImage, setting, change_to_smallimage, image_loading;
    private SharedPreferences sharedPreferences;
    /**
     * Carries the result codes of a set-image attempt (1 saved, 2 failed) from the image pipeline
     * callback to the UI thread.
     */
    private MyHandler errorHandle;
    private SharedPreferences.Editor editor;
    private specialKeyListen mHomeListen = null;
    private String shareTitle = "";
    private String shareDescription = "";
    private String newVersionName = "";
    private ImageView likeImageView = null;
    private RelativeLayout likeRelay = null;
    private Animation translateAnimation = null;
    /**
     * Shared fade-in used by the title, the bottom bar and the top buttons. onCreate gives it a
     * duration of 1000 ms.
     */
    private Animation animationAlpha = new AlphaAnimation(0, 1);
    private AnimationDrawable animationDrawable;
    private boolean isChinsesLanguage = true;
    /**
     * True while the current page is the stored lock screen image; a tap on the set button is then
     * ignored.
     */
    private boolean isCurrentSetting = false;
    private boolean isImageViewShow = false;
    private boolean fromLockScreenView = false;
    /**
     * Set by the back key while an image is loading, so MyHandler reports a cancellation instead
     * of applying the finished result.
     */
    private boolean isCancleLoading = false;
    /**
     * Per-image like state, keyed by the image id as a string, holding "like" once the user has
     * liked it.
     */
    private ACache mCache;
    private Animation likeAnimation;
    private FullScreenViewPager viewPager;
    /**
     * Swipe-to-dismiss handle. onPageSelected enables it on page 0 only.
     */
    private SlidrInterface slidrInterface;

    /**
     * A tap on a page toggles between two modes: a bare title, or the bottom bar with the settings
     * and small-image buttons. Example: with the bottom bar visible, a tap hides the bar and both
     * buttons and fades the title in; the next tap reverses this.
     */
    private FullScreenImageAdapter.RecommendListItemClick recommendListItemClick = new FullScreenImageAdapter.RecommendListItemClick() {

        @Override
        public void setOnclick(int position) {
            if (!LockScreenUtils.isFastDoubleClick()) {

                // Stops any running or filled-after animation on these views before their
                // visibility changes, so the new state shows at once rather than after a stale
                // animation.
                imgTitleText.clearAnimation();
                bottom_lay.clearAnimation();
                setting.clearAnimation();
                change_to_smallimage.clearAnimation();
                if (bottom_lay.getVisibility() == View.VISIBLE) {
                    //dismiss
                    imgTitleText.setVisibility(View.VISIBLE);
                    imgTitleText.startAnimation(animationAlpha);
                    bottom_lay.setVisibility(View.GONE);
                    setting.setVisibility(View.GONE);
                    change_to_smallimage.setVisibility(View.GONE);
                } else {
                    imgTitleText.setVisibility(View.GONE);
                    bottom_lay.setVisibility(View.VISIBLE);
                    setting.setVisibility(View.VISIBLE);
                    change_to_smallimage.setVisibility(View.VISIBLE);
                    setting.startAnimation(animationAlpha);
                    change_to_smallimage.startAnimation(animationAlpha);
                    bottom_lay.startAnimation(animationAlpha);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: window flags first, then the layout, then view lookup (initUI),
        // listeners (initEvent) and data binding (initData). initData reads mCache and the views
        // that initUI finds.
        super.onCreate(savedInstanceState);
        // On KitKat and older, a translucent status bar is the only way to draw under it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // On Lollipop and newer, the layout extends under a fully transparent status bar drawn by
        // the app, and the navigation bar stays translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 在Android5.0上使用透明栏
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Devices with an on-screen navigation bar get a different layout, presumably one that
        // leaves room for it; both layouts must hold the same view ids that initUI looks up.
        if (LockScreenUtils.checkDeviceHasNavigationBar(this)) {
            setContentView(R.layout.activity_full_image);
        } else {
            setContentView(R.layout.activity_main_adapter);
        }
        slidrInterface = Slidr.attach(this);
        isChinsesLanguage = LockScreenUtils.isChineseLanguage(this);
        errorHandle = new MyHandler();
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.enable();
        PushAgent.getInstance(context).onAppStart();
        Intent intentData = getIntent();
        if (intentData != null) {
            Bundle bundle = intentData.getExtras();
            if (bundle != null) {
                // The same two extras are read again in onNewIntent when the activity receives a
                // new intent.
                fromLockScreenView = bundle.getBoolean("fromLockScreenView");
                currentUrlFromLockScreen = bundle.getString("currentUrl");
            }
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        currentSettingImage = sharedPreferences.getString("image", null);
        guideLinlay = (LinearLayout) findViewById(R.id.id_guide_relay);
        // The guide overlay shows until it is tapped once; the tap persists "isGuide" = true, so
        // later launches skip it.
        boolean isGuide = sharedPreferences.getBoolean("isGuide", false);
        if (!isGuide) {
            guideLinlay.setVisibility(View.VISIBLE);
            guideLinlay.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    editor.putBoolean("isGuide", true);
                    editor.commit();
                    guideLinlay.setVisibility(View.GONE);
                }
            });
        }

        // Must be set before initData, because initFullscrenImageShow reads the like state from
        // it.
        mCache = ACache.get(this);
        initUI();
        initEvent();
        initData();
        initHomeListen();

        // Slides a view up from 20% of the screen height below its place. Example: heightPixels
        // 1920 gives a start offset of 384 px. This replaces the instance initUI already started;
        // this one is only stored, not started here.
        translateAnimation = new TranslateAnimation(0, 0, LockScreenUtils.dm.heightPixels * 0.2f, 0);
        translateAnimation.setDuration(1000);
        // 设置此属性,否则动画结束后会回到原处
        translateAnimation.setFillAfter(true);

        // The duration must be set here because the field is built with no duration, and the later
        // fade-ins reuse this one object.
        animationAlpha.setDuration(1000);//设置动画持续时间
        likeAnimation = AnimationUtils.loadAnimation(this, R.anim.likescaleanim);
    }

    /**
     * 监听home键
     */

    private void initHomeListen() {
        // A press or long press of Home closes the activity. The listener is started in onResume
        // and stopped in onPause, so it only acts while the activity is in front.
        mHomeListen = new specialKeyListen(this);

        mHomeListen.setOnHomeBtnPressListener(new specialKeyListen.OnHomeBtnPressLitener() {
            @Override
            public void onHomeBtnPress() {
                finish();
            }

            @Override
            public void onHomeBtnLongPress() {
                finish();
            }
        });

    }


    private void initUI() {

        viewPager = (FullScreenViewPager) findViewById(R.id.viewPager);
        bottom_lay = (LinearLayout) findViewById(R.id.id_bottom_lay);
        settingImage = (ImageView) findViewById(R.id.id_set_screen_btn);
        settingImageText = (TextView) findViewById(R.id.setting_image_text);
        previewLay = (RelativeLayout) findViewById(R.id.preview_lay);
        settingImageLay = (RelativeLayout) findViewById(R.id.image_setting_lay);
        shareLay = (RelativeLayout) findViewById(R.id.share_lay);
        image_loading = (ImageView) findViewById(R.id.image_loading);
        setting = (ImageView) findViewById(R.id.setting);
        change_to_smallimage = (ImageView) findViewById(R.id.change_to_smallimage);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every scroll tick stamps LockScreenUtils.lastPreviewTime with the current time.
                LockScreenUtils.lastPreviewTime = System.currentTimeMillis();
            }

            @Override
            public void onPageSelected(int position) {

                // Brings the like icon, title and set button in line with the newly selected page.
                // A page exists only after the adapter is bound, so imageList is non-null here. A
                // cache value other than "like", or none, shows the unliked icon.
                if (mCache.getAsString("" + imageList.get(position).getId()) != null) {
                    if (mCache.getAsString("" + imageList.get(position).getId()).equals("like")) {
                        likeImageView.setImageResource(R.mipmap.likeed);
                    } else {
                        likeImageView.setImageResource(R.mipmap.unlike);
                    }
                } else {
                    likeImageView.setImageResource(R.mipmap.unlike);
                }
                if (isChinsesLanguage) {
                    imgTitleText.setText(imageList.get(position).getTitle());
                } else {
                    imgTitleText.setText(imageList.get(position).getEnTitle());
                }
                setSettingLay();
                // Swiping the activity away works only on the first page. On later pages the
                // gesture is locked so horizontal swipes move the pager instead.
                if (position == 0) {
                    if (slidrInterface != null) {
                        slidrInterface.unlock();
                    }
                } else {
                    if (slidrInterface != null) {
                        slidrInterface.lock();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        /**** 主界面 *****/
        imgTitleText = (TextView) findViewById(R.id.id_img_title);

        // When the layout starts with the title hidden, the bottom bar slides in from below with
        // the 20% translate animation.
        if (imgTitleText.getVisibility() != View.VISIBLE) {
            bottom_lay.setVisibility(View.VISIBLE);
            translateAnimation = new TranslateAnimation(0, 0, LockScreenUtils.dm.heightPixels * 0.2f, 0);
            translateAnimation.setDuration(1000);
            // 设置此属性,否则动画结束后会回到原处
            translateAnimation.setFillAfter(true);
            bottom_lay.startAnimation(translateAnimation);
        }

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LockScreenUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(FullImageViewShow.this, SettingActivity.class);
                    startActivity(intent);
                }
            }
        });
        change_to_smallimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LockScreenUtils.isFastDoubleClick()) {
                    // Returns to the caller, which is presumably the small-image view.
                    FullImageViewShow.this.finish();
                }
            }
        });

        // Both must be found here, before initEvent attaches the like listener and before
        // initData's initFullscrenImageShow sets the icon.
        likeRelay = (RelativeLayout) findViewById(R.id.like_lay);
        likeImageView = (ImageView) findViewById(R.id.id_like_btn);

    }

    /**
     * Fetches the fully decoded image at position, then saves it and its square cover under the
     * download folder. Every outcome is posted to errorHandle as code 1 (saved) or 2 (failed).
     * CallerThreadExecutor runs the subscriber on whichever thread delivers the result, so UI work
     * goes through the handler. The save paths come from currentItem, currentTitle and
     * currentFile, which the set click assigns just before this call; pager scrolling stays off
     * until the handler runs, so they keep matching the page.
     */
    private void initPanoImage(final int position) {

        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageList.get(position).getImg()))
                        .setProgressiveRenderingEnabled(true)
                        .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);

        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // You can use the bitmap in only limited ways
                // No need to do any cleanup.
                if (bitmap != null && !bitmap.isRecycled()) {

                    String root = LockScreenUtils.getDownLoadPath(context);

                    // With no download folder available, nothing can be saved.
                    if (root == null) {
                        Message msg = errorHandle.obtainMessage();
                        msg.what = 2;
                        errorHandle.sendMessage(msg);
                    } else {
                        // A title, the image URL and a square thumbnail URL are all required,
                        // because they name the two target files.
                        if (currentTitle != null && currentFile != null && imageList.get(currentItem).getSquareThumbUrl() != null) {

                            String target = "";
                            String type = LockScreenUtils.judgeImage(currentFile);
                            // The target is the root, a slash, the title and the suffix
                            // LockScreenUtils.judgeImage returns for the URL. Example: root "/d",
                            // title "Sky" and a suffix ".jpg" give "/d/Sky.jpg", and the cover
                            // becomes "/d/Sky_cover" plus the thumbnail's suffix.
                            target = root + "/" + currentTitle + type;
                            String thumbtarget = "";
                            thumbtarget = root + "/" + currentTitle + "_cover" + LockScreenUtils.judgeImage(imageList.get(currentItem).getSquareThumbUrl());
                            // Titles come from list data and can hold path separators or "..". Any
                            // path that resolves outside root is treated as a failure, and nothing
                            // is written.
                            if (!isInsideFolder(root, target) || !isInsideFolder(root, thumbtarget)) {
                                Message msg = errorHandle.obtainMessage();
                                msg.what = 2;
                                errorHandle.sendMessage(msg);
                                return;
                            }
                            DownLoader downLoader = new DownLoader(currentFile,
                                    imageList.get(currentItem).getSquareThumbUrl(),
                                    target, currentTitle, 1, 0, context, null, editor);

                            // These run before the bitmap is saved below, so
                            // LockScreenUtils.deleteAllFiles cannot remove the file written by
                            // this attempt.
                            downLoader.deleteAllInfo();
                            LockScreenUtils.deleteAllFiles(FullImageViewShow.this);
                            downLoader.getDownloadInfo();
                            downLoader.saveSize();
                            File file = new File(thumbtarget);
                            // The cover is downloaded only when no file exists at its path.
                            if (!file.exists()) {
                                downLoader.downloadCover(imageList.get(currentItem).getSquareThumbUrl(), thumbtarget);
                            }
                            // The result of the save alone decides between code 1 and code 2.
                            boolean save = LockScreenUtils.saveBitmapToSD(FullImageViewShow.this, currentFile, target, bitmap);
                            Message msg = errorHandle.obtainMessage();
                            if (save) {
                                msg.what = 1;
                            } else {
                                msg.what = 2;
                            }
                            errorHandle.sendMessage(msg);
                        } else {
                            Message msg = errorHandle.obtainMessage();
                            msg.what = 2;
                            errorHandle.sendMessage(msg);
                        }
                    }
                } else {
                    Message msg = errorHandle.obtainMessage();
                    msg.what = 2;
                    errorHandle.sendMessage(msg);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // A failed fetch or decode reports code 2, which hides the spinner and shows the
                // failure toast.
                Message msg = errorHandle.obtainMessage();
                msg.what = 2;
                errorHandle.sendMessage(msg);

            }

        }, CallerThreadExecutor.getInstance());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that initData, which reads getIntent(), sees the new extras
        // rather than the ones from the first launch.
        setIntent(intent);
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, fromLockScreenView and currentUrlFromLockScreen keep their previous
        // values.
        if (bundle != null) {
            fromLockScreenView = bundle.getBoolean("fromLockScreenView");
            currentUrlFromLockScreen = bundle.getString("currentUrl");
        }
        // Only an intent flagged as coming from the lock screen reloads the list and slides the
        // bottom bar back in.
        if (fromLockScreenView) {
            initData();
            if (imgTitleText.getVisibility() != View.VISIBLE) {
                bottom_lay.setVisibility(View.VISIBLE);
                translateAnimation = new TranslateAnimation(0, 0, LockScreenUtils.dm.heightPixels * 0.2f, 0);
                translateAnimation.setDuration(1000);
                // 设置此属性,否则动画结束后会回到原处
                translateAnimation.setFillAfter(true);
                bottom_lay.startAnimation(translateAnimation);
            }
        }
    }

    /**
     * Moves the image currently on the lock screen to page 0 and shows that page. Example: list
     * [A, B, C] with the lock screen URL matching C (index 2) becomes [C, A, B]. A match at 0, or
     * no match (-1), leaves the order unchanged. The adapter is created here if
     * initFullscrenImageShow has not yet made one.
     */
    private void setNewImageList() {
        if (currentUrlFromLockScreen != null && imageList != null && imageList.size() > 0) {
            int position = checkCurrentLockScreenImagePosition();
            if (position != -1 && position != 0) {
                RecommendBean temp = imageList.get(position);
                imageList.remove(position);
                imageList.add(0, temp);
            }
            if (imageList != null) {
                if (fullScreenImageAdapter == null) {
                    fullScreenImageAdapter = new FullScreenImageAdapter(context, imageList, viewPager, recommendListItemClick);
                    viewPager.setAdapter(fullScreenImageAdapter);
                }
                // Jump back to the first page with the page transform switched off
                fullScreenImageAdapter.setTransformisNeed(false);
                fullScreenImageAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0, false);
                fullScreenImageAdapter.setTransformisNeed(true);
            }
        }
        // When opened from the lock screen, page 0 also needs its like icon and title refreshed,
        // since no page selection event fires for a jump to the page already current.
        // "like".equals handles a missing cache entry.
        if (fullScreenImageAdapter != null && fromLockScreenView) {
            likeImageView.setImageResource("like".equals(mCache.getAsString("" + imageList.get(0).getId())) ? R.mipmap.likeed : R.mipmap.unlike);
            if (isChinsesLanguage) {
                imgTitleText.setText(imageList.get(0).getTitle());
            } else {
                imgTitleText.setText(imageList.get(0).getEnTitle());
            }
            // The page transform is switched off around the jump so the move to page 0 is not
            // animated, then switched back on.
            fullScreenImageAdapter.setTransformisNeed(false);
            fullScreenImageAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0, false);
            fullScreenImageAdapter.setTransformisNeed(true);
        }
        // Runs even when the list was not reordered, so the set button always reflects the stored
        // lock screen image.
        setSettingLay();
    }

    /**
     * Marks the set button as already set only when the stored "image" path exists on disk and
     * equals the path LockScreenUtils.checkSDFilePath builds for the current page. With no stored
     * path or an empty list, nothing changes, and the button keeps its earlier state. As a side
     * effect it refreshes currentItem, currentFile and currentTitle.
     */
    private void setSettingLay() {
        currentSettingImage = sharedPreferences.getString("image", null);
        if (currentSettingImage != null && imageList != null && imageList.size() > 0) {
            currentSettingImage = sharedPreferences.getString("image", null);
            currentItem = viewPager.getCurrentItem();
            // The pager can report an index the list no longer holds, for example right after a
            // refill to a shorter list. The button then falls back to the unset state.
            if (currentItem < imageList.size()) {
                currentFile = imageList.get(currentItem).getImg();

                if (isChinsesLanguage) {
                    currentTitle = imageList.get(currentItem).getTitle();
                } else {
                    currentTitle = imageList.get(currentItem).getEnTitle();
                }
                File file = new File(currentSettingImage);
                // A stored path whose file was deleted counts as not set, so the user can set the
                // image again.
                if (file.exists()) {
                    if (currentSettingImage.equals(LockScreenUtils.checkSDFilePath(context, currentFile, currentTitle))) {
                        isCurrentSetting = true;
                        settingImage.setImageResource(R.mipmap.setting_image_dis);
                        settingImageText.setText(getResources().getString(R.string.setted));
                    } else {
                        isCurrentSetting = false;
                        settingImage.setImageResource(R.mipmap.setting_image);
                        settingImageText.setText(getResources().getString(R.string.setting));
                    }
                } else {
                    isCurrentSetting = false;
                    settingImage.setImageResource(R.mipmap.setting_image);
                    settingImageText.setText(getResources().getString(R.string.setting));
                }

            } else {
                isCurrentSetting = false;
                settingImage.setImageResource(R.mipmap.setting_image);
                settingImageText.setText(getResources().getString(R.string.setting));
            }
        }
    }

    private void initEvent() {

        // Opens ImagePreviewActivity for the current page, with its URL, title, id, thumbnail and,
        // when a finished local copy is found, its download state. Needs a network connection.
        previewLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (image_loading.getVisibility() != View.VISIBLE) {
                    if (!LockScreenUtils.isFastShark()) {
                        if (!LockScreenUtils.isFastDoubleClick()) {
                            if (viewPager != null && imageList != null && imageList.size() > 0) {
                                Intent intent = new Intent(FullImageViewShow.this, ImagePreviewActivity.class);
                                Bundle bundle = new Bundle();
                                currentItem = viewPager.getCurrentItem();
                                currentFile = imageList.get(currentItem).getImg();
                                if (isChinsesLanguage) {
                                    currentTitle = imageList.get(currentItem).getTitle();
                                } else {
                                    currentTitle = imageList.get(currentItem).getEnTitle();
                                }
                                // The DAO is opened here and closed after both network branches,
                                // so every path through this block closes it again.
                                DownloadDao.initializeInstance(context);
                                DownloadDao downloadDao = DownloadDao.getInstance();
                                downloadDao.openDatabase();
                                if (NetUtil.isNetworkAvailable()) {
                                    if (currentFile != null && currentTitle != null && imageList.get(currentItem).getSquareThumbUrl() != null) {
                                        LockScreenUtils.checkSDFilePath(context, currentFile, currentTitle);
                                        // Posts a preview count for the current page (what 2)
                                        // before the preview opens.
                                        previewCount();
                                        bundle.putString("currentFile", currentFile);
                                        bundle.putString("currentTitle", currentTitle);
                                        bundle.putInt("id", imageList.get(currentItem).getId());
                                        bundle.putInt("fromplace", 1);
                                        bundle.putString("currentThumb", imageList.get(currentItem).getSquareThumbUrl());
                                        // "isAlreadyexist" and "state" are added only when
                                        // unhasInfo and checkCompareSize both return false for the
                                        // URL and checkSDFileExists finds the file.
                                        if (!downloadDao.unhasInfo(currentFile) && !downloadDao.checkCompareSize(currentFile)) {
                                            if (LockScreenUtils.checkSDFileExists(context, currentFile, currentTitle, downloadDao)) {
                                                bundle.putBoolean("isAlreadyexist", true);
                                                bundle.putInt("state", downloadDao.getOneState(currentFile));
                                            }
                                        }
                                        intent.putExtras(bundle);
                                        // Request code 11 makes onActivityResult refresh the set
                                        // button, since the preview may have changed the stored
                                        // lock screen image.
                                        startActivityForResult(intent, 11);
                                    }
                                } else {
                                    Toast.makeText(FullImageViewShow.this, getString(R.string.net_unavilable), Toast.LENGTH_SHORT).show();
                                }
                                downloadDao.closeDatabase();
                            }
                        }
                    }
                }
            }
        });

        // Sets the current page as the lock screen image. A tap is ignored while the page is
        // already set.
        settingImageLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (image_loading.getVisibility() != View.VISIBLE) {
                    if (!LockScreenUtils.isFastDoubleClick()) {
                        if (!isCurrentSetting) {
                            currentItem = viewPager.getCurrentItem();
                            if (imageList != null && currentItem < imageList.size()) {
                                if (isChinsesLanguage) {
                                    currentTitle = imageList.get(currentItem).getTitle();
                                } else {
                                    currentTitle = imageList.get(currentItem).getEnTitle();
                                }
                                currentFile = imageList.get(currentItem).getImg();
                                // When the first entry has id -100 or -101, the image is applied
                                // at once without a download, through setImageLockScreen.
                                // Otherwise it goes through the pipeline, which needs a network
                                // connection.
                                if (imageList.get(0).getId() != -100 && imageList.get(0).getId() != -101) {
                                    if (NetUtil.isNetworkAvailable()) {
                                        // Scrolling and the page transform stay off while loading,
                                        // so the page being saved remains the current one.
                                        // MyHandler turns both back on, and the back key turns
                                        // scrolling back on.
                                        fullScreenImageAdapter.setTransformisNeed(false);
                                        viewPager.setScrollble(false);
                                        image_loading.setVisibility(View.VISIBLE);
                                        // The spinner's drawable must be an AnimationDrawable. It
                                        // is kept in the field so MyHandler can stop it.
                                        animationDrawable = (AnimationDrawable) image_loading.getDrawable();
                                        animationDrawable.start();
                                        Toast.makeText(FullImageViewShow.this, getString(R.string.settingnow), Toast.LENGTH_LONG).show();
                                        initPanoImage(currentItem);
                                    } else {
                                        Toast.makeText(FullImageViewShow.this, getString(R.string.net_unavilable), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    setImageLockScreen();
                                    startActivity(new Intent(FullImageViewShow.this, LockScreenActivity.class));
                                }
                            }
                        }
                    }
                }
            }
        });

        // Opens ShareDetailActivity for the current page, passing the share strings that initData
        // read from the extras. The bottom bar is hidden for the duration; onActivityResult with
        // code 33 fades it back in.
        shareLay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (image_loading.getVisibility() != View.VISIBLE) {
                    if (!LockScreenUtils.isFastDoubleClick()) {
                        if (NetUtil.isNetworkAvailable()) {
                            currentItem = viewPager.getCurrentItem();
                            if (imageList != null && currentItem < imageList.size()) {
                                bottom_lay.clearAnimation();
                                bottom_lay.setVisibility(View.GONE);
                                Intent intent = new Intent(FullImageViewShow.this, ShareDetailActivity.class);
                                if (isChinsesLanguage) {
                                    intent.putExtra("title", imageList.get(currentItem).getTitle());
                                } else {
                                    intent.putExtra("title", imageList.get(currentItem).getEnTitle());
                                }
                                intent.putExtra("id", imageList.get(currentItem).getId());
                                intent.putExtra("share_title", shareTitle);
                                intent.putExtra("share_desc", shareDescription);
                                intent.putExtra("fromActivity", 1);
                                startActivityForResult(intent, 33);
                                // Replaces the default window transition with a fade in and out.
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        } else {
                            Toast.makeText(FullImageViewShow.this, getString(R.string.net_unavilable), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Likes the current page. The icon and cache update at once, the caller gets result 1 with
        // the page position, and the server receives the id as a query parameter with headers from
        // LockScreenUtils.serverhead. Once a page is liked there is no unlike: an entry already
        // holding "like" leads to no request.
        likeRelay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (image_loading.getVisibility() != View.VISIBLE) {
                    if (!LockScreenUtils.isFastDoubleClick()) {
                        currentItem = viewPager.getCurrentItem();
                        if (imageList != null && currentItem < imageList.size()) {
                            String key = "" + imageList.get(currentItem).getId();

                            // No entry yet and an entry holding any other value are handled alike:
                            // both become "like" and send the request.
                            if (mCache.getAsString(key) == null) {
                                if (NetUtil.isNetworkAvailable()) {
                                    likeImageView.setImageResource(R.mipmap.likeed);
                                    likeImageView.startAnimation(likeAnimation);
                                    mCache.put(key, "like");
                                    Intent intent = new Intent();
                                    intent.putExtra("position", currentItem);
                                    // The result is set but the activity keeps running; the caller
                                    // receives it only when this activity finishes.
                                    setResult(1, intent);
                                    Request<JSONObject> request = null;
                                    request = NoHttp.createJsonObjectRequest(Constant.LIKE + "?id=" + key);
                                    Map<String, String> maps = new HashMap<String, String>();
                                    maps.put("id", key);
                                    LockScreenUtils.serverhead(request, maps);
                                    CallServer.getRequestInstance().add(FullImageViewShow.this, 0, request, jsonObjectHttpListener, true, false);
                                } else {
                                    Toast.makeText(FullImageViewShow.this, getString(R.string.net_unavilable), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                if (!mCache.getAsString(key).equals("like")) {
                                    if (NetUtil.isNetworkAvailable()) {
                                        likeImageView.setImageResource(R.mipmap.likeed);
                                        likeImageView.startAnimation(likeAnimation);
                                        mCache.put(key, "like");
                                        Intent intent = new Intent();
                                        intent.putExtra("position", currentItem);
                                        setResult(1, intent);
                                        Request<JSONObject> request = null;
                                        request = NoHttp.createJsonObjectRequest(Constant.LIKE + "?id=" + key);
                                        Map<String, String> maps = new HashMap<String, String>();
                                        maps.put("id", key);
                                        LockScreenUtils.serverhead(request, maps);
                                        CallServer.getRequestInstance().add(FullImageViewShow.this, 0, request, jsonObjectHttpListener, true, false);
                                    } else {
                                        Toast.makeText(FullImageViewShow.this, getString(R.string.net_unavilable), Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    if (!mCache.getAsString(key).equals("like")) {
                                        if (NetUtil.isNetworkAvailable()) {
                                            likeImageView.startAnimation(likeAnimation);
                                            likeImageView.setImageResource(R.mipmap.likeed);
                                            mCache.put(key, "like");
                                            Intent intent = new Intent();
                                            intent.putExtra("position", currentItem);
                                            setResult(1, intent);
                                            Request<JSONObject> request = null;
                                            request = NoHttp.createJsonObjectRequest(Constant.LIKE + "?id=" + key);
                                            Map<String, String> maps = new HashMap<String, String>();
                                            maps.put("id", key);
                                            LockScreenUtils.serverhead(request, maps);
                                            CallServer.getRequestInstance().add(FullImageViewShow.this, 0, request, jsonObjectHttpListener, true, false);
                                        } else {
                                            Toast.makeText(FullImageViewShow.this, getString(R.string.net_unavilable), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds the image list to the pager and shows the first image's like state and title.
     */
    private void initFullscrenImageShow() {
        // The first call builds the adapter around the current imageList object and refreshes the
        // set button. Later calls only notify the adapter and jump to page 0. Reads element 0, so
        // the list must not be empty.
        if (fullScreenImageAdapter == null) {
            fullScreenImageAdapter = new FullScreenImageAdapter(context, imageList, viewPager, recommendListItemClick);
            viewPager.setAdapter(fullScreenImageAdapter);
            setSettingLay();
        } else {
            fullScreenImageAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0, false);
        }
        // The like icon of page 0 comes from the cache; only the value "like" shows the liked
        // icon.
        if (mCache.getAsString("" + imageList.get(0).getId()) != null) {
            if (mCache.getAsString("" + imageList.get(0).getId()).equals("like")) {
                likeImageView.setImageResource(R.mipmap.likeed);
            } else {
                likeImageView.setImageResource(R.mipmap.unlike);
            }
        } else {
            likeImageView.setImageResource(R.mipmap.unlike);
        }
        if (isChinsesLanguage) {
            imgTitleText.setText(imageList.get(0).getTitle());
        } else {
            imgTitleText.setText(imageList.get(0).getEnTitle());
        }
    }

    /**
     * Posts a download count for the image id, with a millisecond timestamp, both as form fields
     * and in the map given to LockScreenUtils.serverhead. An id of -1 sends nothing. Sent as what
     * 3, which objectListener does not handle, so the reply is dropped.
     */
    private void downloadCount(int id) {
        if (id != -1) {
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.DOWNLOAD, RequestMethod.POST);
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("id", String.valueOf(id));
            maps.put("timestamp", String.valueOf(System.currentTimeMillis()));
            request.add("id", String.valueOf(id));
            request.add("timestamp", maps.get("timestamp"));
            request = LockScreenUtils.serverhead(request, maps);
            CallServer.getRequestInstance().add(this, 3, request, objectListener, true, false);
        }
    }

    /**
     * Records the current page's local path, as computed by LockScreenUtils.checkSDFilePath, as
     * the lock screen image under "image". commit writes synchronously, so an immediate
     * setSettingLay or the next activity reads the new value. The set button switches to its
     * already-set state.
     */
    private void setImageLockScreen() {
        currentItem = viewPager.getCurrentItem();
        currentFile = imageList.get(currentItem).getImg();

        if (isChinsesLanguage) {
            currentTitle = imageList.get(currentItem).getTitle();
        } else {
            currentTitle = imageList.get(currentItem).getEnTitle();
        }
        editor.putString("image", LockScreenUtils.checkSDFilePath(context, currentFile, currentTitle));
        editor.commit();
        settingImage.setImageResource(R.mipmap.setting_image_dis);
        settingImageText.setText(getResources().getString(R.string.setted));

        // Reports the wallpaper change to the analytics service as the event "update_wallpaper".
        MobclickAgent.onEvent(this, "update_wallpaper");
        isCurrentSetting = true;
    }


    /**
     * 锁屏图片
     */
    private int checkCurrentLockScreenImagePosition() {
        // Returns the first index whose image matches the lock screen URL, or -1 when there is no
        // URL, no list or no match. Entries with id -100 or -101 are compared through the URL that
        // DownloadDao stores under their title; all others are compared through getImg. Example:
        // URL "u" with entries [id 5 img "x", id -100 title "T"] and DAO "T" giving "u" returns 1.
        int position = -1;
        if (currentUrlFromLockScreen != null && imageList != null && imageList.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {
                if (imageList.get(i).getId() == -100 || imageList.get(i).getId() == -101) {
                    DownloadDao.initializeInstance(context);
                    DownloadDao downloadDao = DownloadDao.getInstance();
                    // The DAO is opened and closed for each such entry, so an early return never
                    // leaves it open.
                    downloadDao.openDatabase();
                    String url = downloadDao.getUrlString(imageList.get(i).getTitle());
                    downloadDao.closeDatabase();
                    if (currentUrlFromLockScreen.equals(url)) {
                        position = i;
                        return position;
                    }
                } else {
                    if (currentUrlFromLockScreen.equals(imageList.get(i).getImg())) {
                        position = i;
                        return position;
                    }
                }

            }
        }
        return position;
    }


    @Override
    protected void onResume() {
        // Glide's memory cache is cleared on resume, pause and destroy.
        Glide.get(this).clearMemory(); //清理内存缓存
        MobclickAgent.onResume(this);
        // The Home listener runs only while the activity is in front; onPause stops it.
        mHomeListen.start();
        // Refreshes the set button, because the stored lock screen image may have changed in
        // another activity.
        setSettingLay();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Stops the slide-in and drops the animation; onNewIntent builds a fresh one when the
        // activity returns from the lock screen.
        if (fromLockScreenView) {
            bottom_lay.clearAnimation();
            translateAnimation = null;
        }
        mHomeListen.stop();
        Glide.get(this).clearMemory();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the preview request and 33 the share request. After sharing, result code 2 opens
        // the settings and 3 closes this activity too.
        if (requestCode == 11) {
            setSettingLay();
        } else if (requestCode == 33) {
            if (bottom_lay != null) {
                bottom_lay.setVisibility(View.VISIBLE);
                bottom_lay.startAnimation(animationAlpha);
            }
            if (resultCode == 2) {
                startActivity(new Intent(this, SettingActivity.class));
            } else if (resultCode == 3) {
                finish();
            }
        }
    }

    /**
     * Server replies by request code. what 0 is the index: when status is "success",
     * data.bannerList and data.vrImgList replace the current lists in place, but only when
     * non-empty, so an empty array keeps the old list. Example: a bannerList of 0 items and a
     * vrImgList of 3 items leaves bannerList alone, gives imageList 3 items and rebinds the pager.
     * Any parse error is printed and the old list stays.
     */
    private HttpListener<JSONObject> objectListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            switch (what) {
                case 0:
                    JSONObject jsonObject;
                    try {

                        jsonObject = response.get();
                        if (jsonObject.getString("status").equals("success")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray bannerArray = data.getJSONArray("bannerList");
                            JSONArray imageArray = data.getJSONArray("vrImgList");

                            if (bannerArray.length() > 0) {
                                if (bannerList == null) {
                                    bannerList = new ArrayList<>();
                                } else {
                                    bannerList.clear();
                                }
                                bannerList.addAll(JSON.parseArray(bannerArray.toString(), BannerBean.class));
                            }

                            if (imageArray.length() > 0) {
                                if (imageList == null) {
                                    imageList = new ArrayList<>();
                                } else {
                                    imageList.clear();
                                }
                                imageList.addAll(JSON.parseArray(imageArray.toString(), RecommendBean.class));
                                initFullscrenImageShow();
                                if (isChinsesLanguage) {
                                    imgTitleText.setText(imageList.get(0).getTitle());
                                } else {
                                    imgTitleText.setText(imageList.get(0).getEnTitle());
                                }
                                // Runs after the refill so that the lock screen image is moved to
                                // the front of the new list.
                                setNewImageList();
                            }

                        } else {
                            Toast.makeText(FullImageViewShow.this, getString(R.string.server_exception), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    JSONObject object = response.get();
                    break;
            }
        }

        // Failed requests are ignored, so the list from the intent extras stays on screen.
        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        }
    };

    /**
     * Posts a preview count for imageList[currentItem] with a millisecond timestamp, signed the
     * same way as downloadCount. The caller must set currentItem first, as the preview click does.
     * Sent as what 2.
     */
    private void previewCount() {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.PREVIEW, RequestMethod.POST);
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("id", String.valueOf(imageList.get(currentItem).getId()));
        maps.put("timestamp", String.valueOf(System.currentTimeMillis()));
        request.add("id", String.valueOf(imageList.get(currentItem).getId()));
        request.add("timestamp", maps.get("timestamp"));
        request = LockScreenUtils.serverhead(request, maps);
        CallServer.getRequestInstance().add(this, 2, request, objectListener, true, false);
    }

    /**
     * The "imageList" extra is a parcelable list whose first element is itself the image list.
     * Example: extras holding [[A, B, C]] give imageList [A, B, C]. This also runs again from
     * onNewIntent with the new extras; then the new items are copied into the existing imageList,
     * since the adapter holds that list object.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            List<RecommendBean> given = (List) bundle.getParcelableArrayList("imageList").get(0);
            // A null given list leaves imageList null. When given is the same object as imageList,
            // nothing is copied.
            if (imageList == null || given == null) {
                imageList = given;
            } else if (given != imageList) {
                imageList.clear();
                imageList.addAll(given);
            }
            // Kept for the share click, which passes them on to ShareDetailActivity.
            shareTitle = bundle.getString("share_title");
            shareDescription = bundle.getString("share_desc");
            if (imageList != null) {
                initFullscrenImageShow();
            }
            // The server's list replaces the given one when it arrives (objectListener, what 0).
            if (NetUtil.isNetworkAvailable()) {
                // Requests the index with no extra header values (a null map). The reply arrives
                // as what 0 in objectListener.
                CallServer.getRequestInstance().add(this, 0, LockScreenUtils.serverhead(NoHttp.createJsonObjectRequest(Constant.INDEX), null), objectListener, true, false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (image_loading.getVisibility() == View.VISIBLE) {
                isCancleLoading = true;
                image_loading.setVisibility(View.GONE);
                viewPager.setScrollble(true);
            } else {
                if (isImageViewShow) {
                    isImageViewShow = false;
                } else {
                    finish();
                }
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        LockScreenUtils.setTranslucentStatusBar(this, on);
    }

    @Override
    protected void onDestroy() {
        Glide.get(this).clearMemory();
        super.onDestroy();
    }


    /**
     * Handles the result of setting the lock screen image.
     */

    public class MyHandler extends Handler {


        /**
         * Receives messages only from initPanoImage. The set click assigns animationDrawable
         * before that call, so it is non-null here. Every result first stops the spinner and
         * brings back scrolling and the page transform.
         */
        @Override
        public void handleMessage(Message msg) {

            animationDrawable.stop();
            if (viewPager != null) {
                viewPager.setScrollble(true);
            }
            if (fullScreenImageAdapter != null) {
                fullScreenImageAdapter.setTransformisNeed(true);
            }
            // Code 1 means the bitmap was saved. Unless back cancelled the load, the image becomes
            // the lock screen, a download count and the cover fetch are sent, and
            // LockScreenActivity opens. isCancleLoading is reset afterwards so the next attempt
            // starts clean.
            if (msg.what == 1) {
                image_loading.setVisibility(View.GONE);
                if (!isCancleLoading) {
                    setImageLockScreen();
                    if (imageList != null && currentItem < imageList.size()) {
                        downloadCount(imageList.get(currentItem).getId());
                    }
                    downloadImage(currentItem);
                    startActivity(new Intent(FullImageViewShow.this, LockScreenActivity.class));
                } else {
                    Toast.makeText(FullImageViewShow.this, getString(R.string.cancel_setup), Toast.LENGTH_SHORT).show();
                }
                isCancleLoading = false;
            } else if (msg.what == 2) {
                image_loading.setVisibility(View.GONE);
                isCancleLoading = false;
                Toast.makeText(FullImageViewShow.this, getString(R.string.setup_faulure), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                image_loading.setVisibility(View.GONE);
                isCancleLoading = false;
                Toast.makeText(FullImageViewShow.this, getString(R.string.cancel_setup), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 下载图片
     */
    private void downloadImage(int position) {
        // Fetches the square cover of imageList[position] into the download folder as the title,
        // "_cover" and the suffix from judgeImage, only when that file is missing. Often
        // initPanoImage has already fetched it, and then nothing is sent. The request's what is
        // position, and the error and cancel callbacks use it to rebuild the same path.
        String root = LockScreenUtils.getDownLoadPath(context);
        String thumbtarget = "";
        if (root != null) {
            String type = LockScreenUtils.judgeImage(imageList.get(position).getSquareThumbUrl());
            if (isChinsesLanguage) {
                thumbtarget = root + "/" + imageList.get(position).getTitle() + "_cover" + type;
            } else {
                thumbtarget = root + "/" + imageList.get(position).getEnTitle() + "_cover" + type;
            }
            // A title that would resolve outside the download folder stops the download.
            if (!isInsideFolder(root, thumbtarget)) {
                return;
            }
            File file = new File(thumbtarget);
            if (!file.exists()) {
                DownloadRequest downloadRequest;
                downloadRequest = NoHttp.createDownloadRequest(imageList.get(position).getSquareThumbUrl(),
                        root, (isChinsesLanguage ? imageList.get(position).getTitle() : imageList.get(position).getEnTitle()) + "_cover" + type, true, true);

                // The download queue's what value is the list index, so each callback can rebuild
                // the target path from imageList.
                CallServer.getDownloadInstance().add(position, downloadRequest, new DownloadListener() {
                    @Override
                    public void onDownloadError(int what, Exception exception) {
                        // On error the partial file is deleted so it does not later count as an
                        // existing cover. The path is rebuilt from the list as it stands at
                        // callback time.
                        String root = LockScreenUtils.getDownLoadPath(context);
                        String thumbtarget = "";
                        if (root != null) {
                            String type = LockScreenUtils.judgeImage(imageList.get(what).getSquareThumbUrl());
                            if (isChinsesLanguage) {
                                thumbtarget = root + "/" + imageList.get(what).getTitle() + "_cover" + type;
                            } else {
                                thumbtarget = root + "/" + imageList.get(what).getEnTitle() + "_cover" + type;
                            }
                            File file = new File(thumbtarget);
                            if (isInsideFolder(root, thumbtarget) && file.exists()) {
                                file.delete();
                            }
                        }
                    }

                    @Override
                    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

                    }

                    @Override
                    public void onProgress(int what, int progress, long fileCount) {
                    }

                    @Override
                    public void onFinish(int what, String filePath) {
                    }

                    @Override
                    public void onCancel(int what) {
                        // Cancel cleans up the same way as an error.
                        String root = LockScreenUtils.getDownLoadPath(context);
                        String thumbtarget = "";
                        if (root != null) {
                            String type = LockScreenUtils.judgeImage(imageList.get(what).getSquareThumbUrl());
                            if (isChinsesLanguage) {
                                thumbtarget = root + "/" + imageList.get(what).getTitle() + "_cover" + type;
                            } else {
                                thumbtarget = root + "/" + imageList.get(what).getEnTitle() + "_cover" + type;
                            }
                            File file = new File(thumbtarget);
                            if (isInsideFolder(root, thumbtarget) && file.exists()) {
                                file.delete();
                            }
                        }
                    }

                });
            }
        }
    }

    /**
     * Returns true when path resolves to somewhere strictly below root, after canonical resolution
     * of "..", "." and symbolic links. A separator is appended to root so "/d/a" does not accept
     * "/d/ab/x". Example: root "/d" with "/d/../e/f" resolves to "/e/f" and returns false, and
     * "/d" itself returns false. Any IOException gives false.
     */
    private static boolean isInsideFolder(String root, String path) {
        try {
            String base = new File(root).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Like requests only log the reply; failures are ignored, and the cached "like" stays set
     * either way.
     */
    private HttpListener<JSONObject> jsonObjectHttpListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            Log.e("like:", response.get().toString());
        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

        }
    };
}
