/*
 * Lists recommended apps fetched page by page from Constant.APPRECOMMEND and lets a tap launch,
 * install or download each one. A pull-down calls initData with what 0 to replace the list, and
 * reaching the last row sends what 1 to append the next page; both land in objectListener, which
 * keeps the page counter in step. Downloads go through downloadApp, which appends to two static
 * lists kept index-aligned, so each download's what value finds its record in downlist. The static
 * downloadListener maps that index back to a row by app name to draw progress and open the
 * installer. The adapter and lists are static so running downloads keep reporting across new
 * instances, and onCreate decides what to clear.
 */
package com.zaldavo.vrlockscreen.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.adapter.AppRecommendAdapter;
import com.zaldavo.vrlockscreen.bean.AppDownList;
import com.zaldavo.vrlockscreen.bean.AppRecommendBean;
import com.zaldavo.vrlockscreen.nohttp_103.CallServer;
import com.zaldavo.vrlockscreen.nohttp_103.HttpListener;
import com.zaldavo.vrlockscreen.utils.Constant;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.zaldavo.vrlockscreen.utils.specialKeyListen;
import com.r0adkll.slidr.Slidr;
import com.umeng.analytics.MobclickAgent;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppRecommendActivity extends AppCompatActivity {

    private specialKeyListen mHomeListen = null;

    private ImageView backBtn;

    /**
     * Next page to request: pull-down resets it to 0 and a successful first load makes it 1; an
     * end-of-list load sends the current value and increments at once, and a failed one steps
     * back, e.g. 1 is sent, page becomes 2, failure returns it to 1.
     */
    private int page = 0;

    private PullToRefreshListView pullToRefreshListView;
    private List<AppRecommendBean> appRecommendBean;
    /**
     * Static so the static download callbacks can reach the list rows after this instance is gone;
     * onCreate nulls it when it must be rebuilt.
     */
    private static AppRecommendAdapter appRecommendAdapter;
    private AppRecommendAdapter.AppRecommendItemClick appRecommendItemClick = new AppRecommendAdapter.AppRecommendItemClick() {

        @Override
        public void setOnclick(int position) {

            if (!LockScreenUtils.isFastDoubleClick()) {
                // Checked in order: installed app is launched, a downloaded APK inside the
                // download folder goes to the installer, otherwise a download may start.
                if (LockScreenUtils.checkApkExist(AppRecommendActivity.this, appRecommendBean.get(position).getPackageName())) {//是否已安装
                    Intent intent = getPackageManager().getLaunchIntentForPackage(appRecommendBean.get(position).getPackageName());
                    startActivity(intent);
                } else if (LockScreenUtils.checkApkDownLoad(AppRecommendActivity.this, appRecommendBean.get(position).getAppName())
                        && isInsideFolder(LockScreenUtils.getApkDownLoadPath(AppRecommendActivity.this), appRecommendBean.get(position).getAppName() + ".apk")) {//是否已下载
                    String path = LockScreenUtils.getApkDownLoadPath(AppRecommendActivity.this) + "/" + appRecommendBean.get(position).getAppName() + ".apk";

                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");

                    // Request code 333 makes onActivityResult refresh the rows once the installer
                    // returns.
                    appRecommendAdapter.getContext().startActivityForResult(intent, 333);
                } else {
                    // A matching entry with state false is a download still running, so a repeated
                    // tap does nothing instead of queuing a duplicate.
                    for (int i = 0; i < downlist.size(); i++) {
                        if (appRecommendBean.get(position).getAppName().equals(downlist.get(i).getAppname()) && !downlist.get(i).getState()) {
                            return;
                        }
                    }
                    if (NetUtil.isNetworkAvailable()) {
                        // Wi-Fi downloads start directly; any other connection asks for
                        // confirmation first, and no network only shows a toast.
                        if (NetUtil.isWifiConnected()) {
                            downloadApp(position);
                        } else {

                            new AlertDialog.Builder(AppRecommendActivity.this)
                                    .setTitle(getString(R.string.msg_title))
                                    .setMessage(getString(R.string.wifi_download))
                                    .setPositiveButton(getString(R.string.confirm),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    downloadApp(position);
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .show();
                        }
                    } else {
                        Toast.makeText(AppRecommendActivity.this, getString(R.string.net_unavilable), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };



    private View emptyView;
    private TextView emptyText;

    /**
     * what 0 answers initData and replaces the list; what 1 answers the end-of-list listener and
     * appends to it.
     */
    private HttpListener<JSONObject> objectListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {

            // Runs before any parsing so the pull indicator stops whatever the response holds.
            pullToRefreshListView.onRefreshComplete();



            JSONObject jsonObject = response.get();
            switch (what) {
                case 0:
                    try {/**下拉刷新下拉刷新下拉刷新下拉刷新下拉刷新下拉刷新下拉刷新下拉刷新**/
                        if (jsonObject.getString("status").equals("success")) {
                            JSONArray jsonarray = jsonObject.getJSONObject("data").getJSONArray("content");
                            // fastjson turns the content array into beans; a missing status, data
                            // or content key throws and is only printed.
                            List<AppRecommendBean> beans = JSON.parseArray(jsonarray.toString(), AppRecommendBean.class);
                            if (appRecommendBean == null) {
                                appRecommendBean = new ArrayList<AppRecommendBean>();
                            } else {
                                appRecommendBean.clear();
                            }
                            emptyText.setText("");
                            // First page succeeded, so the next end-of-list load asks for page 1.
                            page += 1;
                            appRecommendBean.addAll(beans);
                            // Both branches build a fresh adapter over the refilled list and
                            // rebind it.
                            if(appRecommendAdapter==null) {

                                appRecommendAdapter = new AppRecommendAdapter(AppRecommendActivity.this, appRecommendBean, appRecommendItemClick, pullToRefreshListView.getRefreshableView());
                                pullToRefreshListView.getRefreshableView().setAdapter(appRecommendAdapter);

                            }else{
                                appRecommendAdapter = new AppRecommendAdapter(AppRecommendActivity.this, appRecommendBean, appRecommendItemClick, pullToRefreshListView.getRefreshableView());
                                pullToRefreshListView.getRefreshableView().setAdapter(appRecommendAdapter);

                            }


                        } else {
                            emptyText.setText(getString(R.string.load_failed));
                            emptyText.setTextColor(Color.BLACK);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {/**上拉刷新上拉刷新上拉刷新上拉刷新上拉刷新上拉刷新上拉刷新上拉刷新上拉刷新**/
                        if (jsonObject.getString("status").equals("success")) {
                            JSONArray jsonarray = jsonObject.getJSONObject("data").getJSONArray("content");
                            emptyText.setText("");
                            if (appRecommendBean == null) {
                                appRecommendBean = new ArrayList<AppRecommendBean>();
                            }
                            // Appends to the list the existing adapter already holds, so
                            // notifyDataSetChanged is enough to show the new rows.
                            appRecommendBean.addAll(JSON.parseArray(jsonarray.toString(), AppRecommendBean.class));

                            if(appRecommendAdapter==null) {
                                appRecommendAdapter = new AppRecommendAdapter(AppRecommendActivity.this, appRecommendBean, appRecommendItemClick, pullToRefreshListView.getRefreshableView());
                                pullToRefreshListView.getRefreshableView().setAdapter(appRecommendAdapter);
                            }else{
                                appRecommendAdapter.notifyDataSetChanged();

                            }

                        } else {
                            // The page number was already incremented when the request was sent,
                            // so a non-success status rolls it back and the same page is asked for
                            // again next time.
                            page -= 1;
                            if(appRecommendAdapter==null) {
                                emptyText.setText(getString(R.string.load_failed));
                                emptyText.setTextColor(Color.BLACK);
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors roll back the page as well.
                        page -= 1;
                        e.printStackTrace();
                    }
                    break;
            }
        }


        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

            pullToRefreshListView.onRefreshComplete();

            switch (what) {
                case 0:
                    break;
                case 1:
                    // Only appends undo the early increment; a first-page failure leaves page
                    // unchanged.
                    page -= 1;
                    break;
            }

            // The no-network text appears only while nothing has loaded yet; a list already shown
            // is left as it is.
            if(appRecommendAdapter==null) {
                if (!NetUtil.isNetworkAvailable()) {
                    emptyText.setText(getString(R.string.network_unavailable));
                    emptyText.setTextColor(Color.BLACK);
                }
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_recommend);
        Slidr.attach(this);


        backBtn = (ImageView) findViewById(R.id.back);

        emptyView = View.inflate(this, R.layout.empty_view, null);
        emptyView.setVisibility(View.VISIBLE);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText("");

        initHomeListen();
        // The static lists survive the activity, so they are created on the first launch only; on
        // later launches they are cleared only if every recorded download has ended, keeping the
        // index alignment for running ones.
        if(mDownloadRequests==null) {
            mDownloadRequests = new ArrayList<DownloadRequest>();
        }else if(downlist!=null){

            boolean isAllDown = true;
            for(int i = 0; i<downlist.size(); i++){

                // state false marks a download still running; finish, error and cancel all set it
                // true.
                if(!downlist.get(i).getState()){
                    isAllDown = false;
                    break;
                }
            }

            if(isAllDown){

                mDownloadRequests.clear();
                downlist.clear();
            }

            // The old adapter belongs to a finished activity, so it is dropped and the next
            // first-page response builds one on this list view.
            if(appRecommendAdapter!=null){
                appRecommendAdapter = null;
            }

        }

        if(mDownloadRequests.size()==0){
            appRecommendAdapter = null;
        }

        if(downlist==null) {
            downlist = new ArrayList<>();
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRecommendActivity.this.finish();
            }
        });

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.applist);
        // The empty view carries emptyText, which shows the load-failed and no-network messages
        // while the list has no rows.
        pullToRefreshListView.getRefreshableView().setEmptyView(emptyView);

        // Only pull-down is enabled; further pages come from the last-item-visible callback.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.APPRECOMMEND, RequestMethod.GET);
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("page", String.valueOf(page));
                // The page is given both as a request parameter and in the map passed to
                // LockScreenUtils.serverhead, which returns the request that is sent.
                request.add("page", String.valueOf(page));
                request = LockScreenUtils.serverhead(request, maps);

                CallServer.getRequestInstance().add(AppRecommendActivity.this, 1, request, objectListener, true, false);

                // Incremented right after sending, before any reply, so objectListener decrements
                // on failure.
                page += 1;
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Resetting to 0 before initData makes a pull-down fetch the first page again.
                page = 0;
                initData();

                pullToRefreshListView.setLastUpdatedLabel(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only closes the indicator; no data is loaded here.
                pullToRefreshListView.onRefreshComplete();
            }

        });


        initData();
    }

    private void initHomeListen(){
        // Both Home presses finish the screen; start and stop in onResume and onPause keep it
        // active only in the foreground.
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

    /**
     * Sends the current page with what 0, so the reply is handled as a full replacement.
     */
    private void initData() {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.APPRECOMMEND, RequestMethod.GET);
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("page", String.valueOf(page));
        request.add("page", String.valueOf(page));
        request = LockScreenUtils.serverhead(request, maps);

        CallServer.getRequestInstance().add(this, 0, request, objectListener, true, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mHomeListen.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mHomeListen.stop();
    }

    /**
     * 下载apk;
     * 下载apk;
     * 下载apk;
     * 下载apk;
     **/
    private static List<DownloadRequest> mDownloadRequests;
    /**
     * One AppDownList per started download, added in the same call and order as mDownloadRequests,
     * so a what value indexes both lists.
     */
    private static List<AppDownList> downlist;


    /**
     * Nothing is recorded when there is no download folder or the APK name would resolve outside
     * it.
     */
    private void downloadApp(int position) {


        if (LockScreenUtils.getApkDownLoadPath(AppRecommendActivity.this)==null){
            com.zaldavo.vrlockscreen.utils.T.show(AppRecommendActivity.this,"没有存储设备，无法下载！",Toast.LENGTH_SHORT);

        } else {
            String target =  LockScreenUtils.getApkDownLoadPath(AppRecommendActivity.this);
            if (!isInsideFolder(target, appRecommendBean.get(position).getAppName() + ".apk")) {
                return;
            }

            // Added before the request so that entry and request share the same index, which
            // becomes the download's what value.
            downlist.add(new AppDownList(appRecommendBean.get(position).getAppName(), position ));

            // Rows off screen have no view, so only a visible row shows the waiting state.
            if(isCurrentListViewItemVisible(position)){

                AppRecommendAdapter.ViewHolder holder = getViewHolder(position);
                appRecommendAdapter.updateWaitProgress(holder,position, 0);
            }
            DownloadRequest downloadRequest = NoHttp.createDownloadRequest(appRecommendBean.get(position).getAdvUrl(), target,
                    appRecommendBean.get(position).getAppName()+".apk" , true, true);
            mDownloadRequests.add(downloadRequest);
            // what is the new request's index, e.g. the third download gets 2, which the callbacks
            // use to look up downlist.
            CallServer.getDownloadInstance().add(mDownloadRequests.size() - 1, mDownloadRequests.get(mDownloadRequests.size() - 1), downloadListener);

        }

    }


    /**
     * Static so it keeps working after the activity that started a download is gone; every
     * callback goes through the static adapter.
     */
    private static DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int what, Exception exception) {
            // The bound check skips ids whose entries were cleared in onCreate.
            if(what<downlist.size()) {
                downlist.get(what).setState(true);
            }
            if (appRecommendAdapter != null) {
                appRecommendAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            // Rows can move after a refresh, so the row is found by app name and not by the
            // position saved at start.
            int position = findPosition(what);
            Log.e("lockscreen", "onProgress position =" + position);
            if (isCurrentListViewItemVisible(position)) {

                AppRecommendAdapter.ViewHolder holder = getViewHolder(position);
                appRecommendAdapter.updateProgress(holder,position, 0);
            }
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            int position = findPosition(what);
            Log.e("lockscreen", "onProgress position =" + position);
            if (isCurrentListViewItemVisible(position)) {

                AppRecommendAdapter.ViewHolder holder = getViewHolder(position);
                appRecommendAdapter.updateProgress(holder,position, progress);
            }
        }

        @Override
        public void onFinish(int what, String filePath) {

            int position = findPosition(what);


            // -1 means no adapter or no row with this app name, in which case the state is not
            // updated and no installer opens.
            if (position != -1) {

                if(what<downlist.size()) {
                    downlist.get(what).setState(true);
                }
                if (isCurrentListViewItemVisible(position)) {

                    AppRecommendAdapter.ViewHolder holder = getViewHolder(position);
                    appRecommendAdapter.updateProgressDown(holder, position);

                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(filePath)),
                        "application/vnd.android.package-archive");
                // Opens the installer through the adapter's context, the activity that built it.
                appRecommendAdapter.getContext().startActivityForResult(intent, 333);
            }

        }

        @Override
        public void onCancel(int what) {
            if(what<downlist.size()) {
                downlist.get(what).setState(true);
            }
            if (appRecommendAdapter != null) {
                appRecommendAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes rows after the installer so an installed app shows its new state.
        if (requestCode == 333) {
            if(appRecommendAdapter!=null) {
                appRecommendAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Canonical paths resolve '..' and links; e.g. folder /sdcard/apk with Foo.apk gives
     * /sdcard/apk/Foo.apk and passes, while ../x.apk gives /sdcard/x.apk and fails. The separator
     * suffix rejects the folder itself and siblings such as /sdcard/apk2. Null input or an
     * IOException gives false.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        if (folder == null || fileName == null) {
            return false;
        }
        try {
            File base = new File(folder).getCanonicalFile();
            File file = new File(base, fileName).getCanonicalFile();
            return file.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the adapter row whose app name matches downlist[what], or -1 when there is no
     * adapter, what is past the list end, or no row matches.
     */
    private static int findPosition(int what) {
        if(appRecommendAdapter!=null) {
            if(what<downlist.size()) {
                for (int i = 0; i < appRecommendAdapter.getCount(); i++) {
                    if (downlist.get(what).getAppname().equals(appRecommendAdapter.getBean().get(i).getAppName())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }



    private static boolean isCurrentListViewItemVisible(int position) {
        boolean isVisible = false;

        if( (appRecommendAdapter != null) && (appRecommendAdapter.getListView() != null)){

            int first = appRecommendAdapter.getListView().getFirstVisiblePosition();
            // A row counts as visible only from the first visible position up to one less than the
            // last, e.g. first 0 and last 5 accept 0 to 4; -1 from findPosition never passes while
            // first is 0 or more.
            int last = appRecommendAdapter.getListView().getLastVisiblePosition()-1;
            if((first <= position) && (position <= last)){
                isVisible = true;
            }

        }


        return isVisible;
    }

    private static AppRecommendAdapter.ViewHolder getViewHolder(int position) {
         AppRecommendAdapter.ViewHolder holder=null;
        int p=-1;
        View view=null;
        if( (appRecommendAdapter != null) && (appRecommendAdapter.getListView() != null)) {

            int first = appRecommendAdapter.getListView().getFirstVisiblePosition();
            // Converts a list position to a child index with a +1 offset, e.g. position 3 with
            // first visible 2 reads child 2; the holder comes from that child's tag, and null is
            // returned without an adapter or list view.
            p=position - first+1;

            ListView listView= appRecommendAdapter.getListView();
            Log.e("lockscreen ", "getviewholder position = " + p);
            view = listView.getChildAt(p);
            holder = (AppRecommendAdapter.ViewHolder)view.getTag();

        }

        return holder;
    }


}
