/*
 * Robolectric tests of the packages and videos screens. After sign-in they open each screen from
 * the drawer, wait for the New / Popular / Other rows built from server data, switch the
 * category-type tabs, and tap items. Each tap is checked through nextIntent, so the target screens
 * are never created. The second test swaps the static App.menuTaskResult between refreshes to make
 * the tab bar hide and return, and puts the saved list back before the last refresh.
 */
package com.calvalia.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calvalia.android.App;
import com.calvalia.android.model.MenuItem;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.MusicActivity;
import com.calvalia.android.ui.activities.PackagesActivity;
import com.calvalia.android.ui.activities.PhotosActivity;
import com.calvalia.android.ui.activities.VideoPackageInfoActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.calvalia.android.ui.activities.VideosActivity;
import com.wbcapp.android.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 5: packages, galleries and albums in New / Popular / Other rows with their tabs; single videos. */
public class BrowsePackagesTest extends BrowseTestBase {

    @Test
    public void packagesGalleriesAlbumsAndVideosShowTheirRowsAndOpenTheirItems() throws Exception {
        BaseActivity home = signIn();
        PackagesActivity packages = drawer(home, "Packages");
        // Waiting for two sections covers the background load; a fixed read right after opening
        // could see an empty layout.
        waitFor(() -> sections(packages).size() == 2);
        assertEquals(Arrays.asList("Packages", "Galleries", "Albums"), tabs(packages, R.id.categoryTypes));
        assertEquals(Arrays.asList("New [Training basics]", "Popular [Training basics]"), sections(packages));
        // The first item in New opens the package info screen, carrying the package's id.
        tap(section(packages, "New"), 0);
        assertOpened(VideoPackageInfoActivity.class, 130);

        tapTab(packages, R.id.categoryTypes, "Galleries");
        assertEquals(Arrays.asList("New [Match photos]"), sections(packages));
        tap(section(packages, "New"), 0);
        Intent gallery = nextIntent();
        assertEquals(PhotosActivity.class.getName(), gallery.getComponent().getClassName());
        // A gallery opens PhotosActivity, and its id travels as SELECTED_ID rather than ID, unlike
        // packages, albums and videos.
        assertEquals(140, gallery.getLongExtra(ACTION + "SELECTED_ID", 0));

        tapTab(packages, R.id.categoryTypes, "Albums");
        assertEquals(Arrays.asList("New [Stadium anthems]", "Popular [Stadium anthems]"), sections(packages));
        tap(section(packages, "Popular"), 0);
        assertOpened(MusicActivity.class, 150);

        VideosActivity videos = drawer(packages, "Videos");
        // A video may sit in two rows at once: Academy drills is in both New and Other.
        waitFor(() -> sections(videos).size() == 3);
        assertEquals(Arrays.asList("New [Standalone clip, Academy drills]", "Popular [Standalone clip]",
                "Other [Academy drills]"), sections(videos));
        tap(section(videos, "Other"), 0);
        Intent play = assertOpened(VideoPlayerNowPlayingActivity.class, 125);
        // A single video is flagged as such, beyond its id.
        assertTrue(play.getBooleanExtra(ACTION + "IS_SINGLE_VIDEO", false));
    }

    @Test
    public void tabBarHiddenForOneTabShowsAgainWhenAFillHasSeveral() throws Exception {
        PackagesActivity packages = drawer(signIn(), "Packages");
        waitFor(() -> tabs(packages, R.id.categoryTypes).size() == 3);
        // the served menu offers only Galleries for one fill, then all three again
        List<List<MenuItem>> menu = App.menuTaskResult;
        MenuItem galleries = null;
        for (MenuItem item : menu.get(0)) {
            galleries = item.getType() == 6 ? item : galleries;
        }
        App.menuTaskResult = Collections.singletonList(Collections.singletonList(galleries));
        // The refresh rebuilds the tabs from the replaced menu result, leaving one tab.
        shadowOf(packages).clickMenuItem(R.id.action_refresh);
        waitFor(() -> tabs(packages, R.id.categoryTypes).size() == 1);
        // The tab count is read from R.id.categoryTypes, while visibility is checked on the
        // R.id.tabs container.
        assertEquals(View.GONE, packages.findViewById(R.id.tabs).getVisibility());
        // Restores the same list object, so later tests see the original menu.
        App.menuTaskResult = menu;
        shadowOf(packages).clickMenuItem(R.id.action_refresh);
        waitFor(() -> tabs(packages, R.id.categoryTypes).size() == 3);
        assertEquals(View.VISIBLE, packages.findViewById(R.id.tabs).getVisibility());
    }

    private static void tap(AdapterView<?> row, int position) {
        // Passes the shown child view, with the position also used as the row id.
        row.performItemClick(row.getChildAt(position), position, position);
    }

    /**
     * Returns the intent so callers can check further extras; a missing ID reads as 0 and fails
     * the comparison.
     */
    private static Intent assertOpened(Class<? extends Activity> screen, long id) throws Exception {
        Intent started = nextIntent();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getLongExtra(ACTION + "ID", 0));
        return started;
    }
}
