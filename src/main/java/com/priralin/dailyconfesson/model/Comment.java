/*
 * Holds one comment's text, creation time and author, and can travel through a Serializable stream
 * or a Parcel. writeToParcel writes the two strings and then the author's own fields, and CREATOR
 * reads them back in that same order; parceling needs a non-null author.
 */
package com.priralin.dailyconfesson.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Comment implements Serializable, Parcelable {
    private String mContent;
    private String mCreateTime;
    private CommentUser mCommentUser;

    public Comment(String content, String createTime, CommentUser commentUser) {
        mContent = content;
        mCreateTime = createTime;
        mCommentUser = commentUser;
    }

    public String getContent() {
        return mContent;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public CommentUser getCommentUser() {
        return mCommentUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContent);
        dest.writeString(mCreateTime);
        // The author's fields go inline rather than through writeParcelable, so CREATOR has to
        // read them with CommentUser.CREATOR directly.
        mCommentUser.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, which matches the order the strings were
            // written.
            return new Comment(in.readString(), in.readString(), CommentUser.CREATOR.createFromParcel(in));
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
