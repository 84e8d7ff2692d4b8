/*
 * These tests drive the video player screen under Robolectric. Each one signs in, reaches the
 * player through a list row, a package screen or a directly built intent, and waits until the clip
 * is downloaded and playing. Assertions read the visible views, the intents the player starts, and
 * the analytics calls the content server has collected. Those calls are counted before and after
 * each action, so events left over from earlier steps don't affect the result. The helpers clip,
 * seek and calls are shared with other tests. seek moves the main looper's clock forward, so
 * position and caption updates have landed before anything is checked.
 */
package com.calvalia.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvalia.android.ui.activities.VideoPackageInfoActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.calvalia.android.ui.activities.WebViewActivity;
import com.calvalia.android.util.iab.IabHelper;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import server.ContentServer;

/** Playing videos: download-then-play, the controls, the quality switch, captions and their links, analytics. */
public class MediaPlayerTest extends MediaTestBase {

    @Test
    public void singleVideoFromListDownloadsPlaysPausesResumesAndSwitchesQuality() throws Exception {
        Activity videos = menu(signIn(), "Videos");
        // Baselines are taken before the tap because the server's analytics list still holds
        // earlier events. The waits below then expect exactly one more event than the baseline.
        int plays = calls("nodePlay", "190");
        int pauses = calls("contentPaused", "190");
        VideoPlayerNowPlayingActivity player = tapRow(videos, "Standalone clip");
        // The base class's media-info provider prepares only non-empty files under ichannel, so
        // waiting for isPlaying also shows that this HD file was downloaded.
        File hd = new File(player.getFilesDir(), "ichannel/8190_hd.mp4");
        waitFor(player::isPlaying);
        assertTrue(hd.length() > 0);
        assertEquals("Standalone clip", player.getScreenTitle());
        waitFor(() -> calls("nodePlay", "190") == plays + 1);
        // A standalone clip has no neighbours, so neither stepping button may be visible.
        assertFalse(shown(player, R.id.previousVideoBtn) || shown(player, R.id.nextVideoBtn));

        View surface = player.findViewById(R.id.surfaceView);
        // A tap on the surface toggles playback. This first tap pauses and reveals pauseBtn, and
        // the second tap resumes.
        surface.performClick();
        assertFalse(player.isPlaying());
        assertTrue(shown(player, R.id.pauseBtn));
        waitFor(() -> calls("contentPaused", "190") == pauses + 1);
        surface.performClick();
        assertTrue(player.isPlaying());

        // Switching quality does not happen in place. The player finishes and starts a new player
        // intent for the same ID 190 with IS_SD set.
        player.findViewById(R.id.sd).performClick();
        assertTrue(player.isFinishing());
        Intent sd = shadowOf(player).getNextStartedActivity();
        assertTrue(sd.getBooleanExtra("com.calvalia.android.intent.action.IS_SD", false));
        assertEquals(190L, sd.getLongExtra("com.calvalia.android.intent.action.ID", 0));
    }

