/*
 * Builds and queues weather API requests for a daily forecast or current conditions, placed either
 * by "ip" or by a Location's latitude and longitude. Each method forms a "key=...&location=..."
 * query and appends a sig parameter from DESUtil.decrypt of that query when that call succeeds. It
 * adds this to Constant.WEATHER_HOST plus the daily.json or now.json path. The JSON request goes
 * to the shared CallServer queue, and responses reach the caller through the given HttpListener.
 */
package com.zaldavo.vrlockscreen.utils;

import android.app.Activity;
import android.location.Location;

import com.zaldavo.vrlockscreen.nohttp_103.CallServer;
import com.zaldavo.vrlockscreen.nohttp_103.HttpListener;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 天气的工具类
 */
public class Weather {

    /**
     * 获取天气
     * @param activity
     * @param objectListener
     */
    public static void initWeatherFromIP(Activity activity, HttpListener<JSONObject> objectListener){
        String url = "key=YOUR_API_KEY&location=ip";
        String urlEn = null;
        try {
            // Any exception leaves urlEn null, and the request is then sent with no sig parameter
            // at all.
            urlEn = DESUtil.decrypt(url, "secret");
        } catch (Exception e) {
        }

        String lastUrl;
        if(urlEn != null){
            lastUrl = url + "&sig=" + urlEn;
        }
        else{
            lastUrl = url;
        }

        // The query string is appended to the path exactly as built, with no URL encoding.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.WEATHER_HOST + "/v3/weather/daily.json?" + lastUrl );
        Map<String, String> maps = new HashMap<>();
        maps.put("key", "YOUR_API_KEY");
        maps.put("location", "ip");

        // The daily requests pass 0 as the second argument and the now.json requests pass 1; that
        // value and the path are the only differences in how these methods queue.
        CallServer.getRequestInstance().add(activity, 0, request, objectListener, true, false);
    }

    /**
     * 获取天气
     * @param activity
     * @param objectListener
     */
    public static void initWeatherFromLocation(Activity activity, Location location, HttpListener<JSONObject> objectListener){
        // Coordinates use Java's default double-to-string form joined by ":", e.g. 39.9 and 116.4
        // give "location=39.9:116.4"; a null location throws NullPointerException here.
        String url = "key=YOUR_API_KEY&location=" + location.getLatitude() + ":" + location.getLongitude();
        String urlEn = null;
        try {
            // Same signing step as initWeatherFromIP, over the query that now includes the
            // coordinates.
            urlEn = DESUtil.decrypt(url, "secret");
        } catch (Exception e) {
        }

        String lastUrl;
        if(urlEn != null){
            lastUrl = url + "&sig=" + urlEn;
        }
        else{
            lastUrl = url;
        }

        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.WEATHER_HOST + "/v3/weather/daily.json?" + lastUrl );
        Map<String, String> maps = new HashMap<>();
        maps.put("key", "YOUR_API_KEY");
        maps.put("location", location.getLatitude() + ":" + location.getLongitude());

        CallServer.getRequestInstance().add(activity, 0, request, objectListener, true, false);
    }


    /**
     * 获取天气
     * @param activity
     * @param objectListener
     */
    public static void initNowWeatherFromIP(Activity activity, HttpListener<JSONObject> objectListener){
        String url = "key=YOUR_API_KEY&location=ip";
        String urlEn = null;
        try {
            urlEn = DESUtil.decrypt(url, "secret");
        } catch (Exception e) {
        }

        String lastUrl;
        if(urlEn != null){
            lastUrl = url + "&sig=" + urlEn;
        }
        else{
            lastUrl = url;
        }

        // Same query and signing as initWeatherFromIP; only the path differs, now.json instead of
        // daily.json.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.WEATHER_HOST + "/v3/weather/now.json?" + lastUrl );
        Map<String, String> maps = new HashMap<>();
        maps.put("key", "YOUR_API_KEY");
        maps.put("location", "ip");

        CallServer.getRequestInstance().add(activity, 1, request, objectListener, true, false);
    }

    /**
     * 获取天气
     * @param activity
     * @param objectListener
     */
    public static void initNowWeatherFromLocation(Activity activity, Location location, HttpListener<JSONObject> objectListener){
        String url = "key=YOUR_API_KEY&location=" + location.getLatitude() + ":" + location.getLongitude();
        String urlEn = null;
        try {
            urlEn = DESUtil.decrypt(url, "secret");
        } catch (Exception e) {
        }

        String lastUrl;
        if(urlEn != null){
            lastUrl = url + "&sig=" + urlEn;
        }
        else{
            lastUrl = url;
        }

        // Matches initWeatherFromLocation except for the now.json path and the value 1 passed when
        // queuing.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.WEATHER_HOST + "/v3/weather/now.json?" + lastUrl );
        Map<String, String> maps = new HashMap<>();
        maps.put("key", "YOUR_API_KEY");
        maps.put("location", location.getLatitude() + ":" + location.getLongitude());

        CallServer.getRequestInstance().add(activity, 1, request, objectListener, true, false);
    }
}
