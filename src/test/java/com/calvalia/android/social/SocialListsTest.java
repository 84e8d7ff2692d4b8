/*
 * Tests that sign in a fresh user, fill favourites lists and playlists through the share dialog,
 * then open the list screens and check their rows, side-panel names, titles and drag order. The
 * helpers here work on the live views. addToList drives a share dialog that is already open. The
 * row, position and rows helpers read a ListView through its adapter. drag feeds the list a
 * synthetic touch gesture. listOf and waitForPanel poll until the screen has loaded. Server data
 * and the app's shared preferences carry lists and sort order across screens, which lets a
 * reopened screen show what an earlier one changed.
 */
package com.calvalia.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalia.android.model.Node;
import com.calvalia.android.ui.activities.ChannelOrCategoryActivity;
import com.calvalia.android.ui.activities.EditFavoritesActivity;
import com.calvalia.android.ui.activities.EditPlayListActivity;
import com.calvalia.android.ui.activities.FavoritesActivity;
import com.calvalia.android.ui.activities.PlayListActivity;
import com.calvalia.android.ui.activities.PlayListsListActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Job: favourites lists and playlists; and the rules they rest on (HD offset, the user's sort order, lists per user). */
public class SocialListsTest extends SocialTestBase {

    /** In the open share dialog: "Add to ...", the list of this name ticked, OK. */
    static void addToList(String listName) throws Exception {
        // The "Add to" button must be clicked first; dialogView then waits until a showing dialog
        // holds the list layout.
        dialogView(R.id.addToFavorites).performClick();
        LinearLayout lists = (LinearLayout) dialogView(R.id.favoritesListLayout);
        for (int i = 0; i < lists.getChildCount(); i++) {
            // Each row's shareTV text must match exactly, and every row that matches is clicked.
            // If no row matches, nothing is ticked, but OK is still pressed.
            if (listName.equals(((TextView) lists.getChildAt(i).findViewById(R.id.shareTV)).getText().toString())) {
                lists.getChildAt(i).performClick();
            }
        }
        dialogView(R.id.ok).performClick();
        // Runs the main looper briefly so work posted by the OK click happens before the caller
        // goes on.
        frame();
    }

    /**
     * Builds an explicit intent carrying the menu index extra and starts the screen through its
     * full lifecycle, the way a menu entry would.
     */
    static <T extends Activity> T openList(Class<T> cls, int menuIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", menuIndex);
        return open(cls, intent);
    }

    /** The row the list shows at this position (built by its adapter when the list has not laid it out). */
    static View row(ListView list, int position) {
        // getChildAt counts from the first visible row: with rows 3 onward on screen, position 5
        // is child 2. A row that is not laid out gives null, and the adapter then builds a
        // detached view instead.
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    /**
     * Linear search over the adapter's items, each cast to Node; the first item with an equal name
     * wins. A missing name fails with an AssertionError that names it.
     */
    static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Node) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** "Title Subtitle;" of each row. */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        // Checking for a null adapter in the loop condition makes a screen without an adapter
        // yield an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView sub = (TextView) row.findViewById(R.id.list_item_subtitle);
            // The subtitle is optional: a row titled "Academy drills" with subtitle "SD" gives
            // "Academy drills SD;", and a row without a subtitle view gives only its title.
            b.append(((TextView) row.findViewById(R.id.list_item_title)).getText()).append(sub != null ? " " + sub.getText() : "").append(';');
        }
        return b.toString();
    }

    static ListView listOf(Activity a, int count) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.list);
        // Waits for the exact count, so a list still loading, or holding more rows than expected,
        // keeps the wait going.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** The list names in the side panel. */
    static String panel(Activity a) {
        LinearLayout menu = (LinearLayout) a.findViewById(R.id.favoritesMenu);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Reads the favMenuName text of each panel entry, in panel order.
            b.append(((TextView) menu.getChildAt(i).findViewById(R.id.favMenuName)).getText()).append(';');
        }
        return b.toString();
    }

    static void waitForPanel(Activity a, int lists) throws Exception {
        waitFor(() -> ((LinearLayout) a.findViewById(R.id.favoritesMenu)).getChildCount() == lists);
    }

    /** The action bar's home button. */
    static void clickHome(Activity a) {
        // Looks inside the appcompat action bar and clicks its first ImageButton child, the only
        // image button the test relies on there.
        ViewGroup bar = (ViewGroup) a.findViewById(android.support.v7.appcompat.R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no home button");
    }

    /** The channel screen of "Training Channel", as its row opens it. */
    static ListView channel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelOrCategoryActivity.class);
        // Opens the channel screen for id 120 and waits until its list has at least one row.
        intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 16);
        intent.putExtra("com.calvalia.android.intent.action.ID", 120L);
        ChannelOrCategoryActivity a = open(ChannelOrCategoryActivity.class, intent);
        ListView list = (ListView) a.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static void addFromChannel(ListView channel, String name, String listName) throws Exception {
        // The row's arrow has to open the share dialog that addToList then drives.
        row(channel, position(channel, name)).findViewById(R.id.listArrow).performClick();
        addToList(listName);
    }

    /** Drags the row at from by its drag handle onto the row at to. */
    static void drag(ListView list, int from, int to) {
        // The icRemove2 view acts as the drag handle. Its rectangle is moved into list
        // coordinates, because the touch events are sent to the list itself.
        View handle = row(list, from).findViewById(R.id.icRemove2);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        list.offsetDescendantRectToMyCoords(handle, r);
        float x = r.centerX();
        float y = r.centerY();
        // Aims at a quarter of the target row's height: a row with top 0 and height 100 gives a
        // drop point of 25.
        float toY = row(list, to).getTop() + row(list, to).getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        // DOWN at the handle, then five MOVE steps 10 ms apart along a straight line, then UP at
        // the target. From y 150 to 25 the moves land at 125, 100, 75, 50 and 25.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, toY, 0));
        // Lets the list handle the drop and redraw before the caller reads its rows.
        frame();
    }

    @Test
    public void favoritesAddViewCreateRenameHideAndRemove() throws Exception {
        signInNewUser();
        ListView channel = channel();
        // Both clips go into the default first favourites list, in this order.
        addFromChannel(channel, "Training basics", "Favorites 1");
        addFromChannel(channel, "Match photos", "Favorites 1");

        FavoritesActivity favorites = openList(FavoritesActivity.class, 10);
        ListView list = listOf(favorites, 2);
        // The rows keep the order in which the clips were added.
        assertEquals("Training basics;Match photos;", rows(list));
        assertEquals("Favorites 1", text(favorites, R.id.actionBarTitle));

        View panelView = favorites.findViewById(R.id.favfeaturedMenuScrollView);
        // The home button opens the side panel, where addFavoritesList creates one more list.
        clickHome(favorites);
        assertEquals(View.VISIBLE, panelView.getVisibility());
        favorites.findViewById(R.id.addFavoritesList).performClick();
        waitForPanel(favorites, 2);
        assertEquals("Favorites 1;Favorites 2;", panel(favorites));

        clickHome(favorites);
        LinearLayout menu = (LinearLayout) favorites.findViewById(R.id.favoritesMenu);
        ((TextView) menu.getChildAt(1).findViewById(R.id.favMenuName)).setText("Trips");
        menu.getChildAt(1).performClick();
        favorites.findViewById(R.id.ok).performClick();
        assertEquals(View.GONE, panelView.getVisibility());

        // OK leaves the rows in edit mode, with a remove button each
        row(list, position(list, "Match photos")).findViewById(R.id.icRemove).performClick();
        // Removal reaches the list asynchronously, so the test waits for the count to drop before
        // reading rows.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Training basics;", rows(list));

        // A fresh screen reads the data back, which shows that both the removal and the rename
        // were kept.
        FavoritesActivity again = openList(FavoritesActivity.class, 10);
        assertEquals("Training basics;", rows(listOf(again, 1)));
        waitForPanel(again, 2);
        assertEquals("Favorites 1;Trips;", panel(again));
        // "Trips" is hidden, so there is no other list to step to
        assertEquals(View.GONE, again.findViewById(R.id.actionBarRightArrow).getVisibility());
    }

    @Test
    public void playlistPlaysInTurnAndReordersByDragging() throws Exception {
        // Every media source reports 1000 ms, so idling 2 seconds later on lets the first clip run
        // to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signInNewUser();
        // Both clips are added from SD players (the last argument is true), so both rows carry the
        // SD subtitle.
        clip(190, "Standalone clip", true).findViewById(R.id.shareBtn).performClick();
        addToList("Playlists 1");
        clip(125, "Academy drills", true).findViewById(R.id.shareBtn).performClick();
        addToList("Playlists 1");

        PlayListActivity playlist = openList(PlayListActivity.class, 9);
        ListView list = listOf(playlist, 2);
        // The clip added second is listed first here.
        assertEquals("Academy drills SD;Standalone clip SD;", rows(list));
        // A frame lets the rows lay out, so row 0 is the real child and its click reaches the
        // list.
        frame();
        row(list, 0).performClick();
        waitFor(playlist::isPlaying);
        assertEquals("Academy drills", playlist.getVideoNode().getName());
        // the clip ends: the next one is fetched and played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "Standalone clip".equals(playlist.getVideoNode().getName()) && playlist.isPlaying());

        clickHome(playlist);
        // Home and then OK put the rows in edit mode, where the drag handles that drag() needs are
        // shown.
        playlist.findViewById(R.id.ok).performClick();
        frame();
        drag(list, 1, 0);
        assertEquals("Standalone clip SD;Academy drills SD;", rows(list));
        // A newly opened playlist screen shows the dragged order, so the order was stored, not
        // just drawn.
        assertEquals("Standalone clip SD;Academy drills SD;", rows(listOf(openList(PlayListActivity.class, 9), 2)));
    }

    @Test
    public void playlistsListDeletesAndOpensAPlaylist() throws Exception {
        signInNewUser();
        PlayListActivity playlist = openList(PlayListActivity.class, 9);
        waitForPanel(playlist, 1);
        // Each pass adds one playlist and waits for the panel to reach 2, then 3 lists. A click
        // that adds more or fewer lists stalls the wait.
        for (int lists = 2; lists <= 3; lists++) {
            clickHome(playlist);
            playlist.findViewById(R.id.addFavoritesList).performClick();
            waitForPanel(playlist, lists);
        }

        PlayListsListActivity screen = openList(PlayListsListActivity.class, 9);
        ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The edit action shows a delete button on each row.
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        // Row 1 is the second playlist. After it is deleted, the panel later reads "Playlists
        // 1;Playlists 3;".
        View delete = list.getAdapter().getView(1, null, list).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Back leaves edit mode while the screen stays open, so the delete buttons are hidden
        // again.
        screen.onBackPressed();
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.delete).getVisibility());

        // After the deletion, row 1 is the third playlist. The click starts a playlist screen,
        // which is opened from the intent it recorded.
        shadowOf(list).performItemClick(1);
        PlayListActivity opened = open(PlayListActivity.class, nextIntent());
        waitForPanel(opened, 2);
        assertEquals("Playlists 1;Playlists 3;", panel(opened));
        waitFor(() -> "Playlists 3".equals(text(opened, R.id.actionBarTitle)));

        // The edit screens load the same panels. The favourites panel still has only its default
        // list, because the playlist changes don't touch it.
        EditFavoritesActivity editFavorites = openList(EditFavoritesActivity.class, 10);
        waitForPanel(editFavorites, 1);
        assertEquals("Favorites 1;", panel(editFavorites));
        EditPlayListActivity editPlaylist = openList(EditPlayListActivity.class, 9);
        waitForPanel(editPlaylist, 2);
        waitFor(() -> "Playlists 1".equals(text(editPlaylist, R.id.actionBarTitle)));
    }

    /** A playlist opened for a list its menu lacks (one made since the menu loaded) marks no menu list as shown. */
    @Test
    public void playlistOpenedForAListTheMenuLacksStepsToTheMenusList() throws Exception {
        signInNewUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayListActivity.class);
        intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 9);
        // The list id does not appear in the panel, which only holds the default playlist.
        intent.putExtra("FAVORITES_LIST_ID", 999L);
        PlayListActivity playlist = open(PlayListActivity.class, intent);
        // With no matching list, the title falls back to the add-new-playlist string and the right
        // arrow stays visible.
        String title = playlist.getString(R.string.add_new_playlist);
        waitFor(() -> title.equals(text(playlist, R.id.actionBarTitle)));
        assertEquals("Playlists 1;", panel(playlist));
        View next = playlist.findViewById(R.id.actionBarRightArrow);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        waitFor(() -> "Playlists 1".equals(text(playlist, R.id.actionBarTitle)));
    }

    /** HD entries are kept under the list id + 10000: added from the HD player they list as HD, beside the SD entry, and go alone. */
    @Test
    public void hdEntriesAreKeptApartFromSdOnes() throws Exception {
        signInNewUser();
        // The last argument is false, so this opens the HD player. Its entry is stored under the
        // offset list id.
        VideoPlayerNowPlayingActivity hd = clip(190, "Standalone clip", false);
        hd.findViewById(R.id.shareBtn).performClick();
        addToList("Playlists 1");
        clip(190, "Standalone clip", true).findViewById(R.id.shareBtn).performClick();
        // The dialog is opened again from the SD player of the same clip.
        dialogView(R.id.addToFavorites).performClick();
        // the SD clip is not in the list yet
        LinearLayout lists = (LinearLayout) dialogView(R.id.favoritesListLayout);
        // Checks the tick box by the drawable resource it was created from: the first list shows
        // the unticked box even though the HD entry is already in it.
        assertEquals(shadowOf(RuntimeEnvironment.getApplication().getDrawable(R.drawable.red_check_box_off)).getCreatedFromResId(),
                shadowOf(((android.widget.ImageView) lists.getChildAt(0).findViewById(R.id.shareCheckBox)).getDrawable()).getCreatedFromResId());
        lists.getChildAt(0).performClick();
        dialogView(R.id.ok).performClick();
        frame();

        PlayListActivity playlist = openList(PlayListActivity.class, 9);
        ListView list = listOf(playlist, 2);
        // The HD and SD entries of one clip are listed as two rows.
        assertEquals("Standalone clip HD;Standalone clip SD;", rows(list));
        clickHome(playlist);
        playlist.findViewById(R.id.ok).performClick();
        // Removing the HD row leaves the SD entry in place.
        row(list, 0).findViewById(R.id.icRemove).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Standalone clip SD;", rows(list));
    }

    /** The dragged order is kept per user; an item added later goes after the sorted ones. */
    @Test
    public void userSortOrderIsPerUserAndNewItemsGoLast() throws Exception {
        // Keeps the first user's e-mail, because the sort-order preference key is built from it.
        String first = signInNewUser();
        ListView channel = channel();
        addFromChannel(channel, "Training basics", "Favorites 1");
        addFromChannel(channel, "Match photos", "Favorites 1");
        FavoritesActivity favorites = openList(FavoritesActivity.class, 10);
        ListView list = listOf(favorites, 2);
        clickHome(favorites);
        favorites.findViewById(R.id.ok).performClick();
        frame();
        // Dragging row 1 onto row 0 sets this user's order.
        drag(list, 1, 0);
        assertEquals("Match photos;Training basics;", rows(list));

        addFromChannel(channel(), "Stadium anthems", "Favorites 1");
        // The clip added after sorting appears after the two sorted rows.
        assertEquals("Match photos;Training basics;Stadium anthems;", rows(listOf(openList(FavoritesActivity.class, 10), 3)));

        // The second user signs in and adds the same two clips, and sees them in the order they
        // were added, not in the first user's dragged order.
        signIn(newUser(), 10);
        ListView other = channel();
        addFromChannel(other, "Training basics", "Favorites 1");
        addFromChannel(other, "Match photos", "Favorites 1");
        assertEquals("Training basics;Match photos;", rows(listOf(openList(FavoritesActivity.class, 10), 2)));
        // The first user's sort key remains in preferences after another user signs in.
        assertTrue(prefs().contains("FAVORITES_USER_SORT" + first));
    }

    /** Logging out puts the user's list memberships aside; the next user starts with an empty list of his own; logging in again brings them back. */
    @Test
    public void listsBelongToTheUserAcrossLogoutAndLogin() throws Exception {
        String first = signInNewUser();
        addFromChannel(channel(), "Training basics", "Favorites 1");
        FavoritesActivity favorites = openList(FavoritesActivity.class, 10);
        listOf(favorites, 1);
        LinearLayout drawer = (LinearLayout) favorites.findViewById(R.id.featuredMenu);
        // Drawer entries without a featured TextView are skipped; the entry whose text is "Logout"
        // is clicked.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView item = (TextView) drawer.getChildAt(i).findViewById(R.id.featured);
            if (item != null && "Logout".equals(item.getText().toString())) {
                item.performClick();
            }
        }
        // Logging out starts the login screen.
        assertEquals("com.calvalia.android.ui.activities.LoginActivity", nextIntent().getComponent().getClassName());

        signIn(newUser(), 10);
        FavoritesActivity second = openList(FavoritesActivity.class, 10);
        // The new user's default list starts empty.
        assertEquals("", rows(listOf(second, 0)));
        waitForPanel(second, 1);
        assertEquals("Favorites 1;", panel(second));

        // Signing the first user in again brings back that user's one favourite.
        signIn(first, 10);
        FavoritesActivity back = openList(FavoritesActivity.class, 10);
        assertEquals("Training basics;", rows(listOf(back, 1)));
        waitForPanel(back, 1);
    }
}
