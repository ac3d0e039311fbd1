package com.priralin.dailyconfesson.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileHelper {
    private final Context mContext;

    public FileHelper(Context context) {
        mContext = context;
    }

    /** The file behind a picked picture: MediaStore's path for a content uri, else the uri's path. */
    public String getRealPathFromUri(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = mContext.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getPath();
    }
}
