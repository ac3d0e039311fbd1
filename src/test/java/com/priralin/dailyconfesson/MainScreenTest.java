/*
 * Drives the main activity in Robolectric and checks its tabs, banner, side menu, bottom buttons
 * and the back-press flow with its rate-me dialog. Each test gets a fresh server from the rule,
 * and openMain starts the activity through AppHost and keeps it in mMain for the helpers. The
 * rate-me tests read and write the activity's PREF_RATE_APP preferences directly: rate_app_date
 * holds the day the dialog was put off and diff_to_show_dialog the wait in days. Static fields and
 * the JVM's default locale and zone outlive a test, so each is reset in setUp, the @After method
 * or a finally block.
 */
package com.priralin.dailyconfesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.priralin.dailyconfesson.util.AdMobUtils;
import com.priralin.dailyconfesson.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** The main screen, and the back press with its rate-me dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Starts the server before each test and stops it after, so no test sees another's data.
     */
    @Rule
    public StubServerRule server = new StubServerRule();
    private MainActivity mMain;

    @Before
    public void setUp() {
        AppHost.installProviders();
        // backPress is static and outlives the activity; zeroing it keeps back presses from an
        // earlier test out of this one's count.
        MainActivity.backPress = 0;
    }

    @After
    public void loadAdsAgain() {
        // failLoads is a static switch on MobileAds; turning it off keeps a failing-load test from
        // changing the next one.
        MobileAds.failLoads = false;
    }

    private MainActivity openMain() {
        // Kept in mMain so ratePrefs can reach the activity's preferences.
        mMain = (MainActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        return mMain;
    }

    @Test
    public void tabsBannerMenuAndBottomButtonsThatFollowTheTab() {
        openMain();
        // Opening the screen asks for a runtime permission; the test pins only its request code,
        // 101.
        assertEquals(101, shadowOf(mMain).getLastRequestedPermission().requestCode);
        assertEquals("[Today's blessing, Popular, Favourite]", AppHost.visibleTexts(mMain.findViewById(R.id.tabs)).toString());
        ViewGroup adContainer = mMain.findViewById(R.id.ad_container);
        // The banner is added asynchronously, so the test polls until the container holds its one
        // child, a TextView whose text starts with Ad.
        AppHost.await(() -> adContainer.getChildCount() == 1);
        assertTrue(((TextView) adContainer.getChildAt(0)).getText().toString().startsWith("Ad"));

        View rightBlock = mMain.findViewById(R.id.right_block);
        // The menu button toggles the right block: a first click shows it and a second hides it
        // again.
        mMain.findViewById(R.id.menu_btn).performClick();
        assertEquals(View.VISIBLE, rightBlock.getVisibility());
        mMain.findViewById(R.id.menu_btn).performClick();
        assertEquals(View.GONE, rightBlock.getVisibility());

        View buttons = mMain.findViewById(R.id.buttons_block);
        ViewPager tabs = mMain.findViewById(R.id.viewpager);
        // The bottom buttons belong to the first tab only: paging to tab 1 hides them and back to
        // tab 0 shows them, once the pager settles, hence the polling.
        tabs.setCurrentItem(1);
        AppHost.await(() -> buttons.getVisibility() == View.GONE);
        tabs.setCurrentItem(0);
        AppHost.await(() -> buttons.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailingBannerIsRetriedFiveTimes() {
        // With every load failing no banner ever arrives, and the retries wait on the main
        // looper's clock.
        MobileAds.failLoads = true;
        openMain();

        // Advancing the looper's clock by ten minutes runs every retry scheduled within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        // The counter ends at 6 and the container stays empty, so the retrying stops rather than
        // going on.
        assertEquals(6, AdMobUtils.getCounterValue(mMain));
        assertEquals(0, ((ViewGroup) mMain.findViewById(R.id.ad_container)).getChildCount());
    }

    /**
     * The same preferences file the activity uses for its rate-me state.
     */
    private SharedPreferences ratePrefs() {
        return mMain.getSharedPreferences("PREF_RATE_APP", Context.MODE_PRIVATE);
    }

    @Test
    public void backShowsRateMeThenNotNowWaitsAndTwoPressesExit() {
        openMain();
        // The first back press shows the rate-me dialog instead of leaving.
        mMain.onBackPressed();
        Dialog rateMe = ShadowDialog.getLatestDialog();
        rateMe.findViewById(R.id.btnNotNow).performClick();
        // Not Now stores today's date, in the app's own format, as the start of the wait.
        assertEquals(Utils.getCurrentData(), ratePrefs().getString("rate_app_date", null));

        // With the dialog put off today, back no longer shows it: this press only warns with a
        // toast and the next one finishes the activity.
        mMain.onBackPressed();
        assertEquals("Press Again to exit App", ShadowToast.getTextOfLatestToast());
        assertFalse(mMain.isFinishing());
        mMain.onBackPressed();
        assertTrue(mMain.isFinishing());
    }

    @Test
    public void rateMeComesBackAfterThreeDaysThenWaitsSevenAndRateOpensTheStore() {
        openMain();
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DATE, -3);
        // Backdates the stored date by three days, written with the same pattern the app parses.
        ratePrefs().edit().putString("rate_app_date",
                new SimpleDateFormat(Utils.DATE_FORMAT).format(threeDaysAgo.getTime())).commit();

        mMain.onBackPressed();
        // A three-day gap meets a three-day wait, so the dialog shows again and showing it stores
        // 7 as the next wait; the 3 given to getInt only matters if nothing was stored.
        assertEquals(7, ratePrefs().getInt("diff_to_show_dialog", 3));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRateApp).performClick();
        // Rate App starts a view intent for the store's details page of this package.
        Intent store = shadowOf(mMain).getNextStartedActivity();
        assertEquals("market://details?id=" + mMain.getPackageName(), store.getDataString());

        // After rating, back finishes the activity at once, with no dialog and no second press.
        mMain.onBackPressed();
        assertTrue(mMain.isFinishing());
    }

    @Test
    public void rateMeWaitCountsWholeDaysInAnyLanguageAndAcrossAClockChange() {
        Locale language = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            // A French default locale would give French month names; the stored date is written in
            // English, so the wait is still counted as three days only if the app parses in
            // English rather than in the default locale.
            Locale.setDefault(Locale.FRENCH);
            openMain();
            Calendar threeDaysAgo = Calendar.getInstance();
            threeDaysAgo.add(Calendar.DATE, -3);
            ratePrefs().edit().putString("rate_app_date",
                    new SimpleDateFormat(Utils.DATE_FORMAT, Locale.ENGLISH).format(threeDaysAgo.getTime())).commit();

            mMain.onBackPressed();
            assertEquals(7, ratePrefs().getInt("diff_to_show_dialog", 3));

            // On the spring clock change in New York that day lasts 23 hours, so elapsed
            // milliseconds divided by a whole day would give 0; getDaysDiff must still report 1.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            assertEquals("the day the clocks go forward has 23 hours", 1, Utils.getDaysDiff("08-Mar-2026", "09-Mar-2026"));
        } finally {
            // Locale and time zone defaults are JVM-wide, so they are put back even when an
            // assertion fails.
            Locale.setDefault(language);
            TimeZone.setDefault(zone);
        }
    }
}
