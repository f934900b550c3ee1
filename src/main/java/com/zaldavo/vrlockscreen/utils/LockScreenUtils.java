package com.zaldavo.vrlockscreen.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.yolanda.nohttp.rest.Request;
import com.zaldavo.vrlockscreen.bean.ImageBean;
import com.zaldavo.vrlockscreen.sql.DownloadDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 锁屏应用的公共方法：屏幕参数、请求头与签名、下载目录、图片文件、系统栏和信号等级
 */
public class LockScreenUtils {

    /**
     * Screen metrics, filled by initDensity; all zero until then.
     */
    public static DisplayMetrics dm = new DisplayMetrics();
    /**
     * Height to width ratio of the 2:1 panorama tiles.
     */
    public static float bili = 0.5f;
    /**
     * Set on every pager scroll; isFastShark compares against it.
     */
    public static long lastPreviewTime;

    private static final String DOWNLOAD_FOLDER = "vrlockscreen";
    private static final String APK_FOLDER = "apk";
    private static final String LOCAL_COVER = "local_cover.jpg";

    private static String appVersion = Constant.APP_VERSION;
    private static String packageName = "com.zaldavo.vrlockscreen";
    private static String lang = Locale.getDefault().getLanguage();
    private static long lastClickTime;

    public static void initDensity(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * Takes the header values from the installed package and the current language.
     */
    public static void initServerHead(Context context, Activity activity) {
        String version = Utils.getVersionName(context);
        if (!Utils.isStrEmpty(version)) {
            appVersion = version;
        }
        packageName = context.getPackageName();
        lang = activity.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Adds appVersion, packageName and lang, and with a map the "sign" header: the lowercase hex
     * MD5 of the map's entries sorted by key and joined as "k1=v1&k2=v2". Returns the same request.
     */
    public static <T> Request<T> serverhead(Request<T> request, Map<String, String> map) {
        request.addHeader("appVersion", appVersion);
        request.addHeader("packageName", packageName);
        request.addHeader("lang", lang);
        if (map != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
            request.addHeader("sign", md5(sb.toString()));
        }
        return request;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isChineseLanguage(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Opens the system security (screen lock) settings.
     */
    public static void jumpSystemSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True when called again within 500 ms of the previous call.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < 500;
        lastClickTime = time;
        return fast;
    }

    /**
     * True within a second of the last pager scroll.
     */
    public static boolean isFastShark() {
        return System.currentTimeMillis() - lastPreviewTime < 1000;
    }

    /**
     * A folder under the app's external files dir, created if needed; null when external storage
     * is not available.
     */
    private static String getFolder(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            return null;
        }
        File dir = new File(base, name);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    public static String getDownLoadPath(Context context) {
        return getFolder(context, DOWNLOAD_FOLDER);
    }

    public static String getApkDownLoadPath(Context context) {
        return getFolder(context, APK_FOLDER);
    }

    public static boolean checkApkExist(Context context, String packageName) {
        if (Utils.isStrEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean checkApkDownLoad(Context context, String appName) {
        String path = getApkDownLoadPath(context);
        return path != null && new File(path, appName + ".apk").exists();
    }

    /**
     * Returns the image extension, lowercased with its dot (".jpg", ".png", ".jpeg"), of the last
     * path segment that has one. Returns "" when no segment does.
     */
    public static String judgeImage(String path) {
        String[] spilt = path.split("/");

        String s = "";
        for (int i = spilt.length - 1; i >= 0; i--) {
            if (spilt[i].matches("(?i)(.+)\\.(jpg|png|jpeg)")) {
                s = spilt[i].substring(spilt[i].lastIndexOf('.')).toLowerCase();
                break;
            }
        }
        return s;
    }

    /**
     * The local path an image is saved under: download folder + "/" + title + extension.
     */
    public static String checkSDFilePath(Context context, String url, String title) {
        return getDownLoadPath(context) + "/" + title + judgeImage(url);
    }

    /**
     * True when the local copy of url is on disk and the DAO (already open) holds its download
     * record.
     */
    public static boolean checkSDFileExists(Context context, String url, String title, DownloadDao dao) {
        return new File(checkSDFilePath(context, url, title)).isFile() && !dao.unhasInfo(url);
    }

    /**
     * Deletes the files (not folders) in the download folder.
     */
    public static void deleteAllFiles(Context context) {
        String root = getDownLoadPath(context);
        File[] files = root == null ? null : new File(root).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Writes the bitmap to targetPath, as PNG when the url names a .png, otherwise JPEG.
     */
    public static boolean saveBitmapToSD(Context context, String url, String targetPath, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || targetPath == null) {
            return false;
        }
        Bitmap.CompressFormat format = ".png".equals(judgeImage(url)) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            File file = new File(targetPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(format, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The downloaded panoramas (not their covers), each with a small bitmap; the bundled
     * "local_cover.jpg" when there are none.
     */
    public static List<ImageBean> getFiles(Context context) {
        List<ImageBean> list = new ArrayList<ImageBean>();
        String root = getDownLoadPath(context);
        File[] files = root == null ? null : new File(root).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                String type = judgeImage(name);
                if (file.isFile() && !type.equals("") && !name.endsWith("_cover" + type)) {
                    list.add(new ImageBean(file.getAbsolutePath(), decodeSmall(file.getAbsolutePath())));
                }
            }
        }
        if (list.isEmpty()) {
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                in = context.getAssets().open(LOCAL_COVER);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            list.add(new ImageBean(LOCAL_COVER, bitmap));
        }
        return list;
    }

    /**
     * Decodes with a power-of-two sample size that brings the width to 512 px or less.
     */
    private static Bitmap decodeSmall(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > 512) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void cleanBitmapList(List<ImageBean> list) {
        if (list == null) {
            return;
        }
        for (ImageBean bean : list) {
            Bitmap bitmap = bean.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bean.setBitmap(null);
        }
        list.clear();
    }

    /**
     * Immersive full screen: status and navigation bars hidden, shown again briefly on a swipe.
     */
    public static void hideSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Colours the status bar from a colour resource; needs API 21.
     */
    public static void setStatusBar(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    public static void setTranslucentStatusBar(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * A device with a hardware menu or back key has no on-screen navigation bar.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * LTE level 0-4 from the LTE cell strengths (API 29); 0 before that, so the caller falls back
     * to the GSM level.
     */
    public static int getLteLevel(SignalStrength signalStrength) {
        int level = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (CellSignalStrength cell : signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class)) {
                level = Math.max(level, cell.getLevel());
            }
        }
        return level;
    }

    /**
     * GSM level 0-4 from the ASU value (0-31, 99 = unknown).
     */
    public static int getGsmLevel(SignalStrength signalStrength) {
        int asu = signalStrength.getGsmSignalStrength();
        if (asu <= 2 || asu == 99) return 0;
        if (asu >= 12) return 4;
        if (asu >= 8) return 3;
        if (asu >= 5) return 2;
        return 1;
    }

    public static int getCdmaLevel(SignalStrength signalStrength) {
        return dbmLevel(signalStrength.getCdmaDbm(), -100, -95, -85, -75);
    }

    public static int getEvdoLevel(SignalStrength signalStrength) {
        return dbmLevel(signalStrength.getEvdoDbm(), -105, -90, -75, -65);
    }

    /**
     * Level 1-4 for each threshold reached, 0 below the first; a non-negative dBm means unknown.
     */
    private static int dbmLevel(int dbm, int... thresholds) {
        if (dbm >= 0) {
            return 0;
        }
        int level = 0;
        for (int t : thresholds) {
            if (dbm >= t) level++;
        }
        return level;
    }

    /**
     * Starts the named service of this app (explicit intent) unless it is already running.
     */
    public static void keepLockscreenService(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(serviceClassName)) {
                    return;
                }
            }
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), serviceClassName));
        context.startService(intent);
    }
}
