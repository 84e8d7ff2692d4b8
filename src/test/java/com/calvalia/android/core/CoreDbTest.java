/*
 * Tests of DBManager against node lists fetched from the test content server. serverList posts a
 * list query and parses the reply with NodeParser, and each test stores one or two such lists
 * through a LoginActivity before reading nodes back. The second save holds the children of node
 * 130. Reading 130 with its children, and unselecting it, therefore depend on both saves having
 * run first.
 */
package com.calvalia.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvalia.android.App;
import com.calvalia.android.AppTestBase;
import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.Feature;
import com.calvalia.android.model.InnerNodeDataToSave;
import com.calvalia.android.model.Node;
import com.calvalia.android.parsers.NodeParser;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.LoginActivity;
import com.calvalia.android.util.HttpUtil;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** DBManager saving node lists the server sent and reading them back through the app's DatabaseHelper. */
public class CoreDbTest extends AppTestBase {

    static List<Node> serverList(String query) throws Exception {
        // The query carries the literal token=null, and the post sends no body.
        return new NodeParser(HttpUtil.post(Constants.Urls.LIST_URL + "?" + query + "&token=null", null)).getNodes();
    }

    static List<Long> ids(List<Node> nodes) {
        List<Long> out = new ArrayList<>();
        for (Node n : nodes) {
            out.add(n.getId());
        }
        return out;
    }

    @Test
    public void savedNodeListReadsBackWithAssetsTagsFeaturesAndChildren() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DBManager.saveNodeListFromServer(activity, serverList("parent_id=120"), false, -1, 0);
        // Stores the children of node 130, 131 and 132, which the reads below expect under that
        // node.
        DBManager.saveNodeListFromServer(activity, serverList("parent_id=130&type=10"), false, 10, 0);

        // The stored children of 120 come back in ascending id order, with 130 second.
        List<Node> stored = DBManager.getNodeList(activity, -1, -1, false, -1, 120L, true, true);
        assertEquals(Arrays.asList(121L, 130L, 140L, 150L, 160L, 170L), ids(stored));
        Node pkg = stored.get(1);
        assertEquals("Training basics", pkg.getName());
        assertEquals("Videos", pkg.getTags().get(0).getName());
        List<String> features = new ArrayList<>();
        for (Feature f : pkg.getFeatures()) {
            features.add(f.getName());
        }
        assertTrue(features.contains("Top 10"));
        assertEquals(2, pkg.getAssets().size());
        // Stored assets keep their files with the format each file had.
        assertEquals("trailer", pkg.getAssets().get(1).getFiles().get(0).getFormat());

        // Asking with children attaches 131 and 132 with their own assets, captions and files.
        Node withChildren = DBManager.getNode(activity, 130L, 10, true);
        assertEquals(Arrays.asList(131L, 132L), ids(withChildren.getChildren()));
        Asset video = withChildren.getChildren().get(0).getAssets().get(0);
        assertEquals("Stretch first", video.getCaptions().get(0).getText());
        assertEquals("hd", video.getFiles().get(1).getFormat());
    }

    @Test
    public void unselectingAPackageUnselectsItsVideos() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DBManager.saveNodeListFromServer(activity, serverList("parent_id=120"), false, -1, 0);
        DBManager.saveNodeListFromServer(activity, serverList("parent_id=130&type=10"), false, 10, 0);

        Node pkg = DBManager.getNode(activity, 130L, -1, false);
        pkg.setSelected(false);
        // Unselecting the package carries to its two videos, while its sibling 140 stays selected.
        DBManager.setSelect(activity, pkg, null);
        for (long id : new long[] {130L, 131L, 132L}) {
            assertFalse(DBManager.getNode(activity, id, -1, false).isSelected());
        }
        assertTrue(DBManager.getNode(activity, 140L, -1, false).isSelected());
    }

    @Test
    public void favouritesLeaveOutStateWhoseNodeIsNotStored() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DBManager.saveNodeListFromServer(activity, serverList("parent_id=120"), false, -1, 0);
        Node pkg = DBManager.getNode(activity, 130L, -1, false);
        pkg.setFavoritesListIds(new ArrayList<>(Arrays.asList(5L)));
        // Saves the user's state for node 130, whose favourites list now holds 5.
        DBManager.saveInnerNodeData(activity, pkg);
        // the user's state of network 100, on the same list, restored at login; this device holds no row of that node
        InnerNodeDataToSave restored = new InnerNodeDataToSave(pkg.getInnerAppNode());
        restored.setId(100);
        ((App) activity.getApplication()).getsDBHelper().<Dao<InnerNodeDataToSave, UUID>, InnerNodeDataToSave>getDao(
                InnerNodeDataToSave.class).create(restored);

        // Only node 130 comes back for list 5, and the search finds it as well; the state row for
        // 100 adds nothing because its node is not stored.
        assertEquals(Arrays.asList(130L), ids(DBManager.getFavorites(activity, 5, true)));
        assertEquals(Arrays.asList(130L), ids(DBManager.search(activity, "training", 10, -1)));
    }
}
