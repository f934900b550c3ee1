package com.zaldavo.vrlockscreen.banner;

import com.zaldavo.vrlockscreen.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the banner its own copy of the loaded banner list, so that reloading the list does not change the
 * pages being shown.
 */
public class DataProvider {

    public static List<BannerBean> getList(List<BannerBean> bannerList) {
        List<BannerBean> list = new ArrayList<BannerBean>();
        if (bannerList != null) {
            list.addAll(bannerList);
        }
        return list;
    }
}