    @Test
    public void packageVideoShowsCaptionsSeeksToLinkedCaptionAndStepsThroughTheList() throws Exception {
        signIn();
        // Marking the package SKU as owned lets its lessons play. The finally block clears it so
        // later tests see no purchases.
        IabHelper.setOwnedSkusForTest("package_sd_130");
        try {
            VideoPackageInfoActivity pkg = MediaPackageTest.openPackage();
            waitFor(() -> shown(pkg, R.id.videoPackagePackageBtn));
            tab(pkg, "Videos");
            row(pkg, 0).performClick();
            VideoPlayerNowPlayingActivity player = nextStarted();
            waitFor(player::isPlaying);
            // Only SD is owned, so the lesson's SD file is the one downloaded and played.
            assertTrue(new File(player.getFilesDir(), "ichannel/8132_sd.mp4").length() > 0);
            assertEquals(Arrays.asList("Package", "Now playing", "Recommended"), tabs(player));

            // The caption button opens the caption area, which shows the caption for the current
            // position.
            player.findViewById(R.id.captionBtn).performClick();
            assertTrue(shown(player, R.id.packageDescriptionLayout));
            waitFor(() -> "Stretch first".equals(text(player, R.id.packageDescription)));

            // A touch at 70% of the progress bar seeks past the sixth of ten seconds.
            View control = (View) player.findViewById(R.id.videoProgress).getParent().getParent();
            // Pending main-thread work runs before the touch, so the control has been laid out and
            // has a width.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            long now = SystemClock.uptimeMillis();
            // With the base provider's 10000 ms duration, x at 0.7 of the width maps to about 7000
            // ms.
            control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, control.getWidth() * 0.7f, 5, 0));
            // A second of looper time lets the position updates reach the caption text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals("Warm-up guide", text(player, R.id.packageDescription));
            // Tapping a caption that has a link opens WebViewActivity. The URL travels as a String
            // extra keyed by String's class name.
            player.findViewById(R.id.packageDescriptionLayout).performClick();
            Intent link = shadowOf(player).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
            assertTrue(link.getStringExtra(String.class.getName()).endsWith("/media/8132_guide.html"));
            // back to the caption without a link: a tap opens nothing
            now = SystemClock.uptimeMillis();
            // At 0.1 of the width the position is about 1000 ms, back inside the first caption.
            control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, control.getWidth() * 0.1f, 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals("Stretch first", text(player, R.id.packageDescription));
            player.findViewById(R.id.packageDescriptionLayout).performClick();
            // A null result means the tap on the unlinked caption started no screen.
            assertNull(shadowOf(player).getNextStartedActivity());

            // Stepping wraps around the package. Lesson 1 goes next to Lesson 2, next again to
            // Lesson 1, then previous back to Lesson 2.
            player.findViewById(R.id.nextVideoBtn).performClick();
            assertEquals("Lesson 2", player.getScreenTitle());
            waitFor(player::isPlaying);
            player.findViewById(R.id.nextVideoBtn).performClick();
            assertEquals("Lesson 1", player.getScreenTitle());
            player.findViewById(R.id.previousVideoBtn).performClick();
            assertEquals("Lesson 2", player.getScreenTitle());
            tab(player, "Package");
            assertEquals(Arrays.asList("Lesson 1", "Lesson 2"), listed(player));
            // Both lessons are playable, so each row's small play button is visible.
            assertTrue(row(player, 0).findViewById(R.id.btnSmallPlay).getVisibility() == View.VISIBLE
                    && row(player, 1).findViewById(R.id.btnSmallPlay).getVisibility() == View.VISIBLE);

