package com.priralin.dailyconfesson.webhelpers;

import android.os.Handler;

import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.model.CurrentUser;

public class UnlikePictureHelper implements Runnable {
    private final BlessingPicture mPicture;
    private final CurrentUser mUser;
    private final Handler mHandler;

    public UnlikePictureHelper(BlessingPicture picture, CurrentUser user, Handler handler) {
        mPicture = picture;
        mUser = user;
        mHandler = handler;
    }

    /** Answers 28 once the server dropped the like, 9 when the call fails. */
    @Override
    public void run() {
        try {
            ServerRequest.call("unlike", "picture_id", mPicture.getId(), "user_id", String.valueOf(mUser.getId()));
            ServerRequest.answer(mHandler, 28, null);
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 9, null);
        }
    }
}
