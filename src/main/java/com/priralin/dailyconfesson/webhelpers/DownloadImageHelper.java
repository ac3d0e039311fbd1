/*
 * Downloads a picture and saves it to shared storage under its short name, on whichever thread
 * runs it.
 */
package com.priralin.dailyconfesson.webhelpers;

import android.net.Uri;
import android.os.Handler;

import com.priralin.dailyconfesson.DailyVersesApplication;
import com.priralin.dailyconfesson.util.SaveMediaUtil;

public class DownloadImageHelper extends PictureFileRequest {
    public DownloadImageHelper(String shortName, String url, Handler handler) {
        super(shortName, url, handler);
    }

    /** Saves the picture on the device; answers 12 with its file name, 13 when that fails. */
    @Override
    public void run() {
        try {
            // If the bytes do not decode, downloadBitmap gives null and compressing it throws,
            // which the catch turns into 13.
            Uri saved = SaveMediaUtil.saveImage(DailyVersesApplication.getContext(), downloadBitmap(), mShortName);
            ServerRequest.answer(mHandler, saved != null ? 12 : 13, mShortName);
        } catch (Exception e) {
            // Only this path sends 13 without the name.
            ServerRequest.answer(mHandler, 13, null);
        }
    }
}
