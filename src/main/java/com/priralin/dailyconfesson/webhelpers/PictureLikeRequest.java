package com.priralin.dailyconfesson.webhelpers;

import android.os.Handler;

import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.model.CurrentUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/** What the like helpers share: a call about one user's like of one picture. */
abstract class PictureLikeRequest implements Runnable {
    private final BlessingPicture mPicture;
    private final CurrentUser mUser;
    final Handler mHandler;

    PictureLikeRequest(BlessingPicture picture, CurrentUser user, Handler handler) {
        mPicture = picture;
        mUser = user;
        mHandler = handler;
    }

    /** The server's PATH call for this picture and user; answers whether the user likes it then. */
    boolean call(String path) throws IOException, JSONException {
        JSONObject json = ServerRequest.call(path, "picture_id", mPicture.getId(), "user_id", String.valueOf(mUser.getId()));
        return json.getBoolean("liked");
    }
}
