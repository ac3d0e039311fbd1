/*
 * Saves a picture into the app's external cache and offers it to other apps through a share
 * chooser, reporting the result to the handler.
 */
package com.priralin.dailyconfesson.webhelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

public class ShareImageHelper extends PictureFileRequest {
    private final Activity mActivity;

    public ShareImageHelper(Activity activity, String shortName, String url, Handler handler) {
        super(shortName, url, handler);
        mActivity = activity;
    }

    /**
     * Downloads the picture into the app's external cache and hands it to a share chooser;
     * answers 26 once the chooser is started, 5 when the download fails.
     */
    @Override
    public void run() {
        try {
            File file = new File(mActivity.getExternalCacheDir(), mShortName);
            // try-with-resources closes the stream before the file is handed out, so receivers
            // read the whole picture.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(download());
            }
            // The file travels as a FileProvider content URI under this authority, which has to
            // match the provider declared for the app; the read-grant flag lets the chosen app
            // open that URI.
            Intent share = new Intent(Intent.ACTION_SEND)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mActivity,
                            "com.priralin.dailyconfesson.fileprovider", file))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // runOnUiThread runs startActivity at once when already on the main thread, and
            // otherwise queues it there.
            mActivity.runOnUiThread(() -> mActivity.startActivity(Intent.createChooser(share, null)));
            ServerRequest.answer(mHandler, 26, null);
        } catch (Exception e) {
            ServerRequest.answer(mHandler, 5, null);
        }
    }
}
