/*
 * Tests the verse view that shows a day's picture from the server, starting from the main screen's
 * today and yesterday buttons and going through like, save, wallpaper and share. setUp adds
 * today's picture, named by Helper.getCurrentDate, so every test has one to load; openVerse starts
 * the view for a date in the confessionDate extra, and openTodaysVerse waits until the image is
 * drawn before any button is pressed. Likes are seeded through server.post, and the shown like
 * count then tells which picture was loaded. WallpaperManagerShadow keeps the bitmap the app sets
 * so the wallpaper test can check it.
 */
package com.priralin.dailyconfesson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralin.dailyconfesson.model.CurrentUser;
import com.priralin.dailyconfesson.util.Constants;
import com.priralin.dailyconfesson.util.Helper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

/** Today's picture from the main screen, and the verse view's like, save, wallpaper and share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class VersePictureTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private String mToday;

    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
        mToday = Helper.getCurrentDate();
        // Picture names are the date plus _morning.png, which is how later calls name this one.
        server.addPicture(mToday);
    }

    private VerseViewActivity openVerse(String date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerseViewActivity.class).putExtra("confessionDate", date);
        return (VerseViewActivity) AppHost.start(intent);
    }

    private VerseViewActivity openTodaysVerse() {
        VerseViewActivity verse = openVerse(mToday);
        ImageView image = verse.findViewById(R.id.blessing_image);
        // The picture loads asynchronously; buttons that act on it need the drawable in place.
        AppHost.await(() -> image.getDrawable() != null);
        return verse;
    }

    @Test
    public void todayButtonOpensTodaysPictureAndEveryThirdClickShowsTheInterstitialFirst() throws Exception {
        // Two different users like today's picture, so the view must show a count of 2.
        server.post("like", "picture_id", mToday + "_morning.png", "user_id", "1");
        server.post("like", "picture_id", mToday + "_morning.png", "user_id", "2");
        // With the count at 1 the first click opens the picture directly and the second comes on
        // the ad's turn.
        MainActivity.clickCountForAds = 1;
        Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The interstitial is preloaded asynchronously; waiting for it makes the second click
        // actually show it.
        AppHost.await(() -> DailyVersesApplication.mInterstitialAd != null);

        main.findViewById(R.id.todayBtn).performClick();
        Activity verse = AppHost.startNext();
        assertEquals(mToday, verse.getIntent().getStringExtra("confessionDate"));
        TextView likes = verse.findViewById(R.id.image_likes_count);
        // The like count arrives from the server after the view opens, hence the wait.
        AppHost.await(() -> "2".equals(likes.getText().toString()));
        ImageView image = verse.findViewById(R.id.blessing_image);
        AppHost.await(() -> image.getDrawable() != null);

        // On the ad's turn the verse view still opens after the interstitial, and the count is
        // back at 0.
        main.findViewById(R.id.todayBtn).performClick();
        assertTrue(AppHost.startNext() instanceof VerseViewActivity);
        assertEquals("the dismissed interstitial restarts the count", 0, MainActivity.clickCountForAds);
    }

    @Test
    public void yesterdayButtonOpensYesterdaysDate() {
        // A count of 1 keeps this click off the ad's turn, so the date extra can be read straight
        // from the started intent.
        MainActivity.clickCountForAds = 1;
        Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        main.findViewById(R.id.yesterdayBtn).performClick();

        assertEquals(Helper.getPreviousDayDate(), AppHost.awaitStarted().getStringExtra("confessionDate"));
    }

    @Test
    public void withNoDateTheViewPicksTodayOrBeforeFiveAmYesterday() throws Exception {
        // Yesterday's picture gets two likes and today's one, so the shown count reveals which day
        // the dateless view chose.
        server.addPicture(Helper.getPreviousDayDate());
        server.post("like", "picture_id", Helper.getPreviousDayDate() + "_morning.png", "user_id", "1");
        server.post("like", "picture_id", Helper.getPreviousDayDate() + "_morning.png", "user_id", "2");
        server.post("like", "picture_id", mToday + "_morning.png", "user_id", "1");
        // Read before starting the view; the view should use yesterday's picture before 5 AM and
        // today's from then on.
        boolean beforeFive = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 5;

        Activity verse = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), VerseViewActivity.class));

        TextView likes = verse.findViewById(R.id.image_likes_count);
        AppHost.await(() -> likes.getText().length() > 0);
        assertEquals(beforeFive ? "2" : "1", likes.getText().toString());
    }

    @Test
    public void dateWithNoPictureClosesTheWaitAndShowsNothing() {
        // No picture exists for that date, so the test waits for the wait dialog to close rather
        // than for an image.
        VerseViewActivity verse = openVerse("2001-01-01");
        AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertNull(((ImageView) verse.findViewById(R.id.blessing_image)).getDrawable());
        verse.findViewById(R.id.save_btn).performClick();
        // With no picture, save does nothing and shows no toast at all.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void leavingWhileThePictureLoadsClosesTheWait() {
        // Built by hand so the activity can be destroyed while the image is still loading.
        ActivityController<VerseViewActivity> verse = Robolectric.buildActivity(VerseViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerseViewActivity.class).putExtra("confessionDate", mToday)).create().start().resume();
        Dialog wait = ShadowDialog.getLatestDialog();

        // Destroying the activity must dismiss its wait dialog, so no dialog outlives the window.
        verse.pause().stop().destroy();

        assertFalse(wait.isShowing());
    }

    @Test
    public void likeNeedsASignedInUser() {
        // No user is stored, so the like button asks for sign-up or log-in instead of liking.
        VerseViewActivity verse = openTodaysVerse();

        verse.findViewById(R.id.like_btn).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.reg_user_btn));
        dialog.findViewById(R.id.login_user_btn).performClick();
        Intent signup = shadowOf(verse).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
        // The login button starts SignupActivity with what_layout_extra set to 2; the test pins
        // only that value.
        assertEquals(2, signup.getIntExtra("what_layout_extra", 0));
    }

    @Test
    public void likeThenUnlikeFollowsTheServerAndTellsTheTabs() throws Exception {
        // A stored signed-in user with id 7 makes likes go to the server under that id.
        DatabaseHelper.getInstance().saveUser(new CurrentUser(7, "anna"));
        VerseViewActivity verse = openTodaysVerse();
        TextView likes = verse.findViewById(R.id.image_likes_count);

        verse.findViewById(R.id.like_btn).performClick();
        AppHost.await(() -> "1".equals(likes.getText().toString()));
        // The server itself is asked, as user 7, whether the like was recorded.
        assertTrue(server.post("like/get", "picture_id", mToday + "_morning.png", "user_id", "7").contains("\"liked\":true"));
        // Liking also broadcasts an action meant for the tabs, so they can refresh.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.howtopraythescriptures.dailyverses.LIKE_PICTURE_ACTION".equals(i.getAction())));

        verse.findViewById(R.id.like_btn).performClick();
        // Unliking brings the count to zero, which the view shows as empty text rather than 0.
        AppHost.await(() -> likes.getText().length() == 0);
        assertTrue(server.post("like/get", "picture_id", mToday + "_morning.png", "user_id", "7").contains("\"liked\":false"));
    }

    @Test
    public void saveStoresThePictureOnTheDevice() {
        VerseViewActivity verse = openTodaysVerse();

        verse.findViewById(R.id.save_btn).performClick();

        AppHost.await(() -> ShadowToast.getLatestToast() != null);
        // The toast joins the success string with the saved file's name.
        assertEquals(verse.getString(R.string.text_image_saved_success) + mToday + "_morning.png", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperAfterConfirmation() {
        VerseViewActivity verse = openTodaysVerse();

        verse.findViewById(R.id.wallpaper_btn).performClick();
        // The wallpaper is set only after the confirmation dialog's yes button.
        ShadowDialog.getLatestDialog().findViewById(R.id.set_wallpaper_yes_btn).performClick();

        AppHost.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(verse.getString(R.string.text_set_wallpaper_success), ShadowToast.getTextOfLatestToast());
        // The shadow caught the bitmap passed to WallpaperManager.setBitmap.
        assertNotNull(WallpaperManagerShadow.sWallpaper);
    }

    @Test
    public void shareHandsTheDownloadedPictureToAChooserThroughTheFileProvider() throws Exception {
        VerseViewActivity verse = openTodaysVerse();
        String name = mToday + "_morning.png";

        verse.findViewById(R.id.share_btn).performClick();

        Intent chooser = AppHost.awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream extra is a content URI from the app's FileProvider under its shared path,
        // ending with the picture's name.
        assertEquals(Uri.parse("content://com.priralin.dailyconfesson.fileprovider/shared/" + name),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file shared from the external cache must match the server's picture byte for byte.
        try (InputStream picture = new URL(Constants.PICS_URL + name).openStream()) {
            assertArrayEquals(picture.readAllBytes(), Files.readAllBytes(new File(verse.getExternalCacheDir(), name).toPath()));
        }
    }
}
