/*
 * These tests check that the app's analytics events reach the content server. Each test reads
 * analyticsCount for one event and node first, then waits for exactly one more, so events from
 * earlier tests don't matter. Screens are built directly from intents carrying the drawer's menu
 * index. nextController and nextStarted pick up the screen a tap started. One test takes the
 * server offline to see a failed event kept in Analytics' not-sent store and sent when another
 * screen opens.
 */
package com.calvalia.android.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvalia.android.Analytics;
import com.calvalia.android.ui.activities.ChannelOrCategoryActivity;
import com.calvalia.android.ui.activities.MainChannelActivity;
import com.calvalia.android.ui.activities.NetworkActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;

import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.ContentServer;

/** J55: the app's analytics events reaching the server's analytics endpoints. */
public class MiscAnalyticsTest extends MiscTestBase {

    /** The channels screen from the drawer; a tap on "Training Channel" opens that channel. */
    static ActivityController<? extends Activity> openTrainingChannel() throws Exception {
        Intent intent = new Intent(app(), MainChannelActivity.class)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 21);
        Activity channels = Robolectric.buildActivity(MainChannelActivity.class, intent).setup().get();
        waitForList(channels);
        // Row 0 is the channel whose events carry node_id 120.
        clickRow(list(channels), 0);
        return nextController();
    }

    @Test
    public void openingAndLeavingAChannelSendsItsViewAndTimeSpent() throws Exception {
        signIn("demo@example.com", "demo1234");
        long views = analyticsCount("nodeView", "node_id", "120");
        long spent = analyticsCount("nodeSpentTime", "node_id", "120");
        ActivityController<? extends Activity> channel = openTrainingChannel();
        assertEquals(ChannelOrCategoryActivity.class, channel.get().getClass());
        // Opening the channel sends one nodeView for node 120.
        waitFor(() -> analyticsCount("nodeView", "node_id", "120") == views + 1);
        channel.get().onBackPressed();
        // The full teardown after back is what the test waits on for a single nodeSpentTime.
        channel.pause().stop().destroy();
        waitFor(() -> analyticsCount("nodeSpentTime", "node_id", "120") == spent + 1);
    }

    @Test
    public void eventThatFailedIsKeptAndSentAgainAtTheNextScreen() throws Exception {
        signIn("demo@example.com", "demo1234");
        long views = analyticsCount("nodeView", "node_id", "120");
        Intent intent = new Intent(app(), MainChannelActivity.class)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 21);
        Activity channels = Robolectric.buildActivity(MainChannelActivity.class, intent).setup().get();
        waitForList(channels);
        // The server goes offline only after the list has loaded, so only the channel's nodeView
        // fails.
        ContentServer.setOffline(true);
        clickRow(list(channels), 0);
        nextController();
        // The failed view must be kept as exactly one unsent event.
        waitFor(() -> Analytics.getNotSentEvents(app()).size() == 1);
        ContentServer.setOffline(false);

        Intent networks = new Intent(app(), NetworkActivity.class)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 4);
        // Opening another screen with the server back online is expected to send the kept event.
        Robolectric.buildActivity(NetworkActivity.class, networks).setup();
        waitFor(() -> analyticsCount("nodeView", "node_id", "120") == views + 1);
        // Once sent, the event leaves the not-sent store.
        assertTrue(Analytics.getNotSentEvents(app()).isEmpty());
    }

    @Test
    public void playingAndPausingAVideoAreReported() throws Exception {
        // Every source gets 60 seconds of media, so the player prepares without a downloaded file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        signIn("demo@example.com", "demo1234");
        long plays = analyticsCount("nodePlay", "node_id", "190");
        Intent intent = new Intent(app(), VideoPlayerNowPlayingActivity.class)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 15)
                .putExtra("com.calvalia.android.intent.action.ID", 190L)
                .putExtra("com.calvalia.android.intent.action.SELECTED_ID", 190L)
                .putExtra("com.calvalia.android.intent.action.IS_SD", false)
                .putExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", true)
                .putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", "Standalone clip");
        Activity player = Robolectric.buildActivity(VideoPlayerNowPlayingActivity.class, intent).setup().get();
        waitFor(() -> analyticsCount("nodePlay", "node_id", "190") == plays + 1);

        long pauses = analyticsCount("contentPaused", "node_id", "190");
        View pause = player.findViewById(R.id.pauseBtn);
        // At most two surface taps, stopping once pauseBtn shows. This holds whether the first tap
        // pauses or only reveals the controls.
        for (int tap = 0; tap < 2 && pause.getVisibility() != View.VISIBLE; tap++) {
            player.findViewById(R.id.surfaceView).performClick();
        }
        waitFor(() -> analyticsCount("contentPaused", "node_id", "190") == pauses + 1);
    }

    @Test
    public void sharingAndAddingToFavouritesFromAListRowAreReported() throws Exception {
        signIn("demo@example.com", "demo1234");
        long shares = analyticsCount("nodeShare", "node_id", "120");
        long adds = analyticsCount("listAction", "node_id", "120");
        Intent intent = new Intent(app(), MainChannelActivity.class)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 21);
        Activity channels = Robolectric.buildActivity(MainChannelActivity.class, intent).setup().get();
        waitForList(channels);
        // The row's arrow opens a dialog, and the share button in it reports nodeShare for node
        // 120.
        list(channels).getChildAt(0).findViewById(R.id.listArrow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sharing_fb).performClick();
        waitFor(() -> analyticsCount("nodeShare", "node_id", "120") == shares + 1);

        // Adding the same row to favourites is reported as listAction.
        addToFavourites(channels, 0);
        waitFor(() -> analyticsCount("listAction", "node_id", "120") == adds + 1);
    }
}
