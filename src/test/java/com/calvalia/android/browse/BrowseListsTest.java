/*
 * Browses the content lists the server serves. It goes from the drawer to networks, categories and
 * channels, then into a channel built straight from an intent, its section tabs, a sub-channel's
 * info tab, and an info screen whose pages are web content with links. Screens reached by a tap
 * are either created with nextStarted or, where only the target matters, checked through the
 * started intent's class and extras. A second test rebinds a category row view to another position
 * to check that the tapped category's arrow follows the category, not the view.
 */
package com.calvalia.android.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.CategoriesActivity;
import com.calvalia.android.ui.activities.ChannelOrCategoryActivity;
import com.calvalia.android.ui.activities.InfoActivity;
import com.calvalia.android.ui.activities.InfoScreenActivity;
import com.calvalia.android.ui.activities.LinkNodeActivity;
import com.calvalia.android.ui.activities.MainChannelActivity;
import com.calvalia.android.ui.activities.NetworkActivity;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 3 and 4: networks, categories and channels; a channel with its sections, sub-channel info, info screens. */
public class BrowseListsTest extends BrowseTestBase {

    @Test
    public void networksOpenTheirCategoriesAndDrawerListsAllCategoriesAndChannels() throws Exception {
        BaseActivity home = signIn();
        NetworkActivity networks = drawer(home, "Networks");
        // rows is given the expected count and returns the row names in list order.
        assertEquals(Arrays.asList("Sports Network", "Music Network"), rows(networks.getListView(), 2));
        // Row 1 is the music network, which has a single category.
        tapRow(networks.getListView(), 1);
        CategoriesActivity ofMusic = nextStarted();
        assertEquals("Music Network", ofMusic.getScreenTitle());
        assertEquals(Collections.singletonList("Concerts"), rows(ofMusic.getListView(), 1));

        // The drawer is reachable from any screen, so this step starts from the networks screen.
        CategoriesActivity categories = drawer(networks, "Categories");
        assertEquals(Arrays.asList("Football", "Concerts"), rows(categories.getListView(), 2));
        tapRow(categories.getListView(), 0);
        // The category screen is not built; its id and menu index extras are checked instead.
        Intent football = nextIntent();
        assertEquals(ChannelOrCategoryActivity.class.getName(), football.getComponent().getClassName());
        assertEquals(110, football.getLongExtra(ACTION + "ID", 0));
        assertEquals(32, football.getIntExtra(ACTION + "SELECTED_MENU_INDEX", 0));

        MainChannelActivity channels = drawer(categories, "Channels");
        assertEquals(Collections.singletonList("Training Channel"), rows(channels.getListView(), 1));
        tapRow(channels.getListView(), 0);
        ChannelOrCategoryActivity channel = nextStarted();
        // The channel id comes from the tapped row and is the same value the direct intents below
        // use.
        assertEquals(120, channel.getId());
        assertEquals("Training Channel", channel.getScreenTitle());
    }

    @Test
    public void tappedCategoryKeepsItsArrowWhenRowsAreRecycled() throws Exception {
        BaseActivity home = signIn();
        CategoriesActivity categories = drawer(home, "Categories");
        ListView list = categories.getListView();
        rows(list, 2);
        // Tapping makes row 0 the selected category.
        tapRow(list, 0);
        // The started intent is taken off the queue; the screen it names is not needed.
        nextIntent();
        // the list scrolls: the tapped row's view shows the other category, and the tapped one gets another view
        View tappedView = list.getChildAt(0);
        // The adapter rebinds the tapped row's view to position 1, as scrolling would recycle it.
        list.getAdapter().getView(1, tappedView, list);
        // Position 0 gets the other row's view, so the selected arrow has to come from the
        // adapter's state rather than stay on the old view.
        View otherView = list.getAdapter().getView(0, list.getChildAt(1), list);
        // The recycled view now shows the untapped category and must show the plain arrow.
        assertEquals(R.drawable.network_arrow, arrow(tappedView));
        assertEquals(R.drawable.selected_network_arrow, arrow(otherView));
    }

    private static int arrow(View row) {
        // Compares resource ids, read from the resource the image's drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.listArrow)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void channelListsChildrenBySectionSubChannelShowsInfoAndInfoScreenOpensLinks() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChannelOrCategoryActivity.class)
                .putExtra(ACTION + "SELECTED_MENU_INDEX", 16).putExtra(ACTION + "ID", 120L)
                .putExtra(ACTION + "SCREEN_TITLE", "Training Channel").putExtra(ACTION + "NETWORK_ID", 100L);
        ChannelOrCategoryActivity channel = Robolectric.buildActivity(ChannelOrCategoryActivity.class, open).setup().get();
        assertEquals(Arrays.asList("Training basics", "Match photos", "Stadium anthems", "Club website",
                "Training guide", "Youth Academy"), rows(channel.getListView(), 6));
        // The All tab shows every child, and each other tab filters by section.
        assertEquals(Arrays.asList("All", "Videos", "Photos", "Music"), tabs(channel, R.id.tabs));
        tapTab(channel, R.id.tabs, "Videos");
        // Videos keeps the video node and the sub-channel, which is row 1.
        assertEquals(Arrays.asList("Training basics", "Youth Academy"), rows(channel.getListView(), 2));
        tapRow(channel.getListView(), 1);

        ChannelOrCategoryActivity sub = nextStarted();
        // The sub-channel screen has its own menu index, 35, not the parent's 16.
        assertEquals(35, sub.getSelectedMenuIndex());
        assertEquals(Collections.singletonList("Academy drills"), rows(sub.getListView(), 1));
        // Unlike the parent, the sub-channel has an Info tab, and tapping it starts InfoActivity
        // instead of filtering the list.
        assertEquals(Arrays.asList("All", "Videos", "Info"), tabs(sub, R.id.tabs));
        tapTab(sub, R.id.tabs, "Info");
        InfoActivity info = nextStarted();
        assertEquals("Youth Academy", info.getScreenTitle());
        assertEquals("The academy trains players from 8 to 18.", ((TextView) info.findViewById(R.id.text)).getText().toString());
        tapTab(info, R.id.tabs, "Photos");
        // The Photos tab of the info screen shows an empty list.
        assertEquals(Collections.emptyList(), rows(info.getListView(), 0));

        Intent about = new Intent(RuntimeEnvironment.getApplication(), InfoScreenActivity.class)
                .putExtra(ACTION + "SELECTED_MENU_INDEX", 16).putExtra(ACTION + "ID", 180L)
                .putExtra(ACTION + "SCREEN_TITLE", "About us");
        InfoScreenActivity screen = Robolectric.buildActivity(InfoScreenActivity.class, about).setup().get();
        WebView page = (WebView) screen.findViewById(R.id.web_view);
        // The pages arrive in the background, and the two tabs appear once they have loaded.
        waitFor(() -> tabs(screen, R.id.tabs).size() == 2);
        // pages by order, highest first
        assertEquals(Arrays.asList("Team", "Contact"), tabs(screen, R.id.tabs));
        // The first tab's HTML is loaded as data with a base URL, not as a URL.
        assertEquals("<p>Our team of coaches.</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        tapTab(screen, R.id.tabs, "Contact");
        assertEquals("<p>Write to info@example.com.</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        // Calls the web view client as a tap on a link in the page would; the app opens the link
        // in LinkNodeActivity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:8780/media/page_160.html");
        LinkNodeActivity link = nextStarted();
        assertEquals("http://127.0.0.1:8780/media/page_160.html",
                shadowOf((WebView) link.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
