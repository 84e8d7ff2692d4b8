/*
 * These shared steps let the media tests move through the app as a user does. signIn fills the
 * login form, menu taps a drawer item by its MenuItem tag, and tapRow finds a row by name in any
 * visible list of the view tree. The @Before hook installs a ShadowMediaPlayer provider that
 * prepares only non-empty files under ichannel in internal or external storage, so "playing"
 * implies "downloaded". row forces a fixed 480×1600 layout so the ListView has child views to tap.
 * tabs, listed, text and shown read back what the screen displays.
 */
package com.calvalia.android.media;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalia.android.AppTestBase;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.MenuItem;
import com.calvalia.android.model.Node;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.LoginActivity;
import com.wbcapp.android.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the media tests: signing in, opening a screen as the app does, the tabs and lists it shows. */
public abstract class MediaTestBase extends AppTestBase {

    /** Robolectric's MediaPlayer knows no real decoder: it prepares a data source only when it is a file on disk. */
    @Before
    public void playFilesOnDisk() {
        // Ten seconds is the length the position checks in the tests are worked out against.
        playFilesOnDisk(10000);
    }

    /** Files on disk play for this many milliseconds. */
    static void playFilesOnDisk(int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Both the internal files dir and external storage are searched, so downloads are
            // found in either place.
            File[] dirs = {new File(RuntimeEnvironment.getApplication().getFilesDir(), "ichannel"),
                    new File(android.os.Environment.getExternalStorageDirectory(), "ichannel")};
            for (File dir : dirs) {
                File[] files = dir.listFiles();
                // listFiles gives null for a missing directory, and the loop condition skips it.
                for (int i = 0; files != null && i < files.length; i++) {
                    // Empty files don't count. The player's source is compared with a DataSource
                    // built from the file's path.
                    if (files[i].length() > 0 && DataSource.toDataSource(files[i].getPath()).equals(source)) {
                        return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
                    }
                }
            }
            // With no MediaInfo, any source that isn't a downloaded file does not prepare.
            return null;
        });
    }

    /** The user's start: the launcher, the splash, signing in on the login screen; returns the first menu screen. */
    static BaseActivity signIn() throws Exception {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.email)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.pass)).setText("demo1234");
        login.findViewById(R.id.signinBtn).performClick();
        // The screen that sign-in starts is returned.
        return nextStarted();
    }

    /** Taps the drawer item with this title and returns the screen it opens. */
    static <T extends Activity> T menu(Activity from, String title) throws Exception {
        ViewGroup drawer = from.findViewById(R.id.featuredMenu);
        // The drawer is filled only after its items load, so clicking waits until it has children.
        waitFor(() -> drawer.getChildCount() > 0);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View item = drawer.getChildAt(i).findViewById(R.id.featured);
            // Children whose featured view lacks a MenuItem tag are skipped.
            if (item != null && item.getTag() instanceof MenuItem && title.equals(((MenuItem) item.getTag()).getTitle())) {
                item.performClick();
                return nextStarted();
            }
        }
        // Reached only when no item has this title.
        throw new AssertionError("no menu item " + title);
    }

    /** Waits until the screen lists a node with this name in any of its lists, taps it, returns the screen it opens. */
    static <T extends Activity> T tapRow(Activity from, String name) throws Exception {
        // The one-element array lets the lambda hand the found list out, because lambdas capture
        // only effectively final locals.
        final AdapterView<?>[] found = new AdapterView<?>[1];
        waitFor(() -> (found[0] = listing(from.getWindow().getDecorView(), name)) != null);
        AdapterView<?> list = found[0];
        // listing only returns lists whose names contain the name, so indexOf is never -1 here.
        int position = names(list).indexOf(name);
        // A list with an item-click listener gets performItemClick with a freshly built row and
        // the position as id. Otherwise the rows handle taps themselves, so the laid-out row is
        // clicked.
        if (list.getOnItemClickListener() != null) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        } else {
            row(from, position).performClick();
        }
        return nextStarted();
    }

    /**
     * Depth-first search that returns the first visible AdapterView listing the name. Only the
     * AdapterView's own visibility is checked, so children of hidden groups are still searched.
     */
    static AdapterView<?> listing(View view, String name) {
        if (view.getVisibility() == View.VISIBLE && view instanceof AdapterView && names((AdapterView<?>) view).contains(name)) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = listing(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A null adapter gives an empty list. Every item must be a Node or an Asset, because anything
     * else fails the Asset cast.
     */
    private static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof Node ? ((Node) item).getName() : ((Asset) item).getTitle());
        }
        return names;
    }

    /** Lets the app's background work run on for a second of real time. */
    static void settle() throws Exception {
        // Wall-clock time is used, not Robolectric's clock, so real background threads get to run.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Opens a screen with the extras a list row passes to it (BaseActivity.openActivity). */
    static <T extends Activity> T open(Class<T> cls, long id, int menuIndex) {
        // Only the menu index and ID are passed. The activity is returned after create, start and
        // resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", menuIndex);
        intent.putExtra("com.calvalia.android.intent.action.ID", id);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static List<String> tabs(Activity a) {
        List<String> names = new ArrayList<>();
        ViewGroup tabs = a.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Tab names come back in display order, read from each child's tab TextView.
            names.add(((TextView) tabs.getChildAt(i).findViewById(R.id.tab)).getText().toString());
        }
        return names;
    }

    static void tab(Activity a, String name) {
        // Tabs are found by a tag equal to their name.
        a.findViewById(R.id.tabs).findViewWithTag(name).performClick();
    }

    static List<String> listed(Activity a) {
        return names((ListView) a.findViewById(R.id.list));
    }

    /** The row a user taps in the screen's list, after a layout pass. */
    static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.list);
        // The fixed 480×1600 px measure and layout make the ListView create its visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // getChildAt counts from the first visible position, so a row that is scrolled out of view
        // gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
