package com.priralin.dailyconfesson.webhelpers;

import android.os.Handler;

import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.model.CurrentUser;

public class LikePictureHelper implements Runnable {
    private final BlessingPicture mPicture;
    private final CurrentUser mUser;
    private final Handler mHandler;

    public LikePictureHelper(BlessingPicture picture, CurrentUser user, Handler handler) {
        mPicture = picture;
        mUser = user;
        mHandler = handler;
    }

    /** Answers 8 once the server keeps the like, 9 when the call fails. */
    @Override
    public void run() {
        try {
            ServerRequest.call("like", "picture_id", mPicture.getId(), "user_id", String.valueOf(mUser.getId()));
            ServerRequest.answer(mHandler, 8, null);
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 9, null);
        }
    }
}
