/*
 * Covers the drawer menu the server sends and the screens behind it. The first test opens the
 * drawer with the home button, checks every entry's title, and taps each entry to check the
 * started intent's class, menu item and title. It then confirms More starts nothing, finds a badge
 * with the new user's unread count, refreshes a list and logs out. The second test checks the home
 * list, the featured banner's rotating dots, a photo row's target, a second visit to home, and the
 * about entry forwarding to its first node's info screen.
 */
package com.calvalia.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalia.android.model.MenuItem;
import com.calvalia.android.ui.activities.AppmenuNodeActivity;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.HomeActivity;
import com.calvalia.android.ui.activities.InfoScreenActivity;
import com.calvalia.android.ui.activities.LoginActivity;
import com.calvalia.android.ui.activities.MainActivity;
import com.calvalia.android.ui.activities.NetworkActivity;
import com.calvalia.android.ui.activities.PhotosActivity;
import com.readystatesoftware.viewbadger.BadgeView;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1 and 2: the server's drawer menu with badges and refresh; the featured, home and app-menu screens. */
public class BrowseMenuTest extends BrowseTestBase {

    @Test
    public void drawerShowsServerMenuWithBadgeOpensEachScreenAndRefreshReloads() throws Exception {
        // A new user is signed in so the unread message count is known.
        BaseActivity home = signIn(newUser(), "browse123");
        // the home button opens the drawer; its slide runs as the screen draws frames
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // android.R.id.home is the action bar's home button.
        shadowOf(home).clickMenuItem(android.R.id.home);
        // The drawer only advances its slide when drawn, so each loop step moves the clock 20 ms
        // and draws one frame onto an offscreen bitmap; 40 steps allow 800 ms.
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            home.getWindow().getDecorView().draw(frame);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // No badge entry is expected in the home screen's drawer, while the networks screen's
        // drawer, checked below, has one.
        assertEquals(Arrays.asList("Home", "Networks", "Categories", "Channels", "Packages", "Galleries", "Albums",
                "Videos", "Featured", "About us", "Messages", "Playlists", "Favorites", "Settings", "More", "Logout"),
                drawerTexts(home));

        // Each drawer title paired with the simple class name of the screen it must start.
        String[][] screens = {{"Home", "HomeActivity"}, {"Networks", "NetworkActivity"},
                {"Categories", "CategoriesActivity"}, {"Channels", "MainChannelActivity"},
                {"Packages", "PackagesActivity"}, {"Galleries", "GaleriesActivity"}, {"Albums", "AlbumsActivity"},
                {"Videos", "VideosActivity"}, {"Featured", "MainActivity"}, {"About us", "AppmenuNodeActivity"},
                {"Messages", "MessagesListActivity"}, {"Playlists", "PlayListActivity"},
                {"Favorites", "FavoritesActivity"}, {"Settings", "SettingsActivity"}};
        for (String[] s : screens) {
            drawerItem(home, s[0]).performClick();
            Intent started = nextIntent();
            // The title is the assertion message, so a failure names the entry.
            assertEquals(s[0], "com.calvalia.android.ui.activities." + s[1], started.getComponent().getClassName());
            assertEquals(s[0], ((MenuItem) started.getSerializableExtra(ACTION + "MENU_ITEM")).getTitle());
            assertEquals(s[0], started.getStringExtra(ACTION + "SCREEN_TITLE"));
        }
        // More opens nothing, so the started-activity queue stays empty.
        drawerItem(home, "More").performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        NetworkActivity networks = drawer(home, "Networks");
        ListView list = networks.getListView();
        rows(list, 2);
        // the menu the signed-in user's first screen fetched: a new user has the one broadcast message unread
        assertEquals(Arrays.asList("Messages", "badge 1", "Playlists"), drawerTexts(networks).subList(10, 13));
        // Holds the current adapter so the refresh shows up as a new adapter replacing it.
        Object shown = list.getAdapter();
        shadowOf(networks).clickMenuItem(R.id.action_refresh);
        waitFor(() -> list.getAdapter() != shown);
        assertEquals(Arrays.asList("Sports Network", "Music Network"), rows(list, 2));

        drawerItem(networks, "Logout").performClick();
        // Logout must start the login screen.
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void featuredListRotatesBannerHomeListsBannersAppMenuOpensItsFirstNode() throws Exception {
        BaseActivity home = signIn();
        assertTrue(home instanceof HomeActivity);
        assertEquals(Arrays.asList("New: Training basics", "Visit the club"), rows(home.getListView(), 2));

        MainActivity featured = drawer(home, "Featured");
        assertEquals(Arrays.asList("Training basics", "Match photos", "Stadium anthems", "Standalone clip"),
                rows(featured.getListView(), 4));
        LinearLayout dots = (LinearLayout) featured.findViewById(R.id.dotLayout);
        // One dot per featured row, four in all.
        assertEquals(4, dots.getChildCount());
        int[] shown = new int[1];
        // Waits until some dot is white and records which one.
        waitFor(() -> (shown[0] = currentDot(dots)) >= 0);
        // Advancing the clock 5 s must move the banner on by one, wrapping from dot 3 to dot 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        waitFor(() -> currentDot(dots) == (shown[0] + 1) % 4);

        tapRow(featured.getListView(), 1);
        Intent photos = nextIntent();
        assertEquals(PhotosActivity.class.getName(), photos.getComponent().getClassName());
        // The photo row passes its id as SELECTED_ID; the default of -1 would show that the extra
        // is missing.
        assertEquals(140, photos.getLongExtra(ACTION + "SELECTED_ID", -1));

        // the home list again: its stored copy first, then the server's
        HomeActivity again = drawer(featured, "Home");
        assertEquals(Arrays.asList("New: Training basics", "Visit the club"), rows(again.getListView(), 2));

        // The app-menu screen starts the screen of its first node right away, so an info screen
        // follows.
        AppmenuNodeActivity about = drawer(again, "About us");
        InfoScreenActivity info = nextStarted();
        assertEquals(180, info.getId());
        assertEquals("About us", info.getScreenTitle());
    }

    private static List<String> drawerTexts(Activity screen) {
        List<String> titles = new ArrayList<>();
        for (TextView t : texts(screen.findViewById(R.id.featuredMenu))) {
            // BadgeView texts get a prefix, so a badge shows in the list as, e.g., "badge 1".
            titles.add((t instanceof BadgeView ? "badge " : "") + t.getText());
        }
        return titles;
    }

    /** The index of the white (current) dot of the banner, or -1. */
    private static int currentDot(LinearLayout dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // The current dot is the one whose image was created from white_dot.
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.white_dot) {
                return i;
            }
        }
        return -1;
    }
}
