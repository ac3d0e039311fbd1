// Stand-in for Google Mobile Ads, which is not served here (see README): only the members the app
// calls. Loads answer on the main looper; MobileAds.failLoads makes them fail.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String mAdUnitId;
    private final NativeAd.OnNativeAdLoadedListener mNativeListener;
    private final AdListener mAdListener;

    private AdLoader(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mNativeListener = builder.mNativeListener;
        mAdListener = builder.mAdListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.deliver(() -> {
            if (MobileAds.failLoads) {
                if (mAdListener != null) mAdListener.onAdFailedToLoad(MobileAds.loadError());
            } else if (mNativeListener != null) {
                mNativeListener.onNativeAdLoaded(new NativeAd("Ad · " + mAdUnitId));
            }
        });
    }

    public static class Builder {
        private final String mAdUnitId;
        private NativeAd.OnNativeAdLoadedListener mNativeListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mNativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
