package com.zaldavo.vrlockscreen.bean;

/**
 * One banner entry from the index reply's bannerList. A null webUrl means the banner has no link.
 */
public class BannerBean {

    private int id;
    private String title;
    private String imgUrl;
    private String webUrl;

    public BannerBean() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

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
