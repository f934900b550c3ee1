/*
 * Carries one recommended item, with its id, counts, titles and image strings, and makes it
 * Parcelable so it can travel in an Intent or Bundle. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order. The reader rebuilds each instance through the no-arg
 * constructor.
 */
package com.zaldavo.vrlockscreen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendBean implements Parcelable {
    /**
     * These four int fields are package-private, so classes in this package can set them directly.
     * The other fields go through accessors.
     */
    int id;
    int downCount;
    int promotion;
    int likeCount;
    private String title;
    private String thumb;
    private String img;
    private String squareThumbUrl;
    private String enTitle;
    public RecommendBean(){}
    /**
     * This constructor leaves downCount, promotion and likeCount at 0; they must be set through
     * their setters.
     */
    public RecommendBean(int id, String title, String enTitle, String thumb, String img, String squareThumbUrl) {
        this.id = id;
        this.title = title;
        this.enTitle=enTitle;
        this.thumb = thumb;
        this.img = img;
        this.squareThumbUrl = squareThumbUrl;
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

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public int getDownCount() {
        return downCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }

    public int getPromotion() {
        return promotion;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb() {
        return thumb;
    }

    public void setSquareThumbUrl(String squareThumbUrl) {
        this.squareThumbUrl = squareThumbUrl;
    }

    public String getSquareThumbUrl() {
        return squareThumbUrl;
    }


    public String getEnTitle() {
        return enTitle;
    }

    public void setEnTitle(String enTitle) {
        this.enTitle = enTitle;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, title, enTitle, downCount, promotion, likeCount, thumb, img,
        // squareThumbUrl. Adding or moving a field here without the same change in
        // createFromParcel shifts every later read. writeString accepts null strings.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(enTitle);
        dest.writeInt(downCount);
        dest.writeInt(promotion);
        dest.writeInt(likeCount);
        dest.writeString(thumb);
        dest.writeString(img);
        dest.writeString(squareThumbUrl);
    }
    public static final Parcelable.Creator<RecommendBean> CREATOR = new Creator<RecommendBean>() {
        @Override
        public RecommendBean[] newArray(int size) {
            // Allocates the typed array the framework fills when unparcelling an array of beans.
            return new RecommendBean[size];
        }

        @Override
        public RecommendBean createFromParcel(Parcel source) {
            // Reads back in exactly the write order and assigns the fields directly, so a missing
            // or extra read corrupts every field after it.
            RecommendBean recommendBean = new RecommendBean();
            recommendBean.id = source.readInt();
            recommendBean.title = source.readString();
            recommendBean.enTitle=source.readString();
            recommendBean.downCount = source.readInt();
            recommendBean.promotion = source.readInt();
            recommendBean.likeCount = source.readInt();
            recommendBean.thumb = source.readString();
            recommendBean.img = source.readString();
            recommendBean.squareThumbUrl = source.readString();
            return recommendBean;
        }
    };
}
