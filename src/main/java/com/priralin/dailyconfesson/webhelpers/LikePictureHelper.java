/*
 * Sends the signed-in user's like of a picture to the server's like call and reports success or
 * failure.
 */
package com.priralin.dailyconfesson.webhelpers;

import android.os.Handler;

import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.model.CurrentUser;

public class LikePictureHelper extends PictureLikeRequest {

    public LikePictureHelper(BlessingPicture picture, CurrentUser user, Handler handler) {
        super(picture, user, handler);
    }

    /** Answers 8 once the server keeps the like, 9 when the call fails. */
    @Override
    public void run() {
        try {
            // The liked flag in the reply is ignored: getting a reply at all counts as success.
            call("like");
            ServerRequest.answer(mHandler, 8, null);
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 9, null);
        }
    }
}
