package com.priralin.dailyconfesson.webhelpers;

import android.os.Handler;

public class GetLikedPicturesHelper implements Runnable {
    private final Handler mHandler;
    private final String mUserId;

    /** An empty user id asks for the popular pictures: all liked ones, most liked first. */
    public GetLikedPicturesHelper(Handler handler, String userId) {
        mHandler = handler;
        mUserId = userId;
    }

    /** Answers 17 with the list, 16 when the call fails. */
    @Override
    public void run() {
        try {
            ServerRequest.answer(mHandler, 17,
                    ServerRequest.toPictures(ServerRequest.call("liked", "user_id", mUserId).getJSONArray("pictures")));
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 16, null);
        }
    }
}
