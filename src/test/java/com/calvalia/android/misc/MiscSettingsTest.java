/*
 * Covers the settings screen reached from the drawer. untick() follows a settings row into its "my
 * ..." list, clears one node's checkbox and checks that its model is no longer selected.
 * fromDrawer() then reopens the matching drawer screen, so names() can show that the cleared node
 * is gone and the others remain. Other tests check that the notification switch is stored per user
 * in shared preferences and drawn with the matching checkbox drawable. They also check that help,
 * about and the video manager rows open their targets.
 */
package com.calvalia.android.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvalia.android.model.Node;
import com.calvalia.android.ui.activities.CategoriesActivity;
import com.calvalia.android.ui.activities.MainChannelActivity;
import com.calvalia.android.ui.activities.NetworkActivity;
import com.calvalia.android.ui.activities.SettingsActivity;
import com.calvalia.android.ui.activities.VideoManagerActivity;
import com.calvalia.android.ui.activities.VideoPackageInfoActivity;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J50-J52: the settings screen from the drawer. */
public class MiscSettingsTest extends MiscTestBase {

    static SettingsActivity settings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 11)
                .putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", "Settings");
        // Built as a new activity each call, so every call reads the stored settings afresh.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Opens a list screen as the drawer does, with its menu index, and waits for its list. */
    static <T extends Activity> T fromDrawer(Class<T> cls, int index) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", index);
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        // Waits only for an adapter to be set, not for rows, so a screen whose list ends up empty
        // still returns.
        waitFor(() -> list(screen).getAdapter() != null);
        return screen;
    }

    /**
     * Reads names from the adapter in adapter order, including rows not yet laid out on screen.
     */
    static List<String> names(Activity screen) {
        ListView list = list(screen);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Node) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** In a "my ..." list opened from settings, taps the checkbox of the named row and waits for it to be saved. */
    static void untick(Activity settings, int rowId, String name) throws Exception {
        settings.findViewById(rowId).performClick();
        Activity mine = nextStarted();
        // The list must be started with OPENED_FROM_SETTINGS set; a missing extra reads as false
        // and fails here.
        assertTrue(mine.getIntent().getBooleanExtra("OPENED_FROM_SETTINGS", false));
        waitForList(mine);
        // The adapter position is used below as a child index, which matches only while the list
        // is scrolled to its top.
        int row = names(mine).indexOf(name);
        // Waits until that row has been laid out, because its checkbox is reached through the
        // child view.
        waitFor(() -> list(mine).getChildCount() > row);
        list(mine).getChildAt(row).findViewById(R.id.cb_off).performClick();
        // Checks the model right after the click; no server round trip is awaited here.
        assertFalse(((Node) list(mine).getAdapter().getItem(row)).isSelected());
    }

    @Test
    public void unselectedNetworkLeavesTheNetworksList() throws Exception {
        signIn(newUser(), "secret12");
        untick(settings(), R.id.myNetworks, "Music Network");
        // Index 4 opens the networks list; Sports Network must stay while Music Network is gone.
        List<String> shown = names(fromDrawer(NetworkActivity.class, 4));
        assertTrue(shown.contains("Sports Network"));
        assertFalse(shown.contains("Music Network"));
    }

    @Test
    public void unselectedCategoryAndChannelLeaveTheirLists() throws Exception {
        signIn(newUser(), "secret12");
        untick(settings(), R.id.myCategories, "Concerts");
        List<String> categories = names(fromDrawer(CategoriesActivity.class, 5));
        assertTrue(categories.contains("Football"));
        assertFalse(categories.contains("Concerts"));

        // A second settings screen is built for the channel row, and the channels list is then
        // opened with index 21.
        untick(settings(), R.id.myChannels, "Training Channel");
        assertFalse(names(fromDrawer(MainChannelActivity.class, 21)).contains("Training Channel"));
    }

    /**
     * Returns the drawable resource the row's checkbox image was created from, so tests compare it
     * with red_check_box_on or red_check_box_off.
     */
    static int checkBox(Activity screen, int rowId) {
        ImageView box = (ImageView) screen.findViewById(rowId).findViewById(R.id.shareCheckBox);
        return shadowOf(box.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationSwitchIsStoredForTheSignedInUser() throws Exception {
        String email = newUser();
        signIn(email, "secret12");
        SettingsActivity settings = settings();
        settings.findViewById(R.id.notifyOnSelectedChannels).performClick();
        // The key is NOTIFY_ON_SELECTED_CHANNELS followed by the e-mail, giving each user their
        // own switch; the default of true means an unsaved value fails this check.
        assertFalse(app().getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE)
                .getBoolean("NOTIFY_ON_SELECTED_CHANNELS" + email, true));
        // Fresh settings screens must read the value back: the channel box is off and the network
        // box, untouched, stays on.
        assertEquals(R.drawable.red_check_box_off, checkBox(settings(), R.id.notifyOnSelectedChannels));
        assertEquals(R.drawable.red_check_box_on, checkBox(settings(), R.id.notifyOnSelectedNetworks));
    }

    @Test
    public void helpAboutAndVideoManagerOpenTheirScreens() throws Exception {
        // These rows work without signing in.
        SettingsActivity settings = settings();
        settings.findViewById(R.id.help).performClick();
        Activity help = nextStarted();
        assertEquals(VideoPackageInfoActivity.class, help.getClass());
        // Help opens a package info screen for node 1911, whose text then loads and appears.
        assertEquals(1911L, help.getIntent().getLongExtra("com.calvalia.android.intent.action.ID", 0));
        waitFor(() -> texts(help).contains("How to browse, buy and download."));

        settings.findViewById(R.id.aboutIchannel).performClick();
        // About is an ACTION_VIEW intent carrying the about_url string, not a screen of the app,
        // so the raw intent is checked instead of being built.
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(settings.getString(R.string.about_url), about.getDataString());

        settings.findViewById(R.id.videoManager).performClick();
        assertEquals(VideoManagerActivity.class, nextStarted().getClass());
    }
}
