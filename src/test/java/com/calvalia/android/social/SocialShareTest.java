/*
 * Tests that open the SD player of one clip, trigger each sharing path, and check two things: the
 * intent or dialog that opens, and the share event the content server records in its analytics.
 * shares() keeps only node-share events from the server's analytics. lastShare waits until there
 * are more of them than a count taken before the action, then returns the newest. That is why each
 * check records shares().size() before it triggers a share. webView digs the web view out of a
 * dialog's view tree so its loaded URL can be read.
 */
package com.calvalia.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.calvalia.android.util.SharingHelper;
import com.facebook.widget.WebDialog;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import server.ContentServer;

/** Job: the share dialog (Facebook, other apps), its analytics, and SharingHelper's calls. */
public class SocialShareTest extends SocialTestBase {

    static Map<String, String> lastShare(int before) throws Exception {
        // Polls until a share beyond the earlier count arrives. The newest event is the last in
        // the list.
        waitFor(() -> shares().size() > before);
        return shares().get(shares().size() - 1);
    }

    static List<Map<String, String>> shares() {
        List<Map<String, String>> all = ContentServer.analytics();
        // Drops every analytics entry whose "event" is not nodeShare, including entries with no
        // event.
        all.removeIf(m -> !"nodeShare".equals(m.get("event")));
        return all;
    }

    static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // Depth-first, in child order: the first WebView found wins. Views that are not groups end
        // the search with null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void shareButtonSharesOnFacebookAndToOtherApps() throws Exception {
        signInNewUser();
        VideoPlayerNowPlayingActivity player = clip(190, "Standalone clip", true);

        player.findViewById(R.id.shareBtn).performClick();
        // The count is taken after the dialog opens but before the Facebook button, so only that
        // button's share is waited for.
        int before = shares().size();
        dialogView(R.id.btn_sharing_fb).performClick();
        // no Facebook app here: the SDK's web feed dialog opens on the feed page with the node's fields
        WebDialog feed = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(feed.isShowing());
        String url = shadowOf(webView(feed.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.contains("dialog/feed") && url.contains("name=Standalone%20clip") && url.contains("share_190.html"));
        Map<String, String> share = lastShare(before);
        assertEquals("190", share.get("node_id"));
        // Facebook shares are recorded as type "2". The helper test checks the other types.
        assertEquals("2", share.get("share_type"));
        feed.dismiss();

        player.findViewById(R.id.shareBtn).performClick();
        dialogView(R.id.btn_sharing_other).performClick();
        // The other-apps button starts a chooser that wraps an ACTION_SEND. That intent carries
        // the share text and a picture file as its stream.
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Free clip\nhttp://127.0.0.1:8780/media/share_190.html", send.getStringExtra(Intent.EXTRA_TEXT));
        File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(picture.length() > 0);
    }

    /** SharingHelper (no screen calls it): each public call opens its app and records its share type. */
    @Test
    public void sharingHelperOpensEachAppAndRecordsTheShare() throws Exception {
        signInNewUser();
        VideoPlayerNowPlayingActivity player = clip(190, "Standalone clip", true);
        // The helper is built directly on the player and its current node.
        SharingHelper helper = new SharingHelper(player, player.getVideoNode());

        int before = shares().size();
        helper.shareViaSms();
        Intent sms = nextIntent();
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Check out Standalone clip on iChannel! "));
        assertEquals("1", lastShare(before).get("share_type"));

        before = shares().size();
        helper.shareViaEmail();
        Intent mail = nextIntent();
        assertEquals("iChannel: Standalone clip", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("4", lastShare(before).get("share_type"));

        before = shares().size();
        helper.shareViaTwitter();
        assertTrue(nextIntent().getDataString().startsWith("https://twitter.com/intent/tweet?text=Check%20out%20Standalone%20clip"));
        assertEquals("3", lastShare(before).get("share_type"));

        before = shares().size();
        helper.shareViaPinterest();
        assertTrue(nextIntent().getDataString().startsWith("http://pinterest.com/pin/create/button/?url="));
        assertEquals("5", lastShare(before).get("share_type"));

        // No share type is checked for this call.
        helper.shareViaGooglePlus();
        Intent plus = nextIntent();
        assertEquals(Intent.ACTION_SEND, plus.getAction());
        assertTrue(plus.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out Standalone clip on iChannel! "));

        // Facebook: the SDK's login screen is asked for first
        before = shares().size();
        helper.shareViaFacebook();
        // With the SDK not logged in, the first intent started is the SDK's login screen, yet the
        // share is still recorded.
        assertEquals("com.facebook.LoginActivity", nextIntent().getComponent().getClassName());
        assertEquals("2", lastShare(before).get("share_type"));
    }

    /** A helper made without a node shares the app itself and records no node share. */
    @Test
    public void sharingHelperWithoutANodeSharesTheApp() throws Exception {
        signInNewUser();
        // A null node makes every message promote the app instead of a clip.
        SharingHelper helper = new SharingHelper(clip(190, "Standalone clip", true), null);
        int before = shares().size();
        helper.shareViaGooglePlus();
        assertTrue(nextIntent().getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out the iChannel App Today! "));
        helper.shareViaFacebook();
        assertEquals("com.facebook.LoginActivity", nextIntent().getComponent().getClassName());
        helper.shareViaSms();
        assertTrue(nextIntent().getStringExtra("sms_body").startsWith("Check out the iChannel App Today! "));
        // The count does not change across the three calls.
        assertEquals(before, shares().size());
    }
}
