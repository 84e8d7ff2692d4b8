/*
 * Shared helpers for the browse tests, built on AppTestBase's launch, nextStarted and waitFor.
 * signIn types credentials into the login screen and returns the next started screen, and drawer
 * taps a drawer entry the same way. The list, tab and section readers turn views into plain string
 * lists for the tests to compare. rows and nextIntent poll with waitFor because lists fill from
 * background loads; the other readers take the views as they stand when called.
 */
package com.calvalia.android.browse;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvalia.android.AppTestBase;
import com.calvalia.android.model.Node;
import com.calvalia.android.ui.activities.BaseActivity;
import com.wbcapp.android.R;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the browsing tests: the user's start, the drawer, rows and tabs. */
public abstract class BrowseTestBase extends AppTestBase {

    /**
     * Prefix of the intent extra keys the app reads, such as ID and SCREEN_TITLE.
     */
    static final String ACTION = "com.calvalia.android.intent.action.";

    /** The user's start: the launcher icon, the splash, the login screen, then the first menu screen. */
    static BaseActivity signIn(String email, String password) throws Exception {
        // Types into the fields of whatever screen launch returns; the returned screen is the one
        // started after the sign-in tap.
        Activity login = launch();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        login.findViewById(R.id.signinBtn).performClick();
        return nextStarted();
    }

    static BaseActivity signIn() throws Exception {
        return signIn("demo@example.com", "demo1234");
    }

    /** A new account on the server, so that per-user state (e.g. unread messages) starts fresh. */
    static String newUser() throws Exception {
        // nanoTime makes each address unique, and the at sign is sent as %40 so it survives in the
        // query string.
        String email = "browse" + System.nanoTime() + "@example.com";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8780/api/user/register?email="
                + email.replace("@", "%40") + "&password=browse123").openConnection();
        // Opening the input stream sends the request, and an error status makes it throw, failing
        // the caller.
        c.getInputStream().close();
        return email;
    }

    /** The drawer entry with this title. */
    static TextView drawerItem(Activity screen, String title) {
        // An entry must have the featured id and exactly this text; other text views in the menu
        // are skipped.
        ViewGroup menu = (ViewGroup) screen.findViewById(R.id.featuredMenu);
        for (TextView item : texts(menu)) {
            if (item.getId() == R.id.featured && title.contentEquals(item.getText())) {
                return item;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Taps the drawer entry and returns the screen it opens. */
    static <T extends Activity> T drawer(Activity screen, String title) throws Exception {
        drawerItem(screen, title).performClick();
        return nextStarted();
    }

    /**
     * Walks the tree depth-first in child order, so the result follows the on-screen order; views
     * that are neither TextView nor ViewGroup add nothing.
     */
    static List<TextView> texts(View view) {
        List<TextView> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Waits until the list shows n rows and returns their node names. */
    static List<String> rows(AdapterView<?> list, int n) throws Exception {
        try {
            // The count must equal n exactly, so a list that is still filling or has grown past n
            // keeps the wait going.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        } catch (AssertionError e) {
            // On timeout the error names the rows actually shown, which the bare waitFor failure
            // would not.
            throw new AssertionError("expected " + n + " rows, shown " + names(list.getAdapter()));
        }
        return names(list.getAdapter());
    }

    static List<String> names(Adapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Every adapter item must be a Node, or the cast throws; a null adapter gives an empty
            // list.
            out.add(((Node) adapter.getItem(i)).getName());
        }
        return out;
    }

    /** Taps a row the way the user does: on the row view the list shows (its click area when it has one). */
    static void tapRow(AdapterView<?> list, int position) {
        // Running pending main-looper work first lets the list lay out its row views before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // A row scrolled out of view has no child, so a fresh view is built from the adapter; it
        // is not attached to the list.
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        View area = row.findViewById(R.id.list_item);
        (area != null ? area : row).performClick();
    }

    /** Taps the tab with this text in a tab bar. */
    static void tapTab(Activity screen, int barId, String name) {
        for (TextView tab : texts(screen.findViewById(barId))) {
            if (tab.getText().toString().trim().equals(name)) {
                ((View) tab.getParent()).performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /** The tab names shown in a tab bar. */
    static List<String> tabs(Activity screen, int barId) {
        List<String> out = new ArrayList<>();
        for (TextView tab : texts(screen.findViewById(barId))) {
            // Labels are trimmed, matching tapTab, so padding spaces in tab text do not break
            // comparisons.
            out.add(tab.getText().toString().trim());
        }
        return out;
    }

    /** The titles of the New / Popular / Other rows and the node names in each. */
    static List<String> sections(Activity screen) {
        List<String> out = new ArrayList<>();
        LinearLayout layout = (LinearLayout) screen.findViewById(R.id.packageLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View section = layout.getChildAt(i);
            AdapterView<?> row = (AdapterView<?>) section.findViewById(R.id.horizontiallistview);
            // Each entry reads like New [a, b], the title followed by the row's names as
            // List.toString prints them.
            out.add(((TextView) section.findViewById(R.id.packageSectionTitle)).getText() + " " + names(row.getAdapter()));
        }
        return out;
    }

    /** The horizontal list of the section with this title. */
    static AdapterView<?> section(Activity screen, String title) {
        // The first section whose title matches exactly wins, and a missing title fails the test.
        LinearLayout layout = (LinearLayout) screen.findViewById(R.id.packageLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View section = layout.getChildAt(i);
            if (title.contentEquals(((TextView) section.findViewById(R.id.packageSectionTitle)).getText())) {
                return (AdapterView<?>) section.findViewById(R.id.horizontiallistview);
            }
        }
        throw new AssertionError("no section " + title);
    }

    /** The next intent the app started, without creating its screen (for screens of other jobs). */
    static Intent nextIntent() throws Exception {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it finds; each read takes that
        // intent off the started queue.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }
}
