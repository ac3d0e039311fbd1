package com.priralin.dailyconfesson.webhelpers;

import android.app.WallpaperManager;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.priralin.dailyconfesson.DailyVersesApplication;

public class SetImageAsWallpaperHelper implements Runnable {
    private final String mShortName;
    private final String mUrl;
    private final Handler mHandler;

    public SetImageAsWallpaperHelper(String shortName, String url, Handler handler) {
        mShortName = shortName;
        mUrl = url;
        mHandler = handler;
    }

    /** Answers 15 once the picture is the wallpaper, 14 when that fails. */
    @Override
    public void run() {
        try {
            byte[] image = ServerRequest.download(mUrl);
            WallpaperManager.getInstance(DailyVersesApplication.getContext())
                    .setBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            ServerRequest.answer(mHandler, 15, mShortName);
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 14, null);
        }
    }
}
