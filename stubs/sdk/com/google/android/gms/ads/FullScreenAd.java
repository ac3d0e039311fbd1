// Stand-in for Google Mobile Ads, which is not served here (see README): only the members the app
// calls. Loads answer on the main looper; MobileAds.failLoads makes them fail.
package com.google.android.gms.ads;

import android.app.Activity;

/**
 * What the interstitial and app-open stand-ins share: show() reports shown, then dismissed, or a
 * failure to show while MobileAds.failShows is set.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback mCallback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback callback = mCallback;
        if (callback == null) return;
        MobileAds.deliver(() -> {
            if (MobileAds.failShows) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad failed to show"));
                return;
            }
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
