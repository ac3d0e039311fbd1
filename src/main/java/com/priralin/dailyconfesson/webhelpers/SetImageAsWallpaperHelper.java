/*
 * Downloads a picture's bitmap and sets it as the device wallpaper through WallpaperManager,
 * passing the picture's short name to the handler on success.
 */
package com.priralin.dailyconfesson.webhelpers;

import android.app.WallpaperManager;
import android.os.Handler;

import com.priralin.dailyconfesson.DailyVersesApplication;

public class SetImageAsWallpaperHelper extends PictureFileRequest {
    public SetImageAsWallpaperHelper(String shortName, String url, Handler handler) {
        super(shortName, url, handler);
    }

    /** Answers 15 once the picture is the wallpaper, 14 when that fails. */
    @Override
    public void run() {
        try {
            // If downloadBitmap throws, setBitmap is never reached, so a failed download leaves
            // the wallpaper unchanged.
            WallpaperManager.getInstance(DailyVersesApplication.getContext()).setBitmap(downloadBitmap());
            ServerRequest.answer(mHandler, 15, mShortName);
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 14, null);
        }
    }
}
