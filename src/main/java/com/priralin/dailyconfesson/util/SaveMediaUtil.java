/*
 * Writes a bitmap as a lossless PNG into the shared Pictures folder and hands back a uri for it,
 * choosing the storage path by Android version. A failure to open or write the output surfaces as
 * a null result instead of an exception.
 */
package com.priralin.dailyconfesson.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveMediaUtil {
    private static final String FOLDER = "DailyConfession";

    /**
     * Saves the picture as a PNG in the shared Pictures/DailyConfession folder: through MediaStore
     * from Android 11, as a file before. Returns its uri, or null when it could not be written.
     */
    public static Uri saveImage(Context context, Bitmap bitmap, String fileName) {
        try {
            // VERSION_CODES.Q is API 29, so the MediaStore branch runs from API 30 up.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // Gives the relative path "Pictures/DailyConfession" inside shared storage.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + FOLDER);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) return null;
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    // PNG is lossless, so the quality of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return uri;
            }
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
            // mkdirs also returns false for a folder that already exists; the write below proceeds
            // either way.
            folder.mkdirs();
            File file = new File(folder, fileName);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
