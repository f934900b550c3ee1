package com.zaldavo.vrlockscreen.bean;

/**
 * One banner entry from the index reply's bannerList. A null webUrl means the banner has no link.
 */
public class BannerBean {

    private String imgUrl;
    private String webUrl;

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
