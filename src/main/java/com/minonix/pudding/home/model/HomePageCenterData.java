/*
 * Parcelable carrying a category's id, title and thumb between screens; only the title has a
 * getter.
 */
package com.minonix.pudding.home.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: 进入播放列表/播放页的分类数据：分类 id、标题、缩略图
 */
public class HomePageCenterData implements Parcelable {

    private int id;
    private String title;
    private String thumb;

    public HomePageCenterData(int id, String title, String thumb) {
        this.id = id;
        this.title = title;
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, title, thumb must match the read order in createFromParcel.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(thumb);
    }

    public static final Creator<HomePageCenterData> CREATOR = new Creator<HomePageCenterData>() {
        @Override
        public HomePageCenterData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in the written order and
            // line up with the constructor parameters.
            return new HomePageCenterData(in.readInt(), in.readString(), in.readString());
        }

        @Override
        public HomePageCenterData[] newArray(int size) {
            return new HomePageCenterData[size];
        }
    };
}
