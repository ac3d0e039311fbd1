/*
 * Carries a comment author's username and avatar url for Comment, serialisable or parcelable; in a
 * Parcel it is two strings, username first, read back in the same order.
 */
package com.priralin.dailyconfesson.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** The author of a comment, as the server names it. */
public class CommentUser implements Serializable, Parcelable {
    private String mUsername;
    private String mAvatarUrl;

    public CommentUser(String username, String avatarUrl) {
        mUsername = username;
        mAvatarUrl = avatarUrl;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Comment writes these two strings inside its own parcel, so changing them changes
        // Comment's parcel format too.
        dest.writeString(mUsername);
        dest.writeString(mAvatarUrl);
    }

    public static final Parcelable.Creator<CommentUser> CREATOR = new Parcelable.Creator<CommentUser>() {
        @Override
        public CommentUser createFromParcel(Parcel in) {
            // Arguments evaluate left to right, so the username is read first.
            return new CommentUser(in.readString(), in.readString());
        }

        @Override
        public CommentUser[] newArray(int size) {
            return new CommentUser[size];
        }
    };
}
