/*
 * Exercises search from a list screen into SearchActivity. openSearch() inflates the screen's
 * options menu into a RoboMenu, clicks the search item and builds the activity that click started.
 * submit() types a query and fires the search editor action. Results land in the shared list,
 * where row() turns a node name into its adapter position for clickRow() and addToFavourites().
 * Tests cover the server search and its analytics event, the three-character minimum, purchase
 * gating of a package video, and searching favourites locally while the server is offline.
 */
package com.calvalia.android.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calvalia.android.model.Node;
import com.calvalia.android.ui.activities.FavoritesActivity;
import com.calvalia.android.ui.activities.SearchActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.calvalia.android.ui.activities.VideosActivity;
import com.calvalia.android.util.iab.IabHelper;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

import server.ContentServer;

/** J40 search: from action_search on a list screen into SearchActivity, the query submitted from its field. */
public class MiscSearchTest extends MiscTestBase {

    static SearchActivity openSearch(Activity from) throws Exception {
        RoboMenu menu = new RoboMenu(from);
        // The menu must be created and must contain action_search; otherwise the click below would
        // have no item to hit.
        assertTrue(from.onCreateOptionsMenu(menu) && menu.findItem(R.id.action_search) != null);
        shadowOf(from).clickMenuItem(R.id.action_search);
        // nextStarted() builds the activity the click queued; the return type is inferred from the
        // caller, here SearchActivity.
        return nextStarted();
    }

    static void submit(SearchActivity search, String query) {
        EditText field = (EditText) search.findViewById(R.id.searchET);
        field.setText(query);
        // Calls the same editor-action path the keyboard's search key would, without sending key
        // events.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static Activity videos() {
        // Menu index 29 and the title are the extras the drawer passes when it opens the videos
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideosActivity.class)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 29)
                .putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", "Videos");
        return Robolectric.buildActivity(VideosActivity.class, intent).setup().get();
    }

    @Test
    public void searchFromVideosFindsServerNodesAndPackageVideoStaysBehindPurchase() throws Exception {
        signIn("demo@example.com", "demo1234");
        SearchActivity search = openSearch(videos());
        // Taking the baseline first lets the wait below require exactly one new search event for
        // this term.
        long searches = analyticsCount("search", "search_term", "passing");
        submit(search, "passing");
        waitForList(search);
        waitFor(() -> analyticsCount("search", "search_term", "passing") == searches + 1);
        clickRow(list(search), row(search, "Lesson 2"));
        // Lesson 2 sits in a package that is not bought, so the tap only shows this toast and no
        // activity is queued, as the next line checks.
        waitFor(() -> toastShown(R.string.package_is_not_purchased));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Scans the adapter from the top and returns the first node with exactly that name; a missing
     * name fails the test with an AssertionError naming it.
     */
    static int row(Activity screen, String name) {
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
            if (name.equals(((Node) list(screen).getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void queryUnderThreeCharactersOnlyShowsTheMinimumLengthMessage() throws Exception {
        SearchActivity search = openSearch(videos());
        submit(search, "ab");
        assertTrue(toastShown(R.string.minimum_search_query_length));
        // Half a second of main-looper time passes, and still no analytics event or adapter
        // appears, so the short query never reached the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, analyticsCount("search", "search_term", "ab"));
        assertNull(list(search).getAdapter());
    }

    @Test
    public void packageVideoOpensWhenOnlyItsHdIsOwned() throws Exception {
        // Owning only the HD SKU is enough to open the package video; the finally block clears the
        // owned SKUs so later tests start with none.
        IabHelper.setOwnedSkusForTest("package_hd_132");
        try {
            signIn("demo@example.com", "demo1234");
            SearchActivity search = openSearch(videos());
            submit(search, "passing");
            waitForList(search);
            clickRow(list(search), row(search, "Lesson 2"));
            assertEquals(VideoPlayerNowPlayingActivity.class, nextStarted().getClass());
        } finally {
            IabHelper.setOwnedSkusForTest();
        }
    }

    @Test
    public void offlineServerSearchFailsWhileFavouritesSearchRunsOnTheLocalDatabase() throws Exception {
        signIn("demo@example.com", "demo1234");
        SearchActivity search = openSearch(videos());
        submit(search, "training");
        waitForList(search);
        // Baseline of listAction events for node 120, so the wait below confirms the favourite was
        // recorded before the server goes offline.
        long adds = analyticsCount("listAction", "node_id", "120");
        addToFavourites(search, row(search, "Training Channel"));
        waitFor(() -> analyticsCount("listAction", "node_id", "120") == adds + 1);

        // While offline, the same query must end in the connection-error toast; the base class's
        // After hook brings the server back online.
        ContentServer.setOffline(true);
        submit(search, "training");
        waitFor(() -> toastShown(R.string.lbl_connection_error));

        Intent intent = new Intent(app(), FavoritesActivity.class)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 10);
        SearchActivity local = openSearch(Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get());
        // "train" is a prefix of the saved name; the favourites search finds exactly that one node
        // without the server.
        submit(local, "train");
        waitForList(local);
        assertEquals(1, list(local).getAdapter().getCount());
        assertEquals("Training Channel", ((Node) list(local).getAdapter().getItem(0)).getName());
    }
}
