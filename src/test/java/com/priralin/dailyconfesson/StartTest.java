/*
 * Walks the app from the launcher through SplashScreen to MainActivity, with the ad library made
 * to fail loads or shows, and with the network cut off. AppHost.launch starts the launcher
 * activity, startNext follows the activity started next, and awaitStarted waits for the next
 * started intent. DailyVersesApplication.mInterstitialAd and MainActivity.clickCountForAds are
 * static state that decide whether a click on today's button shows an interstitial first. The
 * MobileAds failure switches are static too, so the @After method turns both off.
 */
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
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start, from the launcher through the splash's app-open ad to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void loadAdsAgain() {
        MobileAds.failLoads = false;
        MobileAds.failShows = false;
    }

    @Test
    public void launcherShowsAppOpenAdThenMainScreenWithThreeTabs() {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashScreen);

        Activity main = AppHost.startNext();

        assertTrue(main instanceof MainActivity);
        // The splash finishes once it has handed over to the main screen.
        assertTrue(splash.isFinishing());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The application loads an interstitial during start-up, ready for the main screen's ad
        // turns.
        assertNotNull("the application preloads an interstitial", DailyVersesApplication.mInterstitialAd);
    }

    @Test
    public void failedAdLoadsStillReachTheMainScreenWithNoInterstitial() {
        // Every ad load fails, yet the splash must still move on to the main screen.
        MobileAds.failLoads = true;
        AppHost.launch();

        Activity main = AppHost.startNext();
        assertTrue(main instanceof MainActivity);
        assertNull(DailyVersesApplication.mInterstitialAd);

        // A count of 2 makes the next click on today's button the ad's turn.
        MainActivity.clickCountForAds = 2;
        main.findViewById(R.id.todayBtn).performClick();
        assertEquals("an ad's turn with no ad goes straight to the picture",
                VerseViewActivity.class.getName(), AppHost.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aSplashSentBehindWhileItsAdLoadsStillOpensTheMainScreen() {
        // Built by hand rather than through launch so the lifecycle can be driven step by step.
        AppHost.installProviders();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).create().start().resume();

        // Backgrounding the splash (pause, save state, stop) while its ad is still loading must
        // not strand the start: the main screen is opened anyway.
        splash.pause().saveInstanceState(new Bundle()).stop();

        assertEquals(MainActivity.class.getName(), AppHost.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void anInterstitialThatFailsToShowStillOpensThePictureAndRestartsTheCount() {
        AppHost.launch();
        Activity main = AppHost.startNext();
        // Waits for the preloaded interstitial so the click below really tries to show it.
        AppHost.await(() -> DailyVersesApplication.mInterstitialAd != null);
        // Loading works but showing fails, to reach the show-failure path.
        MobileAds.failShows = true;
        MainActivity.clickCountForAds = 2;

        main.findViewById(R.id.todayBtn).performClick();

        assertEquals(VerseViewActivity.class.getName(), AppHost.awaitStarted().getComponent().getClassName());
        // The failed show acts like a dismissal: the picture opens and the count goes back to 0.
        assertEquals(0, MainActivity.clickCountForAds);
    }

    @Test
    public void offlineSplashOffersSettingsAndExitClosesIt() {
        Context app = RuntimeEnvironment.getApplication();
        // No active network, so the splash shows its offline dialog instead of continuing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = AppHost.launch();
        // The dialog appears asynchronously; polling until it has the Exit view skips any earlier
        // dialog.
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtExit) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.txtSetting));

        dialog.findViewById(R.id.txtExit).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        // Exit closes the dialog and the splash without starting any other activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backFromTheOfflineSettingsTheSplashChecksAgainAndOpensTheMainScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored later to bring the device back online.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.installProviders();
        // Runs the splash through to resumed while offline.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtSetting) != null);

        // Settings opens the device's general settings page.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSetting).performClick();
        assertEquals(Settings.ACTION_SETTINGS, AppHost.awaitStarted().getAction());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, returning through stop, restart and resume makes the splash check the
        // network again and open the main screen.
        splash.pause().stop().restart().resume();

        assertEquals(MainActivity.class.getName(), AppHost.awaitStarted().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}
