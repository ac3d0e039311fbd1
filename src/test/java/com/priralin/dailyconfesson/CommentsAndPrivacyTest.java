/*
 * Checks that a picture refreshes its comment rows from the stub server, and that the privacy
 * button opens a web view on the server's policy page. Comments are seeded on the stub, then
 * BlessingPicture.updateItself fills a plain LinearLayout that the test polls while the main
 * looper runs.
 */
package com.priralin.dailyconfesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.util.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** A picture's comments, and the privacy policy screen. */
@RunWith(RobolectricTestRunner.class)
public class CommentsAndPrivacyTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        // Resets Picasso's singleton and installs its provider before any activity or row is
        // built.
        AppHost.installProviders();
    }

    /**
     * Builds a picture whose short name is the date plus _morning.png and whose time is morning,
     * with no comments or likes. The rows start with one placeholder TextView, so both filling and
     * clearing show up as a change.
     */
    private static LinearLayout updateComments(String date) {
        BlessingPicture picture = new BlessingPicture(date, date + "_morning.png", "", date, "morning",
                new ArrayList<>(), new ArrayList<>());
        LinearLayout rows = new LinearLayout(RuntimeEnvironment.getApplication());
        rows.addView(new TextView(RuntimeEnvironment.getApplication()));
        picture.updateItself(LayoutInflater.from(RuntimeEnvironment.getApplication()), rows);
        return rows;
    }

    @Test
    public void updateItselfFillsTheCommentRowsNewestFirst() throws Exception {
        String picture = server.addPicture("2026-12-10");
        // ben's comment at 09:30 is newer than anna's at 08:00, so it must come out in row 0.
        server.addComment(picture, "anna", "2026-12-10 08:00", "Amen");
        server.addComment(picture, "ben", "2026-12-10 09:30", "Gracias, Señor");

        LinearLayout rows = updateComments("2026-12-10");

        // The wait also requires row 0 to be an inflated comment row, so a leftover placeholder
        // fails the check.
        AppHost.await(() -> rows.getChildCount() == 2 && rows.getChildAt(0).findViewById(R.id.comment_tv) != null);
        assertEquals("Gracias, Señor", ((TextView) rows.getChildAt(0).findViewById(R.id.comment_tv)).getText().toString());
        assertEquals("ben", ((TextView) rows.getChildAt(0).findViewById(R.id.username_tv)).getText().toString());
        assertEquals("anna", ((TextView) rows.getChildAt(1).findViewById(R.id.username_tv)).getText().toString());
    }

    @Test
    public void aPictureTheServerLacksClearsTheRows() {
        // No picture is seeded for this date, so the placeholder must be removed and nothing
        // added.
        LinearLayout rows = updateComments("2001-01-01");

        AppHost.await(() -> rows.getChildCount() == 0);
    }

    @Test
    public void privacyButtonShowsTheServersPolicyPage() throws Exception {
        server.addFile("privacy.html", "<h1>We keep your likes</h1>");
        Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        main.findViewById(R.id.btn_privacy).performClick();

        Activity privacy = AppHost.startNext();
        ViewGroup content = privacy.findViewById(android.R.id.content);
        // The policy web view is the content's first child, and Robolectric's shadow reports the
        // URL it was told to load.
        String url = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
        assertEquals(Constants.SERVER_URL + "privacy.html", url);
        // The URL is then fetched for real, showing that the stub serves the added file at the
        // same address the app loads.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("We keep your likes"));
        }
    }
}
