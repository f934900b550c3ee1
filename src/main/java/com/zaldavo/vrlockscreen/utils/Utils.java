/*
 * Keeps small pieces of app state in private SharedPreferences files, each named after its single
 * key: an appended log, a user token and a first-launch flag. It also reads the package name and
 * version name through PackageManager. Every write uses commit(), so the write finishes before the
 * method returns. Reads fall back to "" or true when nothing is stored.
 */
package com.zaldavo.vrlockscreen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 各显示变量以及方法的工具类
 */
public class Utils {

    /**
     * Public, static and mutable; nothing here assigns it, so it holds whatever a caller last set,
     * or null.
     */
    public static String LOCAL_IMAGE_URL;

    /**
     * 保存日志
     *
     * @param context
     * @param log     新的日志内容
     */
    public static void saveLog(Context context, String log) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("log", Context.MODE_PRIVATE);
        String _log = sharedPreferences.getString("log", "");
        // Rewrites the whole string each time: the old log, the new entry, then a dashed separator
        // framed by blank lines, so the value keeps growing until clearLog runs.
        sharedPreferences.edit().putString("log", _log + log + "\n\n----------------\n\n").commit();
    }

    /**
     * 清空日志
     *
     * @param context
     */
    public static void clearLog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("log", Context.MODE_PRIVATE);
        // clear() removes every key in the "log" file, not only "log".
        sharedPreferences.edit().clear().commit();
    }

    /**
     * 读取日志
     *
     * @param context
     * @return 日志内容
     */
    public static String readLog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("log", Context.MODE_PRIVATE);
        return sharedPreferences.getString("log", "");
    }


    /**
     * 保存用户token
     *
     * @param context
     * @param token   用户token
     */
    public static void saveToken(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("token", token).commit();
    }

    /**
     * 获取用户token
     *
     * @param context
     * @return 用户token
     */
    public static String getToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        // Returns "" when no token has been saved.
        return sharedPreferences.getString("token", "");
    }

    /**
     * 初次启动APP
     *
     * @param context
     */
    public static void firstLanch(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("firstLanch", Context.MODE_PRIVATE);
        // Stores false, so isFirstLanch returns false afterwards; before any call it returns the
        // default true.
        sharedPreferences.edit().putBoolean("firstLanch", false).commit();
    }

    /**
     * 是否是初次启动APP
     *
     * @param context
     * @return 是否是初次启动APP
     */
    public static boolean isFirstLanch(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("firstLanch", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("firstLanch", true);
    }

    /**
     * 获取APP包名
     *
     * @param context
     * @return APP包名
     */
    public static String getPackageName(Context context) {
        // Looks up this app's own package; on NameNotFoundException the stack trace is printed and
        // "" is returned.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取APP版本号
     *
     * @param context
     * @return APP版本号
     */
    public static String getVersionName(Context context) {
        // Same lookup as getPackageName, returning versionName instead, with the same "" fallback.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 判断是否为空字符串
     *
     * @param cs 字符串
     * @return 是否为空
     */
    public static boolean isStrEmpty(String cs) {
        // Only null and "" count as empty; " " or "\n" do not, unlike Validator.isEffective.
        return cs == null || "".equals(cs);
    }
}
