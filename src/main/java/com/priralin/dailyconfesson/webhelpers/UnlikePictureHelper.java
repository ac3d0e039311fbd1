/*
 * Asks the server to drop the current user's like of a picture through the inherited call with the
 * unlike action, and reports the result to the handler.
 */
package com.priralin.dailyconfesson.webhelpers;

import android.os.Handler;

import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.model.CurrentUser;

public class UnlikePictureHelper extends PictureLikeRequest {

    public UnlikePictureHelper(BlessingPicture picture, CurrentUser user, Handler handler) {
        super(picture, user, handler);
    }

    /** Answers 28 once the server dropped the like, 9 when the call fails. */
    @Override
    public void run() {
        try {
            call("unlike");
            ServerRequest.answer(mHandler, 28, null);
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 9, null);
        }
    }
}
