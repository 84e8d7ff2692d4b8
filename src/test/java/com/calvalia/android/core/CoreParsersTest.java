/*
 * Runs the node, menu and result-info parsers on replies fetched from the server that runs
 * alongside the tests, and on two JSON strings built inline. Every fetch goes through the get
 * helper. The names helper flattens sections to their names so that a whole list compares in one
 * assertion. Each test builds a new parser for each reply and reads its results through getters,
 * so the tests share nothing beyond the server's data.
 */
package com.calvalia.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvalia.android.AppTestBase;
import com.calvalia.android.Constants;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.Caption;
import com.calvalia.android.model.MenuItem;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.Section;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.MenuParser;
import com.calvalia.android.parsers.NodeParser;
import com.calvalia.android.parsers.TaskResultInfoParser;
import com.calvalia.android.util.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The parsers on real replies of the running server (and one hand-written node with faulty parts). */
public class CoreParsersTest extends AppTestBase {

    /**
     * Every request goes through HttpUtil.post with null as its second argument, so all parameters
     * must be written into the query string of url.
     */
    static String get(String url) {
        return HttpUtil.post(url, null);
    }

    /**
     * Keeps the sections' order, so comparing against a fixed list also checks the order the
     * parser kept.
     */
    static List<String> names(List<Section> sections) {
        List<String> out = new ArrayList<>();
        for (Section s : sections) {
            out.add(s.getName());
        }
        return out;
    }

    @Test
    public void nodeWithAssetsFilesSectionsAndChildren() throws Exception {
        // The token parameter carries the literal text null. Node 120's reply carries sections,
        // assets and files, all of which are checked below.
        Node channel = new NodeParser(get(Constants.Urls.NODE_URL + "?id=120&token=null")).getNode();
        assertEquals("Training Channel", channel.getName());
        assertEquals(110, channel.getParentId());
        assertEquals(Arrays.asList("Videos", "Photos", "Music"), names(channel.getSections()));
        Asset image = channel.getAssets().get(0);
        assertEquals(2, image.getType());
        assertEquals("full", image.getFiles().get(0).getFormat());
        // The \d+ accepts any port number, so the check holds whichever port the server got; only
        // the host, the path and the file name are fixed.
        assertTrue(image.getFiles().get(0).getUrl().matches("http://127\\.0\\.0\\.1:\\d+/media/8120_full\\.png"));
        assertEquals(5, channel.getAssets().get(1).getType());
        Node pkg = new NodeParser(get(Constants.Urls.NODE_URL + "?id=130&token=null")).getNode();
        // Recommended ids come back as Long, hence 190L. getRecommended gives the matching node
        // objects, here the one named Standalone clip.
        assertEquals(Arrays.asList(190L), pkg.getRecommendedIds());
        assertEquals("Standalone clip", pkg.getRecommended().get(0).getName());

        // A list reply carries both the nodes and a list of deleted nodes. The children of 130
        // must come in the server's order, 131 then 132.
        NodeParser children = new NodeParser(get(Constants.Urls.LIST_URL + "?parent_id=130&type=10&token=null"));
        List<Node> lessons = children.getNodes();
        assertEquals(Arrays.asList(131L, 132L), Arrays.asList(lessons.get(0).getId(), lessons.get(1).getId()));
        assertTrue(children.getDeletedNodes().isEmpty());
        Asset video = lessons.get(0).getAssets().get(0);
        assertEquals(1, video.getCaptionIsAllowed());
        Caption caption = video.getCaptions().get(0);
        assertEquals("Stretch first", caption.getText());
        assertEquals(6, caption.getStop());
        assertEquals(Arrays.asList("sd", "hd"), Arrays.asList(video.getFiles().get(0).getFormat(), video.getFiles().get(1).getFormat()));
        // The play time is a double and is compared with zero tolerance.
        assertEquals(1.0, video.getFiles().get(0).getPlayTime(), 0);
    }

    /** "data" replaces the top-level texts, a null parent is the root, and one bad asset drops only itself. */
    @Test
    public void dataTextsNullParentAndBadAsset() throws Exception {
        // The first asset's file has the non-numeric width wide, and the second's has width null.
        // Only the first is expected to be dropped, so a null width is tolerated but text in a
        // numeric field is not.
        String json = "{\"status\":1,\"message\":\"OK\",\"result\":{\"node\":{\"id\":7,\"type\":10,\"name\":\"N\","
                + "\"parent_id\":null,\"order\":null,\"description\":\"top\",\"short_description\":\"top short\","
                + "\"data\":{\"short_description\":\"data short\",\"description\":\"data text\"},"
                + "\"assets\":[{\"id\":1,\"type\":1,\"files\":[{\"url\":\"u1\",\"format\":\"sd\",\"width\":\"wide\"}]},"
                + "{\"id\":2,\"type\":2,\"files\":[{\"url\":\"u2\",\"format\":\"full\",\"width\":null}]}]}}}";
        Node node = new NodeParser(json).getNode();
        assertEquals("data short", node.getShortDescription());
        assertEquals("data text", node.getDescription());
        // The parser yields 0 for parent_id null; order null is accepted without being checked.
        assertEquals(0, node.getParentId());
        assertEquals(1, node.getAssets().size());
        assertEquals("u2", node.getAssets().get(0).getFiles().get(0).getUrl());
    }

    @Test
    public void menuOfTwoGroups() throws Exception {
        MenuParser parser = new MenuParser(get(Constants.Urls.MENU_URL + "?"));
        List<List<MenuItem>> menu = parser.getMenu();
        assertEquals(2, menu.size());
        MenuItem home = menu.get(0).get(0);
        // The id is read as a string and the type as an int.
        assertEquals("1", home.getId());
        assertEquals(13, home.getType());
        assertEquals("Home", home.getTitle());
        assertEquals(10, menu.get(0).size());
        MenuItem last = menu.get(1).get(menu.get(1).size() - 1);
        assertEquals(32, last.getType());
        assertEquals("Logout", last.getTitle());
    }

    /** Per-field errors are kept only for the parameters the request sent, each line ending in "\n". */
    @Test
    public void failedReplyKeepsFieldErrorsOfSentParameters() throws Exception {
        // Only email and zip count as sent, so any error the reply holds for password must be
        // dropped.
        List<NameValuePair> sent = new ArrayList<>();
        sent.add(new BasicNameValuePair("email", "demo@example.com"));
        sent.add(new BasicNameValuePair("zip", "1"));
        String json = get(Constants.Urls.REGISTER_USER_URL + "?email=demo%40example.com&zip=1");
        TaskResultInfo info = new TaskResultInfoParser(json).getTaskResultInfo(sent);
        assertFalse(info.getStatus());
        assertEquals("Registration failed", info.getMainMessage());
        assertEquals("Email already registered\n", info.getMessages().get("email"));
        assertFalse(info.getMessages().containsKey("password"));

        // The email errors come as a two-item list and are joined with a newline after each item,
        // giving a, newline, b, newline. The zip error is a plain string rather than a list, so no
        // entry is made even though zip was sent.
        String twoLines = "{\"status\":0,\"message\":\"Bad\",\"result\":{\"email\":[\"a\",\"b\"],\"zip\":\"not a list\"}}";
        info = new TaskResultInfoParser(twoLines).getTaskResultInfo(sent);
        assertEquals("a\nb\n", info.getMessages().get("email"));
        assertFalse(info.getMessages().containsKey("zip"));
    }
}
