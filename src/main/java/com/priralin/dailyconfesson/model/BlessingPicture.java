/*
 * Holds one picture record with its comments and likes, and can be passed around through Java
 * serialization or as a Parcelable. Comments are kept sorted by reversed create-time string, and
 * mLikesCount is reset to the likes list size on construction, refresh and unparceling.
 * updateItself stores an inflater and a target layout, then runs UpdateBlessingPictureHelper on a
 * new thread. The helper's reply comes back through a Handler: message code 24 replaces comments
 * and likes and rebuilds one row per comment in the layout, and code 25 clears the layout.
 */
package com.priralin.dailyconfesson.model;

import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralin.dailyconfesson.R;
import com.priralin.dailyconfesson.util.Constants;
import com.priralin.dailyconfesson.webhelpers.UpdateBlessingPictureHelper;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BlessingPicture implements Serializable, Parcelable {
    private String mId;
    private String mShortName;
    private String mUrl;
    private String mThumbnail;
    private String mShowDate;
    private String mShowTime;

    private ArrayList<Comment> mComments;
    private ArrayList<Like> mLikes;
    private int mLikesCount;

    /**
     * Marked transient so that Java serialization skips these view objects. They are null until
     * updateItself sets them, and the handler callbacks rely on them.
     */
    private transient LayoutInflater mInflater;
    private transient LinearLayout mMainLayout;

    public BlessingPicture(String id, String shortName, String url, String showDate, String showTime, ArrayList<Comment> comments, ArrayList<Like> likes) {
        mId = id;
        mShortName = shortName;
        mUrl = url;
        // The thumbnail URL is derived here rather than passed in: Constants.PICS_URL, then
        // "thumb_", then shortName.
        mThumbnail = Constants.PICS_URL + "thumb_" + shortName;
        mShowDate = showDate;
        mShowTime = showTime;

        mComments = comments;
        mLikes = likes;
        // Both lists must be non-null. The sort below reorders the caller's comment list in place.
        mLikesCount = mLikes.size();

        Collections.sort(mComments, new BlessingPicture.CustomComparator());
    }

    public String getId() {
        return mId;
    }

    public String getShortName() {
        return mShortName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getShowDate() {
        return mShowDate;
    }

    public String getShowTime() {
        return mShowTime;
    }

    public ArrayList<Comment> getComments() {
        return mComments;
    }

    public ArrayList<Like> getLikes() {
        return mLikes;
    }

    /**
     * Swaps in the new list and sorts it in place; the likes count is left unchanged.
     */
    public void setNewCommentsList(ArrayList<Comment> comments){
        mComments = comments;
        Collections.sort(mComments, new CustomComparator());
    }

    public int getLikesCount() {
        return mLikesCount;
    }

    /**
     * Orders comments by comparing their create-time strings with the arguments swapped, so the
     * larger string comes first.
     */
    public class CustomComparator implements Comparator<Comment>{
        @Override
        public int compare(Comment lhs, Comment rhs) {
            return rhs.getCreateTime().compareTo(lhs.getCreateTime());
        }
    }

    public void addLike() {
        // Adds a placeholder Like with an empty value so that the list size and the counter grow
        // together.
        mLikes.add(new Like(""));
        mLikesCount++;
    }

    public void unlike() {
        // Removes the first entry. On an empty list, remove(0) throws IndexOutOfBoundsException
        // after the counter has already been decremented.
        mLikesCount--;
        mLikes.remove(0);
    }

    // Reloads the comments and likes of this record, identified by its date and time
    public void updateItself(LayoutInflater inflater, LinearLayout mainLayout){
        mInflater = inflater;
        mMainLayout = mainLayout;

        // The no-argument Handler binds to the Looper of the thread calling updateItself, so
        // replies from the worker thread are handled on that thread.
        BlessingPicture.BlessingResponseHandler handler = new BlessingPicture.BlessingResponseHandler();
        UpdateBlessingPictureHelper helper = new UpdateBlessingPictureHelper(mShowDate, mShowTime, handler);
        Thread thread = new Thread(helper);
        thread.start();
    }
    private class BlessingResponseHandler extends Handler {
        @Override
        public void handleMessage(Message message){
            switch (message.what){
                // Code 24 carries a freshly loaded BlessingPicture in obj, and code 25 calls
                // onError; any other code is ignored.
                case 24:
                    BlessingPicture newBlessingPicture = (BlessingPicture) message.obj;
                    onSuccess(newBlessingPicture);
                    break;
                case 25:
                    onError();
            }
        }
    }
    /**
     * Adopts the fetched record's lists as they are, without sorting them again here.
     */
    private void onSuccess(BlessingPicture newBlessingPicture) {
        mComments = newBlessingPicture.getComments();
        mLikes = newBlessingPicture.getLikes();
        mLikesCount = mLikes.size();

        // Clears the old rows first so that a refresh does not show comments twice.
        mMainLayout.removeAllViews();
        for(Comment c: mComments){
            View v = mInflater.inflate(R.layout.comment_item, null, false);

            TextView comment = v.findViewById(R.id.comment_tv);
            TextView username = v.findViewById(R.id.username_tv);
            TextView date = v.findViewById(R.id.date_tv);
            ImageView avatar = v.findViewById(R.id.user_avatar_im_view);

            comment.setText(c.getContent());
            username.setText(c.getCommentUser().getUsername());
            date.setText(c.getCreateTime());
            // Picasso fetches the avatar asynchronously and fills the ImageView when it arrives.
            Picasso.get().load(c.getCommentUser().getAvatarUrl()).into(avatar);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins are 5 raw pixels above and below, not density-scaled.
            lp.setMargins(0,5,0,5);
            v.setLayoutParams(lp);

            mMainLayout.addView(v);
        }
    }

    private void onError(){
        // Only the displayed rows are cleared; the stored comment and like lists stay as they
        // were.
        mMainLayout.removeAllViews();
    }

    // Parcelable data
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mShortName);
        dest.writeString(mUrl);
        dest.writeString(mThumbnail);
        dest.writeString(mShowDate);
        dest.writeString(mShowTime);
        // mLikesCount is not written; the parcel constructor rebuilds it from the likes list. The
        // write order must match the read order in the parcel constructor.
        dest.writeTypedList(mComments);
        dest.writeTypedList(mLikes);
    }

    public static final Parcelable.Creator<BlessingPicture> CREATOR = new Parcelable.Creator<BlessingPicture>() {
        @Override
        public BlessingPicture createFromParcel(Parcel in) {
            return new BlessingPicture(in);
        }

        @Override
        public BlessingPicture[] newArray(int size) {
            return new BlessingPicture[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them. The stored thumbnail is
     * restored as written, not rebuilt, and the comments are not sorted again.
     */
    private BlessingPicture(Parcel p){
        mId = p.readString();
        mShortName = p.readString();
        mUrl = p.readString();
        mThumbnail = p.readString();
        mShowDate = p.readString();
        mShowTime = p.readString();

        mComments = new ArrayList<Comment>();
        mLikes = new ArrayList<Like>();
        p.readTypedList(mComments, Comment.CREATOR);
        p.readTypedList(mLikes, Like.CREATOR);

        mLikesCount = mLikes.size();
    }


}
