/*
 * Drives the video package screen for package 130: its tabs, texts, rating and price; the buy and
 * play buttons, which follow whichever quality's SKU is owned; the lesson taps those buttons gate;
 * and the trailer preview. The openPackage helper builds the intent a list row would send, and
 * MediaOfflineTest reuses it. Tests that set owned SKUs through IabHelper's test hook clear them
 * in finally, so that ownership does not carry into later tests.
 */
package com.calvalia.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.RatingBar;

import com.calvalia.android.ui.activities.VideoPackageInfoActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.calvalia.android.util.iab.IabHelper;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The video package screen, its purchase gate and its trailer. */
public class MediaPackageTest extends MediaTestBase {

    @Test
    public void packageShowsTabsInfoRatingsQualitiesAndPriceOnBuyButton() throws Exception {
        // a first visit, from Packages: the recommended clip comes with the package
        VideoPackageInfoActivity a = tapRow(menu(signIn(), "Packages"), "Training basics");
        // The buy button appearing marks the package as loaded and not paid for.
        waitFor(() -> shown(a, R.id.videoPackageBuyBtn));
        assertEquals(Arrays.asList("Videos", "Info", "Recommended"), tabs(a));
        assertEquals("Training basics", text(a, R.id.packageTitle));
        assertEquals("2 lessons", text(a, R.id.packageTitleDescription));
        assertEquals("Long package info text", text(a, R.id.packageText));
        // The rating bar's progress reads 4, and the counts of users and likes read 1 each.
        assertEquals(4, ((RatingBar) a.findViewById(R.id.ratingBar)).getProgress());
        assertEquals("1", text(a, R.id.usersNumber));
        assertEquals("1", text(a, R.id.likesNumber));
        assertTrue(shown(a, R.id.sd) && shown(a, R.id.hd));
        // With nothing owned, the buy button shows the price and the play button stays hidden.
        assertEquals("1.99", text(a, R.id.videoPackageBuyBtn));
        assertFalse(shown(a, R.id.videoPackagePackageBtn));

        tab(a, "Videos");
        assertEquals(Arrays.asList("Lesson 1", "Lesson 2"), listed(a));
        // Switching to HD keeps both lessons listed.
        a.findViewById(R.id.hd).performClick();
        tab(a, "Videos");
        assertEquals(Arrays.asList("Lesson 1", "Lesson 2"), listed(a));
        // The Recommended tab is reselected on every check because its list may still be empty on
        // the first check.
        waitFor(() -> {
            tab(a, "Recommended");
            return listed(a).equals(Arrays.asList("Standalone clip"));
        });
    }

    @Test
    public void buyingStaysUnpaidAndLockedButAnOwnedSkuShowsPlayAndPlays() throws Exception {
        signIn();
        VideoPackageInfoActivity a = openPackage();
        waitFor(() -> shown(a, R.id.videoPackageBuyBtn));
        // The tap buys nothing here: the buy button stays and the play button stays hidden.
        a.findViewById(R.id.videoPackageBuyBtn).performClick();
        waitFor(() -> true);
        assertTrue(shown(a, R.id.videoPackageBuyBtn));
        assertFalse(shown(a, R.id.videoPackagePackageBtn));
        tab(a, "Videos");
        // the recommended clip is not stored locally: the screen still settles on the tab the user chose
        settle();
        assertTrue(shown(a, R.id.list) && !shown(a, R.id.infoTab));
        row(a, 0).performClick();
        // Tapping a lesson while the package is unpaid shows the not-purchased toast and starts no
        // activity.
        assertEquals(a.getString(R.string.package_is_not_purchased), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        IabHelper.setOwnedSkusForTest("package_sd_130");
        try {
            // The first screen is closed and a new one opened, so the new ownership is read by a
            // screen that has just loaded.
            a.finish();
            VideoPackageInfoActivity owned = openPackage();
            waitFor(() -> shown(owned, R.id.videoPackagePackageBtn));
            assertFalse(shown(owned, R.id.videoPackageBuyBtn));
            // With SD owned, the play button opens the player on the first lesson.
            owned.findViewById(R.id.videoPackagePackageBtn).performClick();
            VideoPlayerNowPlayingActivity player = nextStarted();
            waitFor(player::isPlaying);
            assertEquals("Lesson 1", player.getScreenTitle());
        } finally {
            IabHelper.setOwnedSkusForTest();
        }
    }

    @Test
    public void trailerDownloadsThenPlaysAndSecondTapStops() throws Exception {
        signIn();
        VideoPackageInfoActivity a = openPackage();
        waitFor(() -> shown(a, R.id.videoPackageBuyBtn));
        assertTrue(shown(a, R.id.videoPackagePreviewBtn));
        // The trailer goes to external storage, not to the files directory that downloads use, and
        // must not exist before the tap.
        File trailer = new File(Environment.getExternalStorageDirectory(), "ichannel/8131_trailer.mp4");
        assertFalse(trailer.exists());
        a.findViewById(R.id.videoPackagePreviewBtn).performClick();
        waitFor(a::isPlaying);
        assertTrue(trailer.length() > 0);
        // A second tap on the same button stops playback at once, with no wait.
        a.findViewById(R.id.videoPackagePreviewBtn).performClick();
        assertFalse(a.isPlaying());
    }

    @Test
    public void purchaseGateFollowsTheQualityOwned() throws Exception {
        signIn();
        IabHelper.setOwnedSkusForTest("package_sd_130");
        try {
            VideoPackageInfoActivity a = openPackage();
            waitFor(() -> shown(a, R.id.videoPackagePackageBtn));
            // Only SD is owned, so picking HD turns the gate back to the buy button with the
            // price.
            a.findViewById(R.id.hd).performClick();
            assertTrue(shown(a, R.id.videoPackageBuyBtn));
            assertFalse(shown(a, R.id.videoPackagePackageBtn));
            assertEquals("1.99", text(a, R.id.videoPackageBuyBtn));
            tab(a, "Videos");
            row(a, 0).performClick();
            assertEquals(a.getString(R.string.package_is_not_purchased), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());

            // Back on SD the play button returns, and a lesson tap starts the player.
            a.findViewById(R.id.sd).performClick();
            assertTrue(shown(a, R.id.videoPackagePackageBtn));
            tab(a, "Videos");
            row(a, 0).performClick();
            Intent play = shadowOf(a).getNextStartedActivity();
            assertEquals(VideoPlayerNowPlayingActivity.class.getName(), play.getComponent().getClassName());
            // The intent names lesson 131 and SD quality, the choice made on the screen.
            assertEquals(131L, play.getLongExtra("com.calvalia.android.intent.action.SELECTED_ID", 0));
            assertTrue(play.getBooleanExtra("com.calvalia.android.intent.action.IS_SD", false));
        } finally {
            IabHelper.setOwnedSkusForTest();
        }
    }

    /** The package screen as a list row opens it (BaseActivity.openActivity for a type 4 node). */
    static VideoPackageInfoActivity openPackage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPackageInfoActivity.class);
        // The index 14 and the screen title are passed the way a list row passes them; ID selects
        // package 130.
        intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 14);
        intent.putExtra("com.calvalia.android.intent.action.ID", 130L);
        intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", "Training basics");
        return Robolectric.buildActivity(VideoPackageInfoActivity.class, intent).setup().get();
    }
}
