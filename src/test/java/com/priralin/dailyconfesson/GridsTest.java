/*
 * Exercises the main screen's popular and favourite grids, the image pager and the archive screens
 * against a stub server. The stub is seeded with three pictures: one liked once, one liked twice
 * and one without likes. The tests wait for adapters to fill, send the like broadcast the app
 * listens for to force refreshes, and follow the started intents into the pager. There they check
 * which picture and which like count the pager shows.
 */
package com.priralin.dailyconfesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.priralin.dailyconfesson.fragments.FragmentPopular;
import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.model.CurrentUser;
import com.priralin.native_ads.TemplateView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The popular and favourite tabs, the picture pager and the archives. */
@RunWith(RobolectricTestRunner.class)
public class GridsTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * These are the short names of the picture liked once (by user 7) and of the one liked twice
     * (by users 7 and 8); the third picture has no likes.
     */
    private String mOnce;
    private String mTwice;

    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
        mOnce = server.addPicture("2026-11-03");
        mTwice = server.addPicture("2026-11-20");
        server.addPicture("2026-12-01");
        server.post("like", "picture_id", mOnce, "user_id", "7");
        server.post("like", "picture_id", mTwice, "user_id", "7");
        server.post("like", "picture_id", mTwice, "user_id", "8");
    }

    /**
     * The tab index picks the grid: 1 is popular and 2 is favourite, as the tests below use them.
     */
    private ViewPager openMainAt(int tab) {
        Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ViewPager tabs = main.findViewById(R.id.viewpager);
        tabs.setCurrentItem(tab);
        return tabs;
    }

    private static void click(GridView grid, int position) {
        // Grid cells exist only once the grid has laid them out, so the click waits for the child
        // at that position; the id passed equals the position.
        AppHost.await(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void popularTabShowsLikedPicturesMostLikedFirstUnderOneNativeAdAfterARefreshAndOpensThePager() {
        ViewPager tabs = openMainAt(1);
        GridView grid = tabs.findViewById(R.id.popular_images_grid);
        // Four adapter items stand for the two liked pictures plus the ad row.
        AppHost.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertTrue("the native ad takes the first row", ((TemplateView) grid.findViewById(R.id.my_template)).isShown());
        // mTwice with 2 likes comes before mOnce with 1, and the unliked picture is left out.
        assertEquals(mTwice, FragmentPopular.mBlessingPics.get(0).getShortName());
        assertEquals(2, FragmentPopular.mBlessingPics.size());

        View firstAd = grid.findViewById(R.id.my_template);
        // The like broadcast makes the tab reload. A TemplateView other than the first instance
        // shows the grid was rebuilt with a new ad, and the count staying at 4 shows the ad was
        // not added twice.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.howtopraythescriptures.dailyverses.LIKE_PICTURE_ACTION"));
        AppHost.await(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View ad = grid.getChildAt(i).findViewById(R.id.my_template);
                if (ad != null && ad != firstAd) return true;
            }
            return false;
        });
        assertEquals("one ad row over the two pictures", 4, grid.getAdapter().getCount());

        // Cell 2 opens page 0 with 2 likes, so the ad row fills cells 0 and 1 and cell 2 is
        // mTwice.
        click(grid, 2);

        Activity pager = AppHost.startNext();
        assertEquals(0, ((ViewPager) pager.findViewById(R.id.images_pager)).getCurrentItem());
        assertEquals("2", ((TextView) pager.findViewById(R.id.image_likes_count)).getText().toString());
    }

    @Test
    public void favouriteTabShowsTheUsersLikesAndRefreshesOnALike() throws Exception {
        // User 8 liked only mTwice, so the favourite grid starts with one picture.
        DatabaseHelper.getInstance().saveUser(new CurrentUser(8, "ben"));
        ViewPager tabs = openMainAt(2);
        GridView grid = tabs.findViewById(R.id.favourite_images_grid);
        AppHost.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        // A new like by user 8 on the stub shows up only after the broadcast makes the tab reload,
        // which brings the count to two.
        server.post("like", "picture_id", mOnce, "user_id", "8");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.howtopraythescriptures.dailyverses.LIKE_PICTURE_ACTION"));
        AppHost.await(() -> grid.getAdapter().getCount() == 2);

        click(grid, 0);
        Intent pager = AppHost.awaitStarted();
        // The pager receives the favourites as a parcelable list with the clicked index, here
        // mTwice at 0.
        ArrayList<BlessingPicture> pictures = pager.getParcelableArrayListExtra("pics_array_extra");
        assertEquals(mTwice, pictures.get(0).getShortName());
        assertEquals(0, pager.getIntExtra("image_position_extra", -1));
    }

    @Test
    public void pagerLikesCountFollowsThePageAndALikeAddsToIt() throws Exception {
        DatabaseHelper.getInstance().saveUser(new CurrentUser(9, "cara"));
        ViewPager tabs = openMainAt(1);
        // Opening the popular tab fills the static FragmentPopular.mBlessingPics. The pager is
        // then built with IS_FROM_POPULAR and no picture list, once that static list holds both
        // liked pictures.
        AppHost.await(() -> FragmentPopular.mBlessingPics != null && FragmentPopular.mBlessingPics.size() == 2);
        ActivityController<ImagePagerActivity> controller = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                        .putExtra("image_position_extra", 0).putExtra("IS_FROM_POPULAR", true)).setup();
        Activity pager = controller.get();
        FrameLayout banner = pager.findViewById(R.id.ad_container);
        // The banner counts as loaded once the ad container holds one TextView with text.
        AppHost.await(() -> banner.getChildCount() == 1 && ((TextView) banner.getChildAt(0)).getText().length() > 0);
        ViewPager pages = pager.findViewById(R.id.images_pager);
        TextView likes = pager.findViewById(R.id.image_likes_count);
        assertEquals("2", likes.getText().toString());

        // Page 0 is mTwice with 2 likes and page 1 is mOnce with 1, and the label follows the
        // current page.
        pages.setCurrentItem(1);
        assertEquals("1", likes.getText().toString());

        pager.findViewById(R.id.like_btn).performClick();
        // Liking as user 9 raises mOnce's count from 1 to 2, and the stub's like/get confirms the
        // like was stored for that user.
        AppHost.await(() -> "2".equals(likes.getText().toString()));
        assertTrue(server.post("like/get", "picture_id", mOnce, "user_id", "9").contains("\"liked\":true"));

        // Save opens a wait dialog, and destroying the pager while it shows must dismiss it.
        pager.findViewById(R.id.save_btn).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        assertFalse("no wait dialog outlives the pager", wait.isShowing());
    }

    @Test
    public void aNativeAdThatComesAfterTheMainScreenClosedIsDropped() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = main.get().findViewById(R.id.popular_images_grid);
        AppHost.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        ListAdapter shown = grid.getAdapter();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.howtopraythescriptures.dailyverses.LIKE_PICTURE_ACTION"));
        long end = System.currentTimeMillis() + 10_000;
        // Main-looper tasks run one at a time until the refresh swaps in a new adapter, so the
        // activity is destroyed while later work, such as the new ad, is still pending.
        while (grid.getAdapter() == shown && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        main.pause().stop().destroy();

        // Running the remaining tasks after destroy delivers the late work to a closed screen; the
        // test passes only if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void archivesListMonthsNewestFirstAndAMonthOpensItsGridNewestFirst() {
        Activity archives = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ArchiveActivity.class));
        ListView months = archives.findViewById(R.id.archive_months_list);
        AppHost.await(() -> months.getAdapter() != null);
        // Months come newest first: December 2026 from the 2026-12-01 picture, then November 2026
        // from the other two.
        assertEquals("December 2026", months.getAdapter().getItem(0));
        assertEquals("November 2026", months.getAdapter().getItem(1));

        months.performItemClick(null, 1, 1);
        Activity monthGrid = AppHost.startNext();
        // The month grid is titled with its month and lists its pictures newest first: cell 0 is
        // mTwice from 2026-11-20 and cell 1 is mOnce from 2026-11-03.
        assertEquals("November 2026", ((TextView) monthGrid.findViewById(R.id.archive_grid_year_tv)).getText().toString());
        GridView grid = monthGrid.findViewById(R.id.archive_images_grid);
        click(grid, 0);

        Intent pager = AppHost.awaitStarted();
        ArrayList<BlessingPicture> pictures = pager.getParcelableArrayListExtra("pics_array_extra");
        assertEquals(mTwice, pictures.get(pager.getIntExtra("image_position_extra", -1)).getShortName());
        assertEquals(mOnce, pictures.get(1).getShortName());
    }
}