            // HD is not bought: refused as on the package screen; SD reopens the current lesson in the package
            player.findViewById(R.id.hd).performClick();
            // HD is refused with the same toast as the package screen, and the player stays open.
            assertEquals(player.getString(R.string.package_is_not_purchased), ShadowToast.getTextOfLatestToast());
            assertFalse(player.isFinishing());
            player.findViewById(R.id.sd).performClick();
            Intent sd = shadowOf(player).getNextStartedActivity();
            // The SD intent reopens the package: SELECTED_ID is the current lesson 132, ID is the
            // package 130, and it is not a single video.
            assertEquals(132L, sd.getLongExtra("com.calvalia.android.intent.action.SELECTED_ID", 0));
            assertEquals(130L, sd.getLongExtra("com.calvalia.android.intent.action.ID", 0));
            assertFalse(sd.getBooleanExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", true));
        } finally {
            // Calling with no arguments leaves no SKU owned.
            IabHelper.setOwnedSkusForTest();
        }
    }

    @Test
    public void playerOffersOnlyTheQualitiesTheVideoHas() throws Exception {
        Activity videos = menu(signIn(), "Videos");
        VideoPlayerNowPlayingActivity player = tapRow(videos, "Academy drills");
        waitFor(player::isPlaying);
        assertTrue(shown(player, R.id.sd));
        // This video has only an SD asset, so the HD button is hidden and the SD file is the one
        // played.
        assertFalse(shown(player, R.id.hd));
        assertTrue(new File(player.getFilesDir(), "ichannel/8125_sd.mp4").length() > 0);
    }

    @Test
    public void leavingAndReturningKeepsThePlaceInTheClip() throws Exception {
        signIn();
        // The controller is kept so the test can drive pause and resume itself.
        ActivityController<VideoPlayerNowPlayingActivity> screen = clip();
        VideoPlayerNowPlayingActivity player = screen.get();
        waitFor(player::isPlaying);
        // At 0.7 of 10000 ms the clip sits at about 7000 ms.
        seek(player, 0.7f);
        screen.pause();
        assertFalse(player.isPlaying());
        screen.resume();
        // A positive duration shows the player has been prepared again after resume.
        waitFor(() -> player.getDuration() > 0);
        assertTrue(shown(player, R.id.pauseBtn));
        // The time text must show 6 to 9 seconds of 10. This allows for rounding and the second of
        // looper time after the seek, and fails if the clip restarted from zero.
        assertTrue(text(player, R.id.time), text(player, R.id.time).matches(".* 00:0[6-9] / 00:10"));
    }

    @Test
    public void leavingWhileThePlayerIsBuiltReleasesIt() throws Exception {
        signIn();
        CountDownLatch building = new CountDownLatch(1);
        CountDownLatch left = new CountDownLatch(1);
        // This provider blocks preparation until the screen is gone. building counts down once
        // preparation starts, and then the provider parks in 1 ms steps until left is counted
        // down.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            building.countDown();
            while (left.getCount() > 0) {
                LockSupport.parkNanos(1000000);
            }
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        ActivityController<VideoPlayerNowPlayingActivity> screen = clip();
        waitFor(() -> building.getCount() == 0);
        // The screen is torn down while preparation is still blocked inside the provider.
        screen.pause().stop().destroy();
        left.countDown();
        // settle gives the released preparation a second of real time to finish before the check.
        settle();
        // A duration of 0 means no prepared player remains on the destroyed screen.
        assertEquals(0, screen.get().getDuration());
    }

    /** A match recording of 90 minutes on a screen about a thousand pixels wide. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void progressOfALongClipStaysOnTheBar() throws Exception {
        // 90 × 60 × 1000 = 5,400,000 ms. This replaces the 10-second provider that the @Before
        // hook installed.
        playFilesOnDisk(90 * 60 * 1000);
        signIn();
        VideoPlayerNowPlayingActivity player = clip().get();
        waitFor(player::isPlaying);
        // At 0.7 the position is 3,780,000 ms. Multiplied by a width of about a thousand pixels
        // this exceeds int's 2,147,483,647, so the margin has to come out inside the bar anyway.
        seek(player, 0.7f);
        View progress = player.findViewById(R.id.videoProgress);
        int margin = ((ViewGroup.MarginLayoutParams) progress.getLayoutParams()).leftMargin;
        // The margin must be positive and narrower than the bar's parent.
        assertTrue("margin " + margin, margin > 0 && margin < ((View) progress.getParent()).getWidth());
    }

    /** The standalone clip's player in HD, as its row in Videos opens it (openVideo(node, false, true)). */
    static ActivityController<VideoPlayerNowPlayingActivity> clip() {
        // The extras are those a Videos row passes: menu index 15, ID and SELECTED_ID 190, HD,
        // single video and the title. setup() runs create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerNowPlayingActivity.class)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 15)
                .putExtra("com.calvalia.android.intent.action.ID", 190L)
                .putExtra("com.calvalia.android.intent.action.SELECTED_ID", 190L)
                .putExtra("com.calvalia.android.intent.action.IS_SD", false)
                .putExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", true)
                .putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", "Standalone clip");
        return Robolectric.buildActivity(VideoPlayerNowPlayingActivity.class, intent).setup();
    }

    /** A touch on the player's progress bar at this fraction of its width; the clock then moves on a second. */
    static void seek(Activity player, float fraction) {
        // The touchable control is the progress bar's grandparent, and x is measured across its
        // width.
        View control = (View) player.findViewById(R.id.videoProgress).getParent().getParent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at y 5 is sent. The tests expect this event alone to move the
        // position.
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, control.getWidth() * fraction, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Analytics calls of this event for this node the server has received so far. */
    static int calls(String event, String nodeId) {
        int n = 0;
        for (Map<String, String> call : ContentServer.analytics()) {
            // Entries lacking either key never match, since equals against null is false.
            if (event.equals(call.get("event")) && nodeId.equals(call.get("node_id"))) {
                n++;
            }
        }
        return n;
    }
}
