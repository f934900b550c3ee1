/*
 * Formats the current device time into fixed string layouts and works out a weekday name from a
 * "yyyy-MM-dd" date. Each getter builds a new SimpleDateFormat with the device's default time
 * zone. getTime reuses getCurTime's output. The two Context methods switch to Chinese wording only
 * when the locale's country is "CN".
 */
package com.zaldavo.vrlockscreen.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 关于时间的工具类
 */

public class TimeUtil {

    /**
     * 构造方法
     */
    private TimeUtil() throws InstantiationException {
        // Throwing here means even reflective construction yields no instance, so only the static
        // methods are usable.
        throw new InstantiationException("This class is not for instantiation");
    }

    /**
     * 获取当前时间
     *
     * @return 当前时间
     */
    public static String getCurTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "HH:mm:ss");
        Date curDate = new Date();
        String dateString = formatter.format(curDate);
        return dateString;
    }

    /**
     * 获取当前时间
     *
     * @return 当前时间
     */
    public static String getCurDayTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        String dateString = formatter.format(curDate);
        return dateString;
    }

    /**
     * 获取当前时间
     *
     * @return 当前时间
     */
    public static String getCurDay() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date curDate = new Date();
        String dateString = formatter.format(curDate);
        return dateString;
    }

    /**
     * 获取当前时间
     *
     * @return 当前时间
     */
    public static String getCurDayOne(Context context) {
        String dateString;
        // Only the country code is compared, so "CN" gets output like "01月15日" and every other
        // country gets "01/15".
        if(context.getResources().getConfiguration().locale.getCountry().equals("CN")){
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "MM月dd日");
            Date curDate = new Date();
            dateString = formatter.format(curDate);
        }
        else{
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "MM/dd");
            Date curDate = new Date();
            dateString = formatter.format(curDate);
        }

        return dateString;
    }

    /**
     * 获取当前时间
     *
     * @return 当前时间
     */
    public static String getTime() {
        // Splits getCurTime's "HH:mm:ss" and keeps the first two parts, so "14:05:09" becomes
        // "14:05".
        String[] arr = getCurTime().split(":");
        String dateString = arr[0] + ":" + arr[1];
        return dateString;
    }

    /**
     * 获取日期详情
     */
    public static String getCurDayDetail(Context context, String date) {
        // Expects "yyyy-MM-dd" as getCurDay returns it; a missing part throws
        // ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException.
        String[] arr = date.split("-");
        // substring(2) keeps only the last two year digits, so "2024" gives 24.
        int y = Integer.parseInt(arr[0].substring(2));
        int m = Integer.parseInt(arr[1]);
        int d = Integer.parseInt(arr[2]);
        // January and February are treated as months 13 and 14 of the year before; for
        // "2024-01-15", m becomes 13 and y becomes 23.
        if (m < 3) {
            m += 12;
            --y;
        }
        // For "2024-01-15": 23 + 5 + 5 - 40 + 36 + 15 - 1 = 43 (y / 4 and 14*26/10 truncate), and
        // 43 % 7 = 1, which maps to Monday.
        int w = (y + y / 4 + 5 - 40 + (m + 1) * 26 / 10 + d - 1) % 7;

        // Stays null, and is returned as null, when w matches none of the cases 0 to 6.
        String myWeek = null;
        if(context.getResources().getConfiguration().locale.getCountry().equals("CN")){
            switch (w){
                case 0:
                    myWeek = "星期日";
                    break;
                case 1:
                    myWeek = "星期一";
                    break;
                case 2:
                    myWeek = "星期二";
                    break;
                case 3:
                    myWeek = "星期三";
                    break;
                case 4:
                    myWeek = "星期四";
                    break;
                case 5:
                    myWeek = "星期五";
                    break;
                case 6:
                    myWeek = "星期六";
                    break;
            }
        }
        else{
            switch (w){
                case 0:
                    myWeek = "Sunday";
                    break;
                case 1:
                    myWeek = "Monday";
                    break;
                case 2:
                    myWeek = "Tuesday";
                    break;
                case 3:
                    myWeek = "Wednesday";
                    break;
                case 4:
                    myWeek = "Thursday";
                    break;
                case 5:
                    myWeek = "Friday";
                    break;
                case 6:
                    myWeek = "Saturday";
                    break;
            }
        }

        return myWeek;
    }
}
