/*
 * Fetches the signed-in user's avatar bytes from the server by username and writes them to a
 * per-user file in the app's private files, reporting back through the handler.
 */
package com.priralin.dailyconfesson.webhelpers;

import android.net.Uri;
import android.os.Handler;

import com.priralin.dailyconfesson.DailyVersesApplication;
import com.priralin.dailyconfesson.DatabaseHelper;
import com.priralin.dailyconfesson.model.CurrentUser;
import com.priralin.dailyconfesson.util.Constants;

import java.io.File;
import java.io.FileOutputStream;

public class GetAvatarHelper implements Runnable {
    private final Handler mHandler;

    public GetAvatarHelper(Handler handler) {
        mHandler = handler;
    }

    /**
     * Downloads the signed-in user's avatar into the app's files; answers 34 with its path, 33
     * when the user has none or the call fails.
     */
    @Override
    public void run() {
        try {
            // With nobody signed in this is null, the username lookup throws, and the answer is
            // 33.
            CurrentUser user = DatabaseHelper.getInstance().getCurrentUser();
            // Uri.encode escapes the username for the query, e.g. a space becomes %20.
            byte[] avatar = ServerRequest.download(Constants.SERVER_URL + "api/avatar?username=" + Uri.encode(user.getUsername()));
            // One file per user id, e.g. avatar_7; a later download overwrites it.
            File file = new File(DailyVersesApplication.getContext().getFilesDir(), "avatar_" + user.getId());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(avatar);
            }
            ServerRequest.answer(mHandler, 34, file.getAbsolutePath());
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 33, null);
        }
    }
}
