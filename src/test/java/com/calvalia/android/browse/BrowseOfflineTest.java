/*
 * Robolectric tests that walk the signed-in app through its drawer. They check that list screens
 * first show rows stored in the local database, then refresh from the test content server, and
 * still show those rows when ContentServer is offline. They use BrowseTestBase's signIn, drawer,
 * rows, sections and waitFor, and reach App's private per-type receive record through reflection
 * to make a stored list look stale. Each screen is opened from the previous one, so later steps
 * rely on earlier visits having filled the database.
 */
package com.calvalia.android.browse;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calvalia.android.App;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Node;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.CategoriesActivity;
import com.calvalia.android.ui.activities.ChannelOrCategoryActivity;
import com.calvalia.android.ui.activities.HomeActivity;
import com.calvalia.android.ui.activities.MainChannelActivity;
import com.calvalia.android.ui.activities.NetworkActivity;
import com.calvalia.android.ui.activities.VideosActivity;

import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.ContentServer;

/** Job 8: a list once loaded comes back from the database, offline too; nodes the server reports deleted leave it. */
public class BrowseOfflineTest extends BrowseTestBase {

    @Test
    public void storedNetworksShowFirstAndServerDeletedNetworkLeaves() throws Exception {
        BaseActivity home = signIn();
        // The first visit fetches the two served networks, so the database holds them before the
        // stale node is added beside them.
        NetworkActivity networks = drawer(home, "Networks");
        rows(networks.getListView(), 2);

        // an earlier session stored network 199 and last received the list on 15 Jan 2015;
        // the server deleted 199 on 1 Feb 2015
        Node old = new Node();
        // A node the server no longer serves; the assertions below expect it listed after the two
        // served networks.
        old.setId(199);
        old.setType(1);
        old.setName("Old Network");
        old.setOrder(3);
        DBManager.saveNodeListFromServer(networks, Collections.singletonList(old), true, 1, 0);
        // Backdates the receive record under key 1, the same type the node was saved with, so that
        // it predates the server's deletion of node 199.
        received(networks.getApp()).put(1, "2015-01-15 00:00:00");

        // The second visit shows the stored copy before the server's reply is applied: both served
        // networks plus the stale one.
        NetworkActivity stored = drawer(networks, "Networks");
        assertEquals(Arrays.asList("Sports Network", "Music Network", "Old Network"), rows(stored.getListView(), 3));
        // The record changes only once a fresh server list has been received, so waiting on it
        // keeps the next visit from racing the background load.
        waitFor(() -> !"2015-01-15 00:00:00".equals(stored.getApp().getDateTypeListReceived(1)));

        // This visit reads a database from which the deleted node has been removed, so only two
        // rows remain.
        NetworkActivity again = drawer(stored, "Networks");
        assertEquals(Arrays.asList("Sports Network", "Music Network"), rows(again.getListView(), 2));
    }

    @Test
    public void listsVisitedOnceShowTheirStoredRowsWithTheServerOffline() throws Exception {
        // Here signIn lands on the home screen, whose two rows are kept as the offline
        // expectation.
        HomeActivity home = (HomeActivity) signIn();
        List<String> homeRows = Arrays.asList("New: Training basics", "Visit the club");
        assertEquals(homeRows, rows(home.getListView(), 2));
        // Each screen is visited once with the server up so that its list is stored; the captured
        // rows become the expectations for the offline pass.
        CategoriesActivity categories = drawer(home, "Categories");
        List<String> categoryRows = rows(categories.getListView(), 2);
        MainChannelActivity channels = drawer(categories, "Channels");
        List<String> channelRows = rows(channels.getListView(), 1);
        VideosActivity videos = drawer(channels, "Videos");
        // The videos screen counts as stored only when its sections are drawn and a receive record
        // for type 10 exists.
        waitFor(() -> !sections(videos).isEmpty() && videos.getApp().getDateTypeListReceived(10) != null);
        // a second visit: the stored copy, then the server's categories again (saving them renews the date)
        received(videos.getApp()).put(2, "2015-01-15 00:00:00");
        CategoriesActivity again = drawer(videos, "Categories");
        waitFor(() -> !"2015-01-15 00:00:00".equals(again.getApp().getDateTypeListReceived(2)));
        // The rows match the first visit, so re-saving the server's list leaves the category list
        // unchanged.
        assertEquals(categoryRows, rows(again.getListView(), 2));

        // With the content server offline, the database is the only source left for each screen
        // below.
        ContentServer.setOffline(true);
        try {
            HomeActivity homeOffline = drawer(again, "Home");
            assertEquals(homeRows, rows(homeOffline.getListView(), 2));
            CategoriesActivity categoriesOffline = drawer(homeOffline, "Categories");
            assertEquals(categoryRows, rows(categoriesOffline.getListView(), 2));
            MainChannelActivity channelsOffline = drawer(categoriesOffline, "Channels");
            assertEquals(channelRows, rows(channelsOffline.getListView(), 1));
            VideosActivity videosOffline = drawer(channelsOffline, "Videos");
            waitFor(() -> !sections(videosOffline).isEmpty());
            // the stored single videos are those under a category or channel
            assertEquals(Arrays.asList("New [Standalone clip]", "Popular [Standalone clip]"), sections(videosOffline));
        } finally {
            // Reset in finally so that a failed assertion cannot leave the shared server offline
            // for the tests that follow.
            ContentServer.setOffline(false);
        }
    }

    /** The app's record of when each list type was last received from the server. */
    @SuppressWarnings("unchecked")
    static Map<Integer, String> received(App app) throws Exception {
        // Field.get hands back the app's own map, not a copy, so a put into it changes what
        // getDateTypeListReceived reports.
        Field received = App.class.getDeclaredField("dateTypeListReceived");
        received.setAccessible(true);
        return (Map<Integer, String>) received.get(app);
    }

    @Test
    public void channelAskedForItsStoredCopyShowsItWithItsSections() throws Exception {
        // Opens the screen for node 120 directly, without signIn; this first build fills the list
        // of six children and stores them.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChannelOrCategoryActivity.class)
                .putExtra(ACTION + "SELECTED_MENU_INDEX", 16).putExtra(ACTION + "ID", 120L)
                .putExtra(ACTION + "SCREEN_TITLE", "Training Channel");
        ChannelOrCategoryActivity first = Robolectric.buildActivity(ChannelOrCategoryActivity.class, open).setup().get();
        rows(first.getListView(), 6);

        // Reuses the same intent with IS_LOADING_FROM_SERVER set to false, so the second screen
        // starts from its stored copy.
        open.putExtra(ACTION + "IS_LOADING_FROM_SERVER", false);
        ChannelOrCategoryActivity cached = Robolectric.buildActivity(ChannelOrCategoryActivity.class, open).setup().get();
        // the stored children come in id order until the server's copy follows
        List<String> shown = rows(cached.getListView(), 6);
        // Sorting makes the check hold whichever of the two orders is on screen when the rows are
        // read.
        Collections.sort(shown);
        assertEquals(Arrays.asList("Club website", "Match photos", "Stadium anthems", "Training basics",
                "Training guide", "Youth Academy"), shown);
        // The tabs come from the channel's sections, with All first; tapping Music narrows the
        // list to its single tagged child.
        assertEquals(Arrays.asList("All", "Videos", "Photos", "Music"), tabs(cached, R.id.tabs));
        tapTab(cached, R.id.tabs, "Music");
        assertEquals(Collections.singletonList("Stadium anthems"), rows(cached.getListView(), 1));
    }
}
