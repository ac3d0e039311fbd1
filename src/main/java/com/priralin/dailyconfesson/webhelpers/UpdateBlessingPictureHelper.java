/*
 * Fetches a picture by its date and time so that its comments and likes can be refreshed, and
 * hands the picture to the handler.
 */
package com.priralin.dailyconfesson.webhelpers;

import android.os.Handler;

import com.priralin.dailyconfesson.model.BlessingPicture;

public class UpdateBlessingPictureHelper implements Runnable {
    private final String mDate;
    private final String mTime;
    private final Handler mHandler;

    public UpdateBlessingPictureHelper(String date, String time, Handler handler) {
        mDate = date;
        mTime = time;
        mHandler = handler;
    }

    /** Answers 24 with the picture as the server has it now (comments, likes); 25 otherwise. */
    @Override
    public void run() {
        try {
            BlessingPicture picture = ServerRequest.getPicture(mDate, mTime);
            // A picture the server lacks and a failed call both answer 25, so the receiver cannot
            // tell them apart.
            ServerRequest.answer(mHandler, picture != null ? 24 : 25, picture);
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 25, null);
        }
    }
}
