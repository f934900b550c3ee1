package com.zaldavo.vrlockscreen.utils;

import com.zaldavo.vrlockscreen.R;

/**
 * 常量：服务器地址、接口和资源
 */
public class Constant {

    /**
     * Server base URL without a trailing slash; the setting "vrlockscreen.server" points it
     * elsewhere.
     */
    public static final String HOST = System.getProperty("vrlockscreen.server", "http://127.0.0.1:8080");
    public static final String WEATHER_HOST = System.getProperty("vrlockscreen.weather", HOST);

    public static final String INDEX = HOST + "/api/index";
    public static final String testupdate = HOST + "/api/testupdate";
    public static final String PREVIEW = HOST + "/api/preview";
    public static final String DOWNLOAD = HOST + "/api/download";
    public static final String LIKE = HOST + "/api/like";
    public static final String QUESTION = HOST + "/api/question";
    public static final String APPRECOMMEND = HOST + "/api/apprecommend";

    public static final String APP_VERSION = "1.0";
    public static final int BANNERR_HEIGHT = 300;

    /**
     * Signal icons indexed by level 0 (none) to 4 (full).
     */
    public static final int[] SIGNAL_RECEOUS = {R.mipmap.signal_0, R.mipmap.signal_1, R.mipmap.signal_2,
            R.mipmap.signal_3, R.mipmap.signal_4};
}
