/*
 * Sets up process-wide state when the app starts: it keeps the application context in a static
 * field, starts the Mobile Ads SDK, and starts an ANR watchdog that logs main-thread stack traces.
 * Once the ads SDK has finished starting, an interstitial ad is loaded into a static field that
 * other code can read and show.
 */
package com.priralin.dailyconfesson;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.priralin.dailyconfesson.util.AdMobUtils;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DailyVersesApplication extends Application {
    /**
     * Holds the application context, not an Activity, so keeping it in a static field does not
     * hold on to any screen.
     */
    private static Context mContext;
    /**
     * Null until an ad has loaded, and set back to null when a load fails, so readers must check
     * for null before showing it.
     */
    public static InterstitialAd mInterstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(getApplicationContext());

        mContext = getApplicationContext();
        // Initialize Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Loads interstitial ads once the initialization is complete
                loadInterstitialAds(mContext);
            }
        });

        ANRWatchDog anrWatchDog = new ANRWatchDog();
        anrWatchDog.start();
        // Only main-thread stalls are reported; the listener writes the full trace to the log
        // under the "ANRWatchDog" tag.
        anrWatchDog.setReportMainThreadOnly();
        anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                StringWriter stringWriter = new StringWriter();
                error.printStackTrace(new PrintWriter(stringWriter));
                Log.e("ANRWatchDog", stringWriter.toString());
            }
        });
    }

    public static void loadInterstitialAds(final Context context) {
        AdMobUtils.addTestDevices();

        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous: the field is updated later in the callback, not when this
        // method returns.
        InterstitialAd.load(context, context.getString(R.string.admob_interstitial_ads_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installs MultiDex before onCreate runs, so code in secondary dex files is available from
        // the start.
        MultiDex.install(this);
    }

    public static Context getContext() {
        return mContext;
    }
}
