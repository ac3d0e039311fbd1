/*
 * Base for runnables that fetch a picture's bytes from a url and use them raw or as a decoded
 * Bitmap; subclasses read mShortName and mHandler directly.
 */
package com.priralin.dailyconfesson.webhelpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;

/** What the save, wallpaper and share helpers share: the picture's file, fetched from its url. */
abstract class PictureFileRequest implements Runnable {
    final String mShortName;
    private final String mUrl;
    final Handler mHandler;

    PictureFileRequest(String shortName, String url, Handler handler) {
        mShortName = shortName;
        mUrl = url;
        mHandler = handler;
    }

    byte[] download() throws IOException {
        return ServerRequest.download(mUrl);
    }

    Bitmap downloadBitmap() throws IOException {
        byte[] image = download();
        // decodeByteArray returns null for bytes that are not a decodable image.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }
}
