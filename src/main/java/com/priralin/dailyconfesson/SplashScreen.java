/*
 * Shows a launch screen while an app-open ad loads, then moves on to MainActivity. On releases
 * above R, a pre-draw listener keeps the content from drawing until the ad loads or fails, and a
 * loading dialog covers the wait. Each ad outcome (load failure, show failure or dismissal) ends
 * in openActivity. openActivity goes to the main screen when online and otherwise shows a
 * full-screen offline dialog. Choosing settings in that dialog sets a flag that onRestart uses to
 * check again.
 */
package com.priralin.dailyconfesson;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.priralin.dailyconfesson.dialogs.AdShowDialog;
import com.priralin.dailyconfesson.util.AdMobUtils;
import com.priralin.dailyconfesson.util.Device;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class SplashScreen extends AppCompatActivity{
    private AdShowDialog adShowDialog;
    /** Set when the offline dialog opens the settings, so that coming back checks again. */
    private boolean settingsOpened;
    /**
     * Returning false cancels each drawing pass, so the content stays undrawn. The listener is
     * kept in a field so removePreDrawer removes this same instance.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it. R (API 30) and
        // below get the theme that shows imgSplash; newer releases hide it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
            setTheme(R.style.Theme_App_Starting_below_12);
        else
            setTheme(R.style.Theme_App_Starting);
        setContentView(R.layout.activity_splash);

        // The consent and do-not-sell flags are given to AppLovin before any ad request is made
        // below.
        AppLovinPrivacySettings.setHasUserConsent(true, this);
        AppLovinPrivacySettings.setDoNotSell(true, this);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
            findViewById(R.id.imgSplash).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.imgSplash).setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
            findViewById(android.R.id.content).getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        setupOpenAppAds();

    }
    private void openDialog() {
        Dialog dialog = new Dialog(this);

        // Stretches the dialog to fill the screen; the no-title feature is requested before
        // setContentView, as the window requires.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_internet);

        TextView txtSetting = dialog.findViewById(R.id.txtSetting);
        TextView txtExit = dialog.findViewById(R.id.txtExit);

        txtExit.setOnClickListener(view -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            finish();
        });

        txtSetting.setOnClickListener(view -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            // Set before leaving, so onRestart knows to run the online check again on return.
            settingsOpened = true;
            startActivity(intent);
        });

        // Avoids showing a dialog on an activity that is going away.
        if (!isFinishing()) {
            dialog.show();
        }

    }

    private void openActivity() {

        // Offline leaves this activity open behind the dialog. The Exit button finishes it, and
        // coming back from the settings it opened checks again.
        if (!Device.isOnline()) {
            openDialog();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Cleared before rechecking, so each return from the settings triggers one check; if still
        // offline, openDialog shows a new dialog.
        if (settingsOpened) {
            settingsOpened = false;
            openActivity();
        }
    }
    private void removePreDrawer() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
            findViewById(android.R.id.content).getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }
    private void setupOpenAppAds() {

        showAdsLoadingDialog();
        String openAdId = getResources().getString(R.string.admob_open_ads_id);

        AdMobUtils.addTestDevices();

        AppOpenAd.load(this, openAdId, getAdRequest(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Load failed: drawing is unblocked, the loading dialog is closed, and the flow
                // goes straight on to openActivity.
                removePreDrawer();
                closeAdShowDialog();
                openActivity();
            }

            @Override
            public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                super.onAdLoaded(appOpenAd);
                removePreDrawer();
                // The callbacks are set before show is called, so every event of this ad reaches
                // them.
                setOpenAppListener(appOpenAd);
            }
        });

    }
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
    private void setOpenAppListener(AppOpenAd appOpenAd) {

        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // The loading dialog was already closed in onAdShowedFullScreenContent, so only
                // the next screen is opened here.
                openActivity();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                openActivity();
                closeAdShowDialog();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                closeAdShowDialog();
            }
        });

        appOpenAd.show(SplashScreen.this);
    }
    private void showAdsLoadingDialog() {
        // Any earlier dialog reference is dropped, not dismissed, before a new one is created.
        if (null != adShowDialog)
            adShowDialog = null;
        adShowDialog = new AdShowDialog();
        adShowDialog.show(getSupportFragmentManager(), "frag_ads_show");
    }
    private void closeAdShowDialog() {
        // dismissAllowingStateLoss doesn't throw when the activity state is already saved, which
        // can happen when an ad callback arrives while this activity is in the background.
        if (null != adShowDialog)
            adShowDialog.dismissAllowingStateLoss();
    }

}
