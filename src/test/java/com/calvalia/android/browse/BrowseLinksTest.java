/*
 * Checks that tapping nodes opens the right screen. On the home list an ad row starts the package
 * info screen and a banner opens a link page. In a channel built directly from an intent, a link
 * row opens a web view and a file row opens the PDF viewer. Where no screen is built, only the
 * started intent's class and extras are checked.
 */
package com.calvalia.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.ChannelOrCategoryActivity;
import com.calvalia.android.ui.activities.LinkNodeActivity;
import com.calvalia.android.ui.activities.MyPdfViewActivity;
import com.calvalia.android.ui.activities.VideoPackageInfoActivity;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 7: banner and ad nodes opening their target, link nodes in LinkNodeActivity, a PDF file node. */
public class BrowseLinksTest extends BrowseTestBase {

    @Test
    public void bannersLinksAndPdfOpenTheirScreens() throws Exception {
        BaseActivity home = signIn();
        rows(home.getListView(), 2);
        tapRow(home.getListView(), 0);
        // Only the started intent is checked; no package screen is built.
        Intent ad = nextIntent();
        assertEquals(VideoPackageInfoActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(130, ad.getLongExtra(ACTION + "ID", 0));
        tapRow(home.getListView(), 1);
        LinkNodeActivity club = nextStarted();
        assertEquals("Visit the club", club.getScreenTitle());
        // The web view's last URL must end with the served page for that node.
        assertTrue(shadowOf((WebView) club.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/media/page_301.html"));

        // The channel is built straight from an intent with the extras the app sends, skipping the
        // browse path to reach it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChannelOrCategoryActivity.class)
                .putExtra(ACTION + "SELECTED_MENU_INDEX", 16).putExtra(ACTION + "ID", 120L)
                .putExtra(ACTION + "SCREEN_TITLE", "Training Channel");
        ChannelOrCategoryActivity channel = Robolectric.buildActivity(ChannelOrCategoryActivity.class, open).setup().get();
        ListView list = channel.getListView();
        // Six rows must load; index 3 is the website link and index 4 the guide, the same order
        // BrowseListsTest expects.
        rows(list, 6);
        tapRow(list, 3);
        LinkNodeActivity website = nextStarted();
        assertEquals("Club website", website.getScreenTitle());
        assertTrue(shadowOf((WebView) website.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/media/page_160.html"));

        tapRow(list, 4);
        MyPdfViewActivity guide = nextStarted();
        assertEquals("Training guide", guide.getScreenTitle());
        ListView pages = (ListView) guide.findViewById(R.id.pdf_pages);
        // Pages are prepared in the background, so the test waits for the adapter before counting.
        waitFor(() -> pages.getAdapter() != null);
        assertTrue(pages.getAdapter().getCount() > 0);
    }
}
