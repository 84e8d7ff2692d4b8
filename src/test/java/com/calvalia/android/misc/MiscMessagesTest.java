/*
 * These tests exercise the message screens: the list from the drawer, reading a message, its
 * attachment grids, deleting it and reading offline. messages() builds the list with menu index 37
 * and waits for its adapter, while item and unviewedMarkShown read its rows. A new user per test
 * sees only the Welcome broadcast, which is what makes the counts of 1 and 0 exact. Deletion
 * follows the result flow: the message screen's result code is handed back to the list with
 * receiveResult. A hand-built Message checks the text shown in the web view and which grid a
 * trailer lands in.
 */
package com.calvalia.android.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.calvalia.android.model.Asset;
import com.calvalia.android.model.Message;
import com.calvalia.android.ui.activities.MessageActivity;
import com.calvalia.android.ui.activities.MessageAttachmentImageActivity;
import com.calvalia.android.ui.activities.MessageAttachmentMusicActivity;
import com.calvalia.android.ui.activities.MessageAttachmentVideoActivity;
import com.calvalia.android.ui.activities.MessagesListActivity;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

import server.ContentServer;

/** J46-J49: the message list from the drawer, reading a message, its attachments, deleting it. */
public class MiscMessagesTest extends MiscTestBase {

    static MessagesListActivity messages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesListActivity.class)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 37)
                .putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", "Messages");
        MessagesListActivity screen = Robolectric.buildActivity(MessagesListActivity.class, intent).setup().get();
        // The list's adapter is set only after loading, so callers get a filled screen.
        waitFor(() -> list(screen).getAdapter() != null);
        return screen;
    }

    static Message item(Activity screen, int i) {
        return (Message) list(screen).getAdapter().getItem(i);
    }

    static boolean unviewedMarkShown(Activity screen, int i) throws Exception {
        // Waits until the row view at index i has been created.
        waitFor(() -> list(screen).getChildCount() > i);
        return list(screen).getChildAt(i).findViewById(R.id.messageUnviewed).getVisibility() == View.VISIBLE;
    }

    static Activity tapGrid(Activity screen, int gridId) throws Exception {
        GridView grid = (GridView) screen.findViewById(gridId);
        // Each grid must hold exactly one attachment. The tap uses position 0 and the adapter's
        // own item id.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        return nextStarted();
    }

    @Test
    public void messageListShowsBroadcastUnreadAndReadingItMarksItViewedOnTheServer() throws Exception {
        signIn(newUser(), "secret12");
        MessagesListActivity list = messages();
        assertEquals(1, list(list).getAdapter().getCount());
        assertEquals("Welcome", item(list, 0).getTitle());
        assertTrue(unviewedMarkShown(list, 0));

        clickRow(list(list), 0);
        MessageActivity message = nextStarted();
        assertEquals("Welcome", message.getScreenTitle());
        assertEquals(View.VISIBLE, message.findViewById(R.id.webView).getVisibility());
        assertEquals(View.VISIBLE, message.findViewById(R.id.attachmentsLayout).getVisibility());

        MessagesListActivity again = messages();
        // A fresh list must show the viewed state recorded on the server, so the test waits for
        // the unviewed mark to disappear.
        waitFor(() -> !unviewedMarkShown(again, 0));
        assertTrue(item(again, 0).isViewed());
    }

    @Test
    public void eachAttachmentKindOpensItsOwnScreen() throws Exception {
        signIn(newUser(), "secret12");
        MessagesListActivity list = messages();
        clickRow(list(list), 0);
        MessageActivity message = nextStarted();
        assertEquals(MessageAttachmentImageActivity.class, tapGrid(message, R.id.imageGrid).getClass());
        assertEquals(MessageAttachmentVideoActivity.class, tapGrid(message, R.id.videoGrid).getClass());
        assertEquals(MessageAttachmentMusicActivity.class, tapGrid(message, R.id.audioGrid).getClass());
    }

    @Test
    public void deletingAMessageReloadsTheListWithoutIt() throws Exception {
        signIn(newUser(), "secret12");
        MessagesListActivity list = messages();
        clickRow(list(list), 0);
        // The started intent is only peeked, so nextController can still build the message screen
        // and the same intent can be returned with the result.
        Intent opened = shadowOf(list).peekNextStartedActivityForResult().intent;
        ActivityController<? extends Activity> message = nextController();
        shadowOf(message.get()).clickMenuItem(R.id.action_delete);
        assertTrue(message.get().isFinishing());
        int result = shadowOf(message.get()).getResultCode();
        message.pause().stop().destroy();
        // Handing the delete result back makes the list reload. The wait then expects it to be
        // empty.
        shadowOf(list).receiveResult(opened, result, null);
        waitFor(() -> list(list).getAdapter().getCount() == 0);
        // With the server offline, a new list must also be empty, so the local cache lost the
        // message too.
        ContentServer.setOffline(true);
        assertEquals(0, list(messages()).getAdapter().getCount());
    }

    @Test
    public void trailerAttachmentIsListedAsVideoAndTextKeepsPercentAndHash() throws Exception {
        Message offer = new Message();
        offer.setId(70);
        offer.setTitle("Offer");
        offer.setText("<p>Save 50% on kit #2 today.</p>");
        offer.setAssets(new ArrayList<>(Arrays.asList(asset(9802, 1, "Clip"), asset(9804, 4, "Trailer"))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("MESSAGE_OBJECT", offer)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 37);
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // The raw HTML must come through with its '%' and '#' intact.
        assertEquals("<p>Save 50% on kit #2 today.</p>", shownText((WebView) message.findViewById(R.id.webView)));

        GridView videos = (GridView) message.findViewById(R.id.videoGrid);
        assertEquals(2, videos.getAdapter().getCount());
        // Position 1 is the Trailer asset, shown in the video grid next to the clip. The intent it
        // starts is read from the application.
        videos.performItemClick(videos.getAdapter().getView(1, null, videos), 1, videos.getAdapter().getItemId(1));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageAttachmentVideoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Trailer", ((Asset) opened.getSerializableExtra("ASSET_EXTRA")).getTitle());
    }

    static Asset asset(long id, int type, String title) {
        Asset a = new Asset();
        a.setId(id);
        a.setType(type);
        a.setTitle(title);
        return a;
    }

    /** The text a web view shows; loadData without base64 reads its data as a URL, which ends at '#'. */
    static String shownText(WebView view) {
        ShadowWebView.LoadDataWithBaseURL withBase = shadowOf(view).getLastLoadDataWithBaseURL();
        // Text loaded with a base URL is returned as it was loaded. Text from loadData is cut at
        // '#', so "<p>Save 50% on kit #2 today.</p>" would read "<p>Save 50% on kit " and the
        // test's equality would fail.
        return withBase != null ? withBase.data : shadowOf(view).getLastLoadData().data.split("#")[0];
    }

    @Test
    public void offlineTheListComesFromTheLocalCache() throws Exception {
        signIn(newUser(), "secret12");
        // A first online load fills the local cache that the offline list reads.
        messages();
        ContentServer.setOffline(true);
        MessagesListActivity offline = messages();
        assertEquals("Welcome", item(offline, 0).getTitle());
        clickRow(list(offline), 0);
        MessageActivity message = nextStarted();
        assertEquals(View.VISIBLE, message.findViewById(R.id.webView).getVisibility());
    }
}
