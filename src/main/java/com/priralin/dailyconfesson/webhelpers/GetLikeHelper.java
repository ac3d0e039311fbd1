package com.priralin.dailyconfesson.webhelpers;

import android.os.Handler;

import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.model.CurrentUser;

public class GetLikeHelper implements Runnable {
    private final BlessingPicture mPicture;
    private final CurrentUser mUser;
    private final Handler mHandler;

    public GetLikeHelper(BlessingPicture picture, CurrentUser user, Handler handler) {
        mPicture = picture;
        mUser = user;
        mHandler = handler;
    }

    /** Answers 30 when the user likes the picture, 31 when not, 29 when the call fails. */
    @Override
    public void run() {
        try {
            boolean liked = ServerRequest.call("like/get", "picture_id", mPicture.getId(),
                    "user_id", String.valueOf(mUser.getId())).getBoolean("liked");
            ServerRequest.answer(mHandler, liked ? 30 : 31, null);
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 29, null);
        }
    }
}
