/*
 * Loads an adaptive anchored banner, as wide as the screen, into a FrameLayout and retries after
 * failures. The public three-argument loadBannerAd resets a failure counter kept in the default
 * SharedPreferences and then builds the AdView. Each failed load raises that counter and, while it
 * is at most TOTAL_AD_FAILS, schedules a fresh load 30 seconds later unless the activity is
 * finishing or destroyed. A successful load replaces any existing child of the frame with the new
 * banner, and the AdView's tag records true or false for the latest outcome.
 */
package com.priralin.dailyconfesson.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdMobUtils {
    /**
     * Because the check is counter <= 5, failures 1 to 5 each schedule another attempt and the
     * sixth failure stops retrying.
     */
    private static final int TOTAL_AD_FAILS = 5;
    /**
     * Value is in milliseconds, as postDelayed expects.
     */
    private static final int AD_RELOAD_DELAY = (30 * 1000); // 30 SECOND...

    public static AdView loadBannerAd(final Activity activity, final String appAdmobBannerId, final FrameLayout frameLayoutAdView) {
        // Resetting the counter here gives every fresh call the full set of retries. Without the
        // reset, the stored count would carry over, even across app restarts.
        setCounterValue(activity, 0);
        return loadBannerAd(activity, appAdmobBannerId, frameLayoutAdView, 0);
    }

    /**
     * The counter argument is not read in the body; failures are tracked only through the stored
     * preference.
     */
    public static AdView loadBannerAd(final Activity activity, final String appAdmobBannerId, final FrameLayout frameLayoutAdView, int counter) {
        addTestDevices();
        final AdView adView = new AdView(activity);
        adView.setAdUnitId(appAdmobBannerId);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(getAdSize(activity));

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError);
                // The tag lets callers check whether this banner loaded (true) or failed (false).
                adView.setTag(false);
                int counter = getCounterValue(activity) + 1;
                setCounterValue(activity, counter);
                if (counter <= TOTAL_AD_FAILS) {
                    // The no-argument Handler posts to the current thread's Looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.isFinishing() || activity.isDestroyed()) return;
                            // Each retry builds a new AdView, and the failed one is dropped.
                            loadBannerAd(activity, appAdmobBannerId, frameLayoutAdView, getCounterValue(activity));
                        }
                    }, AD_RELOAD_DELAY);
                }
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                adView.setTag(true);
                if (frameLayoutAdView != null) {
                    // Removes the previous banner so the frame holds a single ad.
                    if (frameLayoutAdView.getChildCount() > 0)
                        frameLayoutAdView.removeAllViews();
                }
                frameLayoutAdView.addView(adView);
            }
        });
        return adView;
    }

    private static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, for example 1080 px at density 3.0 gives an ad width of 360.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Called before every load; it currently registers nothing.
     */
    public static void addTestDevices() {
    }

    public static void setCounterValue(Activity activity, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        // Stored under the key "counter" in the default preferences. apply writes to disk in the
        // background, but getCounterValue sees the new value at once.
        prefEditor.putInt("counter", value);
        prefEditor.apply();
    }

    public static int getCounterValue(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Returns 0 if the counter has never been stored.
        return sharedPreferences.getInt("counter", 0);
    }
}
