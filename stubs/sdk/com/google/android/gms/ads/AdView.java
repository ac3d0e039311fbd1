// Stand-in for Google Mobile Ads, which is not served here (see README): only the members the app
// calls. Loads answer on the main looper; MobileAds.failLoads makes them fail.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A banner that shows the word "Ad" once loaded. */
public class AdView extends TextView {
    private AdListener mListener;
    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(String adUnitId) {
        setContentDescription(adUnitId);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.deliver(() -> {
            if (mListener == null) return;
            if (MobileAds.failLoads) {
                mListener.onAdFailedToLoad(MobileAds.loadError());
            } else {
                setText("Ad " + mAdSize.getWidth() + "x" + mAdSize.getHeight());
                mListener.onAdLoaded();
            }
        });
    }
}
