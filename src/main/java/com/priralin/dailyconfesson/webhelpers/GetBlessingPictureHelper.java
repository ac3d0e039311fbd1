package com.priralin.dailyconfesson.webhelpers;

import android.os.Handler;

public class GetBlessingPictureHelper implements Runnable {
    private final String mDate;
    private final String mTime;
    private final Handler mHandler;

    public GetBlessingPictureHelper(String date, String time, Handler handler) {
        mDate = date;
        mTime = time;
        mHandler = handler;
    }

    /** Answers 4 with the picture, or with null when that date has none; 5 when the call fails. */
    @Override
    public void run() {
        try {
            ServerRequest.answer(mHandler, 4, ServerRequest.getPicture(mDate, mTime));
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 5, null);
        }
    }
}
