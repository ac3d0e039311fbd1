package com.priralin.dailyconfesson.webhelpers;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.priralin.dailyconfesson.DailyVersesApplication;
import com.priralin.dailyconfesson.util.SaveMediaUtil;

public class DownloadImageHelper implements Runnable {
    private final String mShortName;
    private final String mUrl;
    private final Handler mHandler;

    public DownloadImageHelper(String shortName, String url, Handler handler) {
        mShortName = shortName;
        mUrl = url;
        mHandler = handler;
    }

    /** Saves the picture on the device; answers 12 with its file name, 13 when that fails. */
    @Override
    public void run() {
        try {
            byte[] image = ServerRequest.download(mUrl);
            Uri saved = SaveMediaUtil.saveImage(DailyVersesApplication.getContext(),
                    BitmapFactory.decodeByteArray(image, 0, image.length), mShortName);
            ServerRequest.answer(mHandler, saved != null ? 12 : 13, mShortName);
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 13, null);
        }
    }
}
