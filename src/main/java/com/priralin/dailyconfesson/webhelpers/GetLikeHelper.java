package com.priralin.dailyconfesson.webhelpers;

import android.os.Handler;

import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.model.CurrentUser;

public class GetLikeHelper extends PictureLikeRequest {

    public GetLikeHelper(BlessingPicture picture, CurrentUser user, Handler handler) {
        super(picture, user, handler);
    }

    /** Answers 30 when the user likes the picture, 31 when not, 29 when the call fails. */
    @Override
    public void run() {
        try {
            ServerRequest.answer(mHandler, call("like/get") ? 30 : 31, null);
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 29, null);
        }
    }
}
