/*
 * Parcelable with no fields: writeToParcel writes nothing and CREATOR builds a fresh empty
 * instance.
 */
package com.minonix.pudding.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: 相册图片，经 Intent 以 Parcelable 列表传给图片详情页
 */
public class MinonixImageEntity implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MinonixImageEntity> CREATOR = new Creator<MinonixImageEntity>() {
        @Override
        public MinonixImageEntity createFromParcel(Parcel in) {
            // Reads nothing, matching the empty writeToParcel; any read here would shift the data
            // that follows in the parcel.
            return new MinonixImageEntity();
        }

        @Override
        public MinonixImageEntity[] newArray(int size) {
            return new MinonixImageEntity[size];
        }
    };
}
