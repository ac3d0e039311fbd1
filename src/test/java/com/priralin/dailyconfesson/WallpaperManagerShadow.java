package com.priralin.dailyconfesson;

import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper for the tests. Robolectric 4.18.1's own WallpaperManager shadow names an
 * Android 16 class, so it can't load on SDK 35; this one keeps the bitmap the app sets.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    static Bitmap sWallpaper;

    @Implementation
    protected void __constructor__(IWallpaperManager service, Context context, Handler handler) {
    }

    @Implementation
    public void setBitmap(Bitmap bitmap) {
        sWallpaper = bitmap;
    }
}
