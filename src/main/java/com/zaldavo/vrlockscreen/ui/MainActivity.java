/*
 * Main screen of the lock-screen app. It sets up the image list, starts the lock-screen services
 * and offers app updates. onCreate reads preferences, builds a pull-to-refresh list with a banner
 * header and sends the index request. It also starts two services and schedules an update check 2
 * s later. Every network reply goes to the single objectListener, which branches on the request
 * id: 0 for the index, 1 for the update check, 2 for preview counts and 3 for appended pages. The
 * list switches between two adapters over the same imageList, and showMutiMode records which one
 * is on screen. Opening an image starts the preview screen for a result that bumps its like count.
 * Accepting an update downloads an APK, checks its signature and opens the installer.
 */
package com.zaldavo.vrlockscreen.ui;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.adapter.ImageAdapter;
import com.zaldavo.vrlockscreen.adapter.ImageFragmentAdapter;
import com.zaldavo.vrlockscreen.adapter.ImageFragmentSingleAdapter;
import com.zaldavo.vrlockscreen.banner.DataProvider;
import com.zaldavo.vrlockscreen.banner.SimpleImageBanner;
import com.zaldavo.vrlockscreen.bean.BannerBean;
import com.zaldavo.vrlockscreen.bean.RecommendBean;
import com.zaldavo.vrlockscreen.nohttp_103.CallServer;
import com.zaldavo.vrlockscreen.nohttp_103.HttpListener;
import com.zaldavo.vrlockscreen.services.Service1;
import com.zaldavo.vrlockscreen.sql.DownloadDao;
import com.zaldavo.vrlockscreen.utils.Constant;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.zaldavo.vrlockscreen.utils.T;
import com.zaldavo.vrlockscreen.utils.specialKeyListen;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.tools.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
	/**
	 * The activity itself, used as the Context for toasts, adapters, dialogs and requests.
	 */
	private Context context = MainActivity.this;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Set to 0 on pull-down refresh, and incremented on each non-empty image load in cases 0 and 3
	 * of objectListener.
	 */
	private int page = 0;
	private Dialog upDateVersionDialog = null;
	/**
	 * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
	 * finishes the activity.
	 */
	private long exitTime = 0;
	private ImageView locationSystem,lockSystem,closeDialog,setting,sortImage;
	private View emptyView,headview;
	private TextView emptyText;
	/**
	 * Index in imageList of the image last opened. showImageDetail sets it just before
	 * previewCount reads it.
	 */
	private int currentItem = 0;
	private RelativeLayout firstDialog;
	/**
	 * Both lists stay null until the first successful index reply with a non-empty array. Code
	 * that indexes them relies on that reply having arrived.
	 */
	private List<BannerBean> bannerList = null;
	private List<RecommendBean> imageList = null;
	private SimpleImageBanner simpleImageBanner;
	private specialKeyListen mHomeListen = null;
	private String shareTitle = "",shareDescription = "";
	private String newVersionName = "";
	private Sensor gSensor = null;
	/**
	 * Chooses between the Chinese and English title and update-text fields.
	 */
	private boolean isChinsesLanguage = true;
	private SharedPreferences sharedPreferences;
	private android.content.SharedPreferences.Editor editor;
	private boolean isFirstInstall = true;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;
	private ImageFragmentAdapter imageFragmentAdapter;
    private ImageFragmentSingleAdapter singleAdapter;
    /**
     * Taken from the launching intent's extras. onNewIntent reloads the data only when it is true.
     */
    private boolean fromLockScreenView = false;
    /**
     * True while ImageFragmentAdapter is on screen, where a row holds two images (index = 2 * row
     * + column). False while ImageFragmentSingleAdapter is shown with one image per row.
     */
    private boolean showMutiMode = true;
    /**
     * Last visible list position, captured when the layout is toggled so the scroll can be roughly
     * restored.
     */
    private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting a window feature has to happen before setContentView adds content.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_main);
		// gSensor stays null when there is no gyroscope. Only a toast follows and startup goes on.
		judgeGsensor();
		if (gSensor == null) {
			Toast.makeText(context,getString(R.string.unsupport_gensor), Toast.LENGTH_SHORT).show();
		}
		isChinsesLanguage = LockScreenUtils.isChineseLanguage(this);
		LockScreenUtils.initDensity(this);
		LockScreenUtils.initServerHead(context, this);
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		PushAgent.getInstance(context).onAppStart();
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fromLockScreenView = bundle.getBoolean("fromLockScreenView");
			}
		}
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPreferences.edit();
		// Defaults to true, so a fresh install with no stored value takes the first-run branch
		// below.
		isFirstInstall = sharedPreferences.getBoolean("isFirstInstall", true);
		// initUI must run first because initEvent attaches listeners to its views and initData
		// writes emptyText. initHomeListen must run before onResume, which calls
		// mHomeListen.start().
		initUI();
		initEvent();
		initData();
		initHomeListen();
		updateVersion();
		// The lock-screen-on flag is rewritten as true on every launch of this screen.
		editor.putBoolean("lockscreen_on", true);
		editor.commit();
		// The implicit service intent is limited by setPackage, so only this app's own service can
		// match the action.
		Intent intentS = new Intent();
		intentS.setAction("Lockscreen_ACTION");
		intentS.setPackage(context.getPackageName());
		startService(intentS);
		Intent intent2 = new Intent();
		intent2.setClass(this,Service1.class);
		startService(intent2);
		// The first-run dialog and the default preferences are applied once. After that
		// isFirstInstall is stored as false.
		if (isFirstInstall) {
			MobclickAgent.onEvent(context,"app_install");
			firstDialog.setVisibility(View.VISIBLE);
			editor.putBoolean("isFirstInstall", false);
			editor.putBoolean("change_image_wifi", true);
			editor.putBoolean("pattern_line_show", true);
			editor.commit();
		}
	}
	/**
	 * A Home press or long press finishes the activity. The listener is only active between
	 * onResume and onPause.
	 */
	private void initHomeListen(){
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
	private void initUI(){
		firstDialog = (RelativeLayout) findViewById(R.id.first_dialog);
		lockSystem = (ImageView) findViewById(R.id.setting_system_lock);
		locationSystem = (ImageView) findViewById(R.id.setting_system_location);
		closeDialog = (ImageView) findViewById(R.id.close_dialog);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		setting = (ImageView) findViewById(R.id.setting);
		sortImage = (ImageView) findViewById(R.id.sort);
		emptyView = View.inflate(context, R.layout.empty_view, null);
		emptyText = (TextView)emptyView.findViewById(R.id.empty_text);
		headview = View.inflate(context,R.layout.main_head, null);
		// The banner header is added before any adapter is set on the list; the first adapter is
		// only set after an index reply.
		pullToRefreshListView.getRefreshableView().addHeaderView(headview);
		pullToRefreshListView.getRefreshableView().setDivider(null);
		simpleImageBanner = (SimpleImageBanner)headview.findViewById(R.id.banner);
		pullToRefreshListView.getRefreshableView().setEmptyView(emptyView);
		// Only pull-from-start is enabled, so onPullUpToRefresh just ends the indicator.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pullToRefreshListView.onRefreshComplete();
			}
		});
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item clicks are only handled here in single mode; in multi mode the adapter
				// reports clicks through imageAdapterItemClick. For example, with one header view
				// a tap at position 3 opens image 2.
				if(!showMutiMode) {
					// In single mode the click position is shifted down by the list's header rows
					// (the banner head) and floored at 0.
					int i = (position - ((ListView) parent).getHeaderViewsCount()) >= 0 ? position - ((ListView) parent).getHeaderViewsCount() : 0;
					showImageDetail(i);
				}
			}
		});
	}
	private void setBanner(){
		// The banner reads bannerList by position. bannerList is refilled in place by case 0, so
		// clicks look up the current items.
		simpleImageBanner.setSource(DataProvider.getList(bannerList)).startScroll();
		simpleImageBanner.setOnItemClickL(new BaseBanner.OnItemClickL() {

			@Override
			public void onItemClick(int position) {
				if(bannerList.get(position).getWebUrl() != null){
					Intent intent = new Intent(MainActivity.this,WebViewActivity.class);
					intent.putExtra("weburl", bannerList.get(position).getWebUrl());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent. If the new intent has no extras,
		// fromLockScreenView keeps its previous value.
		setIntent(intent);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fromLockScreenView = bundle.getBoolean("fromLockScreenView");
		}
		if (fromLockScreenView) {
			initData();
		}
	}

	private void initEvent(){
		lockSystem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LockScreenUtils.jumpSystemSetting(context);
			}
		});
		locationSystem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		closeDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				firstDialog.setVisibility(View.GONE);
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,SettingActivity.class);
				startActivity(intent);
			}
		});
		sortImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both adapters are built over the same imageList, so only the row layout and
				// scroll position change. For example, with the last visible position 5 in multi
				// mode, single mode selects 5 * 2 - 3 = 7. Going back, 7 / 2 selects row 3.
				pos = pullToRefreshListView.getRefreshableView().getLastVisiblePosition();
				if(showMutiMode){
					singleAdapter = new ImageFragmentSingleAdapter(context,imageList);
					pullToRefreshListView.getRefreshableView().setAdapter(singleAdapter);
					pullToRefreshListView.getRefreshableView().setSelection(pos * 2 - 3);
				}else{
					// The field is replaced here, so later data reloads notify this new multi-mode
					// adapter.
					imageFragmentAdapter = new ImageFragmentAdapter(context,imageList,imageAdapterItemClick);
					pullToRefreshListView.getRefreshableView().setAdapter(imageFragmentAdapter);
					pullToRefreshListView.getRefreshableView().setSelection(pos / 2);
				}
				// The flag is flipped after the swap, so it names the adapter now on screen.
				showMutiMode = !showMutiMode;
			}
		});
	}
	/**
	 * Multi-mode click callback that ignores taps while the first-run dialog is visible or on a
	 * fast double click. With row current = 3 and column position = 1, it opens image 3 + 3 + 1 =
	 * 7.
	 */
	ImageAdapter.ImageAdapterItemClick imageAdapterItemClick = new ImageAdapter.ImageAdapterItemClick() {
		
		@Override
		public void setOnclick(int position,int current) {
			if(firstDialog.getVisibility() != View.VISIBLE && !LockScreenUtils.isFastDoubleClick()){
				int i = current + current + position;
				showImageDetail(i);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// The Glide memory cache is cleared on resume, on pause and on destroy.
		Glide.get(this).clearMemory();
		MobclickAgent.onResume(this);
		mHomeListen.start();
	};
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		// The Home listener is stopped before super.onPause, mirroring its start in onResume.
		mHomeListen.stop();
		Glide.get(this).clearMemory();
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 11 comes from showImageDetail; request 22 is handled the same way. On result
		// code 1 with a valid position, the like count of that item goes up by one locally and the
		// adapter on screen is refreshed. A missing extra gives -1 and is skipped.
		if(requestCode == 11){
			if(resultCode == 1 && data != null){
				int position = data.getIntExtra("position",-1);
				if(position != -1 && position < imageList.size()){
					imageList.get(position).setLikeCount(imageList.get(position).getLikeCount() + 1);
					(showMutiMode ? imageFragmentAdapter : singleAdapter).notifyDataSetChanged();
				}
			}
		}else if(requestCode == 22){
			if(resultCode == 1 && data != null){
				int position = data.getIntExtra("position",-1);
				if(position != -1 && position < imageList.size()){
					imageList.get(position).setLikeCount(imageList.get(position).getLikeCount() + 1);
					(showMutiMode ? imageFragmentAdapter : singleAdapter).notifyDataSetChanged();
				}
			}
		}
	}
	//update new version
	private Handler updateVersionHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(android.os.Message msg) {
			// Message 9 is posted by updateVersion. It sends the update check as request 1, whose
			// reply goes to case 1 of objectListener.
			if(msg.what == 9){
				Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.testupdate);
				request = LockScreenUtils.serverhead(request,null);
				CallServer.getRequestInstance().add(MainActivity.this, 1, request, objectListener, true, false);
			}
			return true;
		}
	});
	/**
	 * Only onFinish and onProgress act; cancellation, errors and start are ignored.
	 */
	private DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onCancel(int what) {
		}

		@Override
		public void onDownloadError(int what, Exception exception) {
		}

		@Override
		public void onFinish(int what, String filePath) {
			
			// The APK path is rebuilt from the download directory and the app name. This is the
			// same target and file name that case 1 passes to createDownloadRequest, and the
			// callback's filePath argument is not used.
			File apkFile = new File(LockScreenUtils.getDownLoadPath(MainActivity.this),getResources().getString(R.string.app_name) + ".apk");
			// A file that fails the signature and package check is deleted, and the installer is
			// not opened.
			if(!isSignedAsThisApp(apkFile)){
				apkFile.delete();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}

		@Override
		public void onProgress(int what, int progress, long fileCount) {
			// The progress notification has id 100 and a maximum of 100. Each callback replaces it
			// with the new percent.
			mBuilder.setProgress(100,progress, false);
			mBuilder.setContentInfo(progress + "%");
			mBuilder.setContentTitle(newVersionName);
			mNotificationManager.notify(100, mBuilder.build());
		}

		@Override
		public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders,
				long allCount) {
		}
	};
	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * package name, and has a signature array equal element by element to the installed app's.
	 * Every other case returns false, including a NameNotFoundException.
	 */
	private boolean isSignedAsThisApp(File apkFile){
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)){
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return ownInfo.signatures != null && Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * The builder set up here is reused by downloadListener.onProgress, so it exists before any
	 * download can start. The pending intent wraps an empty Intent.
	 */
	private void updateVersion(){
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, 1, new Intent(), 0);
		mBuilder.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_DEFAULT).setOngoing(false).setDefaults(Notification.DEFAULT_LIGHTS).setSmallIcon(R.mipmap.ic_launcher);
		// The check runs 2000 ms after onCreate by sending message 9 to updateVersionHandler.
		updateVersionHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				android.os.Message msg = new android.os.Message();
				msg.what = 9;
				updateVersionHandler.sendMessage(msg);
			}
		}, 2000);
	}

	/**
	 * Reports a view of imageList[currentItem] as POST request 2. onSucceed has no case for 2, so
	 * its reply is ignored.
	 */
	private void previewCount(){
		Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.PREVIEW, RequestMethod.POST);
		Map<String, String > maps = new HashMap<String, String>();
		maps.put("id", String.valueOf(imageList.get(currentItem).getId()));
		maps.put("timestamp", String.valueOf(System.currentTimeMillis()));
		request.add("id", String.valueOf(imageList.get(currentItem).getId()));
		// The timestamp is read back from the map, so the request body and the map given to
		// serverhead carry the same value.
		request.add("timestamp", maps.get("timestamp"));
		request = LockScreenUtils.serverhead(request,maps);
		CallServer.getRequestInstance().add(this, 2, request, objectListener, true, false);
	}
	private void initData(){
		Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.INDEX,RequestMethod.GET);
		request = LockScreenUtils.serverhead(request,null);
		// Network is tried first, and the cached reply is used only when the network request
		// fails.
		request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		CallServer.getRequestInstance().add(MainActivity.this, 0, request, objectListener, true, false);
		// Clears any earlier error text from the empty view while the request is in flight.
		emptyText.setText("");
	}
	private HttpListener<JSONObject> objectListener = new HttpListener<JSONObject>() {
		@Override
		public void onSucceed(int what, Response<JSONObject> response) {
			// Every reply ends the pull-to-refresh indicator before its case is handled.
			pullToRefreshListView.onRefreshComplete();
			switch (what) {
			case 0:
				// Any exception, such as a missing key, is printed and swallowed, and the list
				// stays as it was.
				try{
					JSONObject jsonObject = response.get();
					if(jsonObject.getString("status").equals("success")){
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray bannerArray = data.getJSONArray("bannerList");
						JSONArray imageArray = data.getJSONArray("vrImgList");
						// An empty banner array hides the banner but leaves the previous
						// bannerList in place.
						if(bannerArray.length() > 0){
							if(bannerList == null)bannerList = new ArrayList<BannerBean>();
							else bannerList.clear();
							simpleImageBanner.setVisibility(View.VISIBLE);
							bannerList.addAll(JSON.parseArray(bannerArray.toString(),BannerBean.class));
							setBanner();
						}else{
							simpleImageBanner.setVisibility(View.GONE);
						}
						if(imageArray.length() > 0){
							// imageList is cleared and refilled in place rather than replaced, and
							// the adapter is only created on the first non-empty load. Later loads
							// just notify the adapter on screen (one or two per row).
							if(imageList == null)imageList = new ArrayList<RecommendBean>();
							else imageList.clear();
							page ++;
							imageList.addAll(JSON.parseArray(imageArray.toString(),RecommendBean.class));
							if(imageFragmentAdapter == null){
								imageFragmentAdapter = new ImageFragmentAdapter(context,imageList,imageAdapterItemClick);
								pullToRefreshListView.getRefreshableView().setAdapter(imageFragmentAdapter);
							}else{
								(showMutiMode ? imageFragmentAdapter : singleAdapter).notifyDataSetChanged();
							}
						}
					}else{
						// A non-success status shows the server error text in the empty view.
						emptyText.setText(R.string.server_exception);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case 1:
				// The reply for the update check. Missing keys raise a JSONException, which skips
				// the dialog.
				JSONObject jsonObject = response.get();
				try {
					if(jsonObject.getString("status").equals("success")){
						JSONObject data = jsonObject.getJSONObject("data");
						Log.e("json:", data.toString());
						// The share texts are kept for the bundle that showImageDetail passes to
						// the preview screen.
						shareTitle = data.getString("share_title");
						shareDescription = data.getString("share_desc");
						final String downUrl = data.getString("downUrl");
						// An empty download URL means there is no update to offer, and no dialog
						// is shown.
						if(!downUrl.equals("")){
							final String version = data.getString("version");
							newVersionName = getResources().getString(R.string.app_name)+ " " + version + getString(R.string.veriosn);
							String content;
							if(isChinsesLanguage)content = data.getString("content");
							else content = data.getString("enContent");
							upDateVersionDialog = new AlertDialog.Builder(MainActivity.this).setTitle(version + getString(R.string.veriosnupper)).setMessage(content).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// A null download path is treated as having no storage, and
									// only a toast is shown.
									if(LockScreenUtils.getDownLoadPath(MainActivity.this) == null){
										T.show(MainActivity.this, getString(R.string.no_storage), Toast.LENGTH_SHORT);
									}else{
										String target = LockScreenUtils.getDownLoadPath(MainActivity.this);
										// The file name must match the one onFinish rebuilds, or
										// the signature check would read a different file.
										DownloadRequest downloadRequest = NoHttp.createDownloadRequest(downUrl, target, getResources().getString(R.string.app_name) + ".apk", true, true);
										CallServer.getDownloadInstance().add(0, downloadRequest, downloadListener);
									}
								}
							}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setCancelable(true).create();
							// The reply can arrive after finish(), so the dialog is not shown on a
							// finishing activity.
							if(!isFinishing())upDateVersionDialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Unlike case 0, new images are appended to imageList without clearing it.
			case 3:
				try {
					JSONObject jsonObject3 = response.get();
					if(jsonObject3.getString("status").equals("success")){
						JSONObject data = jsonObject3.getJSONObject("data");
						JSONArray imageArray = data.getJSONArray("vrImgList");
						if(imageArray.length() > 0){
							if(imageList == null)imageList = new ArrayList<RecommendBean>();
							page ++;
							imageList.addAll(JSON.parseArray(imageArray.toString(),RecommendBean.class));
							if(imageFragmentAdapter == null){
								imageFragmentAdapter = new ImageFragmentAdapter(context,imageList,imageAdapterItemClick);
								pullToRefreshListView.getRefreshableView().setAdapter(imageFragmentAdapter);
							}else{
								(showMutiMode ? imageFragmentAdapter : singleAdapter).notifyDataSetChanged();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
			// Failures also end the refresh indicator. Only the index request shows the
			// network-unavailable text.
			pullToRefreshListView.onRefreshComplete();
			switch (what) {
			case 0:
				emptyText.setText(R.string.net_unavilable);
				break;
			default:
				break;
			}
		}
	};
	private void judgeGsensor(){
		SensorManager mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		if (mSensorManager == null) {
			Log.d("lockscreen", "deveice not support SensorManager");
		}
		else {
			// Stays null when the device has no gyroscope.
			gSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		}
	}
	/**
	 * Opens the preview for imageList[index] with request code 11. It does so only when the
	 * network is up and the file, title and square thumbnail are all non-null. With no network it
	 * shows a toast; with a network but missing fields it does nothing.
	 */
	private void showImageDetail(int index){
		Intent intent = new Intent(MainActivity.this,ImagePreviewActivity.class);
		Bundle bundle = new Bundle();
		String currentFile = imageList.get(index).getImg();
		String currentTitle;
		if(isChinsesLanguage){
			currentTitle = imageList.get(index).getTitle();
		}else{
			currentTitle = imageList.get(index).getEnTitle();
		}
		// The DownloadDao singleton is initialised and its database opened on every call.
		DownloadDao.initializeInstance(context);
		DownloadDao downloadDao = DownloadDao.getInstance();
		downloadDao.openDatabase();
		if(NetUtil.isNetworkAvailable()){
			if(currentFile != null && currentTitle != null && imageList.get(index).getSquareThumbUrl() != null){
				// currentItem must be set before previewCount, which reads it.
				currentItem = index;
				previewCount();
				bundle.putString("currentFile", currentFile);
				bundle.putString("currentTitle", currentTitle);
				bundle.putInt("id", imageList.get(index).getId());
				bundle.putInt("position", index);
				bundle.putString("share_title", shareTitle);
				bundle.putString("share_desc", shareDescription);
				bundle.putInt("fromplace", 1);
				bundle.putString("currentThumb", imageList.get(index).getSquareThumbUrl());
				// The already-downloaded flag and stored state are added only when unhasInfo and
				// checkCompareSize both return false and checkSDFileExists returns true.
				if(!downloadDao.unhasInfo(currentFile) && !downloadDao.checkCompareSize(currentFile) && LockScreenUtils.checkSDFileExists(context,currentFile,currentTitle,downloadDao)){
					bundle.putBoolean("isAlreadyexist",true);
					bundle.putInt("state",downloadDao.getOneState(currentFile));
				}
				intent.putExtras(bundle);
				startActivityForResult(intent, 11);
			}
		}else{
			Toast.makeText(MainActivity.this, getString(R.string.net_unavilable), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so the default back handling never runs. Other keys go to
		// super.
		boolean handled =true;
		 if(keyCode == KeyEvent.KEYCODE_BACK){
			 // Back first dismisses any update dialog, then either hides the first-run dialog or
			 // applies the double-press exit.
			 if(upDateVersionDialog != null){
				 upDateVersionDialog.dismiss();
				 upDateVersionDialog = null;
			 }
			if(firstDialog.getVisibility() == View.VISIBLE){
				firstDialog.setVisibility(View.GONE)
;			}else{
				// A press at time t shows the toast and sets exitTime = t. A second press at t +
				// 1500 finishes the activity, while one at t + 2500 shows the toast again.
				if((System.currentTimeMillis() - exitTime) > 2000){
					Toast.makeText(getApplicationContext(), getString(R.string.out_clicked), Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				}else{
					finish();
				}
			}
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	@Override
	protected void onDestroy() {
		// The update dialog is dismissed so its window is not left attached to a destroyed
		// activity.
		if(upDateVersionDialog != null){
			upDateVersionDialog.dismiss();
			upDateVersionDialog = null;
		}
		Glide.get(this).clearMemory();
		super.onDestroy();
	}
}
