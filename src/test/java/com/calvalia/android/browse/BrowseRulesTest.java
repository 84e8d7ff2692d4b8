/*
 * Tests of the rules the browse lists rest on. They cover the New / Other split of a node list, a
 * channel's children grouped into tabs by section tags, lists grouped by network, a network
 * unselected in settings, and a link node handed to the browser. The rule tests build nodes by
 * hand with node, tagged and section, then call the static task methods directly. A bare
 * PhotoActivity serves only as the activity those methods take.
 */
package com.calvalia.android.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calvalia.android.model.Node;
import com.calvalia.android.model.NodeBaseBase;
import com.calvalia.android.model.Section;
import com.calvalia.android.services.tasks.GetNodeListByNetworksTagsTask;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.calvalia.android.services.tasks.GetPackageGalleryAlbumFromDBTask;
import com.calvalia.android.services.tasks.GetPackageGalleryAlbumTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.CategoriesActivity;
import com.calvalia.android.ui.activities.NetworkActivity;
import com.calvalia.android.ui.activities.PhotoActivity;
import com.calvalia.android.ui.activities.SettingsActivity;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rules the lists rest on: New / Popular / Other, grouping by sections and networks, the user's selection. */
public class BrowseRulesTest extends BrowseTestBase {

    @Test
    public void newHoldsTwentyNewestPopularKeepsFavouritedOtherTheRestInServerOrder() {
        List<Node> list = new ArrayList<>();
        // Node i is created on day i, so n22 is newest; every third node gets 0 favourites, the
        // others 30 - i.
        for (int i = 1; i <= 22; i++) {
            Node n = node(i, "n" + i, 0);
            n.setCreated(String.format("2015-01-%02d 10:00:00", i));
            n.setFavouriteCount(i % 3 == 0 ? 0 : 30 - i);
            list.add(n);
        }
        // The 20 newest run from n22 down to n3, leaving out n1 and n2, and the input list keeps
        // its order.
        List<Node> fresh = GetPackageGalleryAlbumFromDBTask.getNewList(list);
        assertEquals(20, fresh.size());
        assertEquals("n22", fresh.get(0).getName());
        assertEquals("n3", fresh.get(19).getName());
        assertEquals("n1", list.get(0).getName());

        // With these counts, the seven returned are exactly the nodes given 0 favourites, in list
        // order; they are taken out of the list, so 22 - 7 = 15 remain, starting n1, n2, n4.
        List<Node> others = GetPackageGalleryAlbumTask.getOthers(list);
        assertEquals(Arrays.asList("n3", "n6", "n9", "n12", "n15", "n18", "n21"), names(others));
        assertEquals(15, list.size());
        assertEquals(Arrays.asList("n1", "n2", "n4"), names(list).subList(0, 3));
    }

