package com.priralin.dailyconfesson.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** One like of a picture, by the user with that id ("" for a like counted only on the device). */
public class Like implements Serializable, Parcelable {
    private String mUserId;

    public Like(String userId) {
        mUserId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserId);
    }

    public static final Parcelable.Creator<Like> CREATOR = new Parcelable.Creator<Like>() {
        @Override
        public Like createFromParcel(Parcel in) {
            return new Like(in.readString());
        }

        @Override
        public Like[] newArray(int size) {
            return new Like[size];
        }
    };
}
