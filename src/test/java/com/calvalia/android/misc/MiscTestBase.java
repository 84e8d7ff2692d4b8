/*
 * Shared steps for the Misc tests, on top of AppTestBase. newUser() registers a random account on
 * the local content server over HTTP, and signIn() fills the login screen and drains the screens
 * it starts. Reading helpers find the list by R.id.list, collect visible text, compare the latest
 * toast and filter the server's analytics records. Started activities pass through Robolectric's
 * queue: signIn() empties it, and nextController() builds the next one. The After hook turns the
 * server back online, so setOffline in one test does not reach the next.
 */
package com.calvalia.android.misc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalia.android.App;
import com.calvalia.android.AppTestBase;
import com.wbcapp.android.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.ContentServer;

/** Shared steps of the Misc tests: a fresh user, signing in on the login screen, reading what the screens show. */
public abstract class MiscTestBase extends AppTestBase {

    @After
    public void online() {
        ContentServer.setOffline(false);
    }

    /** Registers a new user on the server (the account jobs are tested elsewhere); returns the e-mail. */
    static String newUser() throws Exception {
        String email = "misc-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        URL url = new URL("http://127.0.0.1:8780/api/user/register?email=" + URLEncoder.encode(email, "UTF-8")
                + "&password=secret12&device_id=x");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // Reading the body to the end completes the request; an error status makes getInputStream
        // throw and fails the calling test.
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
        return email;
    }

    /** Starts the app and signs in on its login screen as a user does; the screen it opens next is left unstarted. */
    static void signIn(String email, String password) throws Exception {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        // The login screen's first started screen is awaited, then every queued start is drained,
        // so later steps begin with an empty queue.
        login.findViewById(R.id.signinBtn).performClick();
        waitFor(() -> shadowOf(app()).getNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so the empty loop ends once the
        // queue is empty.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drop any further screen the login started
        }
    }

    /** Like nextStarted(), but hands back the controller so the test can also take the screen away. */
    static ActivityController<? extends Activity> nextController() throws Exception {
        // A one-element array lets the lambda hand back the intent it took, because lambdas
        // capture only effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup();
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    static void waitForList(Activity activity) throws Exception {
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() > 0);
    }

    /** Taps row i of the list as shown (the row's own click target where the adapter sets one). */
    static void clickRow(ListView list, int i) throws Exception {
        // Children are indexed from the first visible position: for example, row 5 with position 3
        // first visible is child 2, so this waits until that child exists.
        waitFor(() -> list.getChildCount() > i - list.getFirstVisiblePosition());
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        View target = row.findViewById(R.id.list_item);
        // Prefers the list_item view's own listener, then the row's, and falls back to the list's
        // item click when neither is set.
        if (target != null && target.hasOnClickListeners()) {
            target.performClick();
        } else if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, i, list.getAdapter().getItemId(i));
        }
    }

    /** The list row's arrow, then "add to favourites" and the first favourites list in the dialogs that follow. */
    static void addToFavourites(Activity screen, int row) throws Exception {
        waitFor(() -> list(screen).getChildCount() > row);
        list(screen).getChildAt(row).findViewById(R.id.listArrow).performClick();
        Dialog sharing = ShadowDialog.getLatestDialog();
        sharing.findViewById(R.id.addToFavorites).performClick();
        // The sharing dialog opens a second dialog; the wait ends when the latest dialog is no
        // longer the sharing one.
        waitFor(() -> ShadowDialog.getLatestDialog() != sharing);
        Dialog lists = ShadowDialog.getLatestDialog();
        ((ViewGroup) lists.findViewById(R.id.favoritesListLayout)).getChildAt(0).performClick();
        lists.findViewById(R.id.ok).performClick();
    }

    /** The texts the screen shows (visible TextViews), in layout order. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE skips its whole subtree, so hidden text never counts as
        // shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // The instanceof test in the loop condition means plain views have no children visited.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static boolean toastShown(int stringId) {
        // Only the latest toast is compared, so a toast followed by another one reads as not
        // shown.
        return RuntimeEnvironment.getApplication().getString(stringId).equals(ShadowToast.getTextOfLatestToast());
    }

    static long analyticsCount(String event, String key, String value) {
        // A null key counts every event with that name; otherwise the record's value for key must
        // equal value exactly.
        return ContentServer.analytics().stream()
                .filter((Map<String, String> r) -> event.equals(r.get("event")) && (key == null || value.equals(r.get(key))))
                .count();
    }
}