    @Test
    public void childrenGroupUnderAllAndTheirSectionsListsUnderAllAndTheirNetwork() {
        // The channel has sections 201 and 202 only; c's tag 204 matches none, so c appears under
        // All alone.
        Node channel = node(120, "Channel", 0);
        channel.setSections(Arrays.asList(section(201, "Videos"), section(202, "Photos")));
        Node a = tagged(node(1, "a", 0), section(201, "Videos"));
        // b lists Photos before Videos, yet it still sits in both tabs, and All keeps the
        // children's given order.
        Node b = tagged(node(2, "b", 0), section(202, "Photos"), section(201, "Videos"));
        Node c = tagged(node(3, "c", 0), section(204, "Music"));
        BaseActivity screen = Robolectric.buildActivity(PhotoActivity.class).create().get();
        GetNodeTask.setChildByTags(screen, channel, Arrays.asList(a, b, c));
        Map<String, List<Node>> tabs = channel.getChildrenByTags();
        assertEquals(3, tabs.size());
        assertEquals(Arrays.asList("a", "b", "c"), names(tabs.get("All")));
        assertEquals(Arrays.asList("a", "b"), names(tabs.get("Videos")));
        assertEquals(Collections.singletonList("b"), names(tabs.get("Photos")));

        // Only Football is a known category; hidden is unselected and so must not appear under any
        // key.
        LinkedHashMap<Long, NodeBaseBase> networks = new LinkedHashMap<>();
        networks.put(100L, new NodeBaseBase(node(100, "Sports", 0)));
        networks.put(101L, new NodeBaseBase(node(101, "Music", 0)));
        LinkedHashMap<Long, NodeBaseBase> categories = new LinkedHashMap<>();
        categories.put(110L, new NodeBaseBase(node(110, "Football", 100)));
        Node football = node(110, "Football", 100);
        Node concerts = node(111, "Concerts", 101);
        Node hidden = node(112, "Hidden", 100);
        hidden.setSelected(false);
        Map<String, List<Node>> all = GetNodeListByNetworksTagsTask.getNodeListByNetworksTags(screen, 2,
                new ArrayList<>(Arrays.asList(football, concerts, hidden)), categories, networks, -1, false);
        // Keys follow the network map's insertion order after All; Concerts is filed under Music
        // through its parent id 101, with no category entry needed.
        assertEquals(Arrays.asList("All", "Sports", "Music"), new ArrayList<>(all.keySet()));
        assertEquals(Arrays.asList("Football", "Concerts"), names(all.get("All")));
        assertEquals(Collections.singletonList("Concerts"), names(all.get("Music")));
        // Passing network 101 leaves Music as the only key, so Football and the All group drop
        // out.
        Map<String, List<Node>> ofMusic = GetNodeListByNetworksTagsTask.getNodeListByNetworksTags(screen, 2,
                new ArrayList<>(Arrays.asList(football, concerts)), categories, networks, 101, false);
        assertEquals(Collections.singletonList("Music"), new ArrayList<>(ofMusic.keySet()));
        // a channel's list is filed under the network of its category
        Map<String, List<Node>> channels = GetNodeListByNetworksTagsTask.getNodeListByNetworksTags(screen, 3,
                new ArrayList<>(Collections.singletonList(node(120, "Training", 110))), categories, networks, 110, false);
        assertEquals(Collections.singletonList("Training"), names(channels.get("Sports")));
    }

    @Test
    public void networkUnselectedInSettingsLeavesTheNetworkAndCategoryLists() throws Exception {
        SettingsActivity settings = drawer(signIn(), "Settings");
        // The My Networks screen opens from settings, not from the drawer.
        settings.findViewById(R.id.myNetworks).performClick();
        NetworkActivity mine = nextStarted();
        ListView list = mine.getListView();
        assertEquals(Arrays.asList("Sports Network", "Music Network"), rows(list, 2));
        // Unticking row 1, Music Network, keeps it in this selection list, where it can be ticked
        // again.
        tapRowPart(list, 1, R.id.cb_off);
        assertEquals(Arrays.asList("Sports Network", "Music Network"), names(list.getAdapter()));

        // The drawer's lists then leave out the unselected network and the category under it.
        NetworkActivity networks = drawer(settings, "Networks");
        assertEquals(Collections.singletonList("Sports Network"), rows(networks.getListView(), 1));
        CategoriesActivity categories = drawer(networks, "Categories");
        assertEquals(Collections.singletonList("Football"), rows(categories.getListView(), 1));
    }

    @Test
    public void linkNodeMarkedForTheBrowserOpensTheBrowser() throws Exception {
        BaseActivity home = signIn();
        Node link = node(160, "Club website", 120);
        // A node of type 13 with openInBrowser set to 1 yields a plain ACTION_VIEW intent carrying
        // the node's url.
        link.setType(13);
        link.setUrl("http://127.0.0.1:8780/media/page_160.html");
        link.setOpenInBrowser(1);
        home.openActivity(link);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8780/media/page_160.html", browser.getDataString());
    }

    private static void tapRowPart(ListView list, int position, int id) {
        // Child views are indexed from the first visible row, so the adapter position is shifted
        // by it.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id).performClick();
    }

    /**
     * Other fields keep Node's defaults; the tests rely on nodes counting as selected unless
     * setSelected(false) is called.
     */
    private static Node node(long id, String name, long parentId) {
        Node n = new Node();
        n.setId(id);
        n.setName(name);
        n.setParentId(parentId);
        return n;
    }

    private static Node tagged(Node n, Section... tags) {
        n.setTags(Arrays.asList(tags));
        return n;
    }

    private static Section section(long id, String name) {
        Section s = new Section();
        s.setId(id);
        s.setName(name);
        return s;
    }

    private static List<String> names(List<Node> nodes) {
        List<String> out = new ArrayList<>();
        for (Node n : nodes) {
            out.add(n.getName());
        }
        return out;
    }
}
