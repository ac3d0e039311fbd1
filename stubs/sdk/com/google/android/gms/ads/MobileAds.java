// Stand-in for Google Mobile Ads, which is not served here (see README): only the members the app
// calls. Loads answer on the main looper; MobileAds.failLoads makes them fail.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Set by a test so that every later load reports onAdFailedToLoad. */
    public static boolean failLoads;

    /** Set by a test so that every later show reports onAdFailedToShowFullScreenContent. */
    public static boolean failShows;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        deliver(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** Runs an SDK callback on the main looper, as the real SDK answers. */
    public static void deliver(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static LoadAdError loadError() {
        return new LoadAdError(3, "No fill");
    }
}
