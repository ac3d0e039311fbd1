package com.priralin.dailyconfesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the start, from the launcher through the splash's app-open ad to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void loadAdsAgain() {
        MobileAds.failLoads = false;
    }

    @Test
    public void launcherShowsAppOpenAdThenMainScreenWithThreeTabs() {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashScreen);

        Activity main = AppHost.startNext();

        assertTrue(main instanceof MainActivity);
        assertTrue(splash.isFinishing());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertNotNull("the application preloads an interstitial", DailyVersesApplication.mInterstitialAd);
    }

    @Test
    public void failedAdLoadsStillReachTheMainScreenWithNoInterstitial() {
        MobileAds.failLoads = true;
        AppHost.launch();

        Activity main = AppHost.startNext();
        assertTrue(main instanceof MainActivity);
        assertNull(DailyVersesApplication.mInterstitialAd);

        MainActivity.clickCountForAds = 2;
        main.findViewById(R.id.todayBtn).performClick();
        assertEquals("an ad's turn with no ad goes straight to the picture",
                VerseViewActivity.class.getName(), AppHost.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void offlineSplashOffersSettingsAndExitClosesIt() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = AppHost.launch();
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtExit) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.txtSetting));

        dialog.findViewById(R.id.txtExit).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
