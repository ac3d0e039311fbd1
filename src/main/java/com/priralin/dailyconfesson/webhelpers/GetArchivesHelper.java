/*
 * Fetches the full picture list from the server's pictures call on whichever thread runs it and
 * posts the outcome to the handler it was given, such as ArchiveActivity's.
 */
package com.priralin.dailyconfesson.webhelpers;

import android.os.Handler;

public class GetArchivesHelper implements Runnable {
    private final Handler mHandler;

    public GetArchivesHelper(Handler handler) {
        mHandler = handler;
    }

    /** Answers 10 with every picture the server has, 11 when the call fails. */
    @Override
    public void run() {
        try {
            ServerRequest.answer(mHandler, 10,
                    ServerRequest.toPictures(ServerRequest.call("pictures").getJSONArray("pictures")));
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 11, null);
        }
    }
}
