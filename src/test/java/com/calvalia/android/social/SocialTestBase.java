/*
 * Shared steps of the Social tests. newUser registers a user through the local server's HTTP API
 * with one fixed password. signIn types that user into the login screen and checks that the app
 * stored the e-mail in its shared preferences. call then adds the stored MD5_TOKEN to later API
 * requests. dialogView and nextIntent poll through waitFor until a dialog or started activity
 * appears. open builds a screen through its full lifecycle, and frame advances the main looper.
 * packageScreen and clip start screens with the same extras a row would pass, and wait until the
 * screen shows its title.
 */
package com.calvalia.android.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvalia.android.AppTestBase;
import com.calvalia.android.model.MenuItem;
import com.calvalia.android.ui.activities.LoginActivity;
import com.calvalia.android.ui.activities.VideoPackageInfoActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.wbcapp.android.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

/** Shared steps of the Social tests: a fresh user signed in on the login screen, the screens the jobs start on. */
public abstract class SocialTestBase extends AppTestBase {

    static final String API = "http://127.0.0.1:8780/api/";
    static final String PASSWORD = "pass1234";

    static String newUser() throws Exception {
        // A random UUID makes each e-mail unique, so every test starts with its own user and
        // default lists.
        String email = "social-" + UUID.randomUUID() + "@example.com";
        // The token appended is whatever preferences hold at the time, and none before any
        // sign-in.
        call("user/register?email=" + email + "&password=" + PASSWORD + "&firstname=Sam&lastname=Social");
        return email;
    }

    /** Registers a new user and signs in with it on the login screen; returns the e-mail. */
    static String signInNewUser() throws Exception {
        String email = newUser();
        signIn(email, 13);
        return email;
    }

    /** Signs in on the login screen opened for the drawer item of this menu type; returns the screen it starts. */
    static Intent signIn(String email, int menuType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("com.calvalia.android.intent.action.MENU_ITEM",
                new MenuItem(new JSONObject().put("id", "m" + menuType).put("type", menuType).put("title", "Menu")));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.pass)).setText(PASSWORD);
        // Sign-in must start the next screen. nextIntent consumes that start, so later calls see
        // only later starts.
        login.findViewById(R.id.signinBtn).performClick();
        Intent next = nextIntent();
        assertEquals(email, prefs().getString("EMAIL", null));
        return next;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE);
    }

    /** Asks the server, with the signed-in user's token, and returns the answer. */
    static JSONObject call(String pathAndQuery) throws Exception {
        String token = prefs().getString("MD5_TOKEN", null);
        // The token is joined with "&" when the path already has a query and with "?" otherwise:
        // "node/index?id=5" gets "&token=", "user/register" gets "?token=". Query values are sent
        // without URL encoding.
        String url = API + pathAndQuery + (token == null ? "" : (pathAndQuery.contains("?") ? "&" : "?") + "token=" + token);
        // The "\A" delimiter reads the whole body as one token. An empty body makes Scanner.next
        // throw NoSuchElementException.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** The node as the server holds it for the signed-in user. */
    static JSONObject node(long id) throws Exception {
        return call("node/index?id=" + id).getJSONObject("result").getJSONObject("node");
    }

    /** The view with this id in the newest showing dialog that holds one. */
    static View dialogView(int id) throws Exception {
        final View[] found = new View[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searches from the newest shown dialog back, skipping dialogs no longer showing, and
            // stops at the first one that holds the id.
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                if (shown.get(i).isShowing()) {
                    found[0] = shown.get(i).findViewById(id);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Intent nextIntent() throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, and the poll repeats until one is
        // there.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets the main looper draw a frame, so lists lay out their rows. */
    static void frame() {
        // 100 ms of looper time is enough for the rows to be laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The package screen, as a package row opens it. */
    static VideoPackageInfoActivity packageScreen(long id, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPackageInfoActivity.class);
        intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 14);
        intent.putExtra("com.calvalia.android.intent.action.ID", id);
        VideoPackageInfoActivity a = open(VideoPackageInfoActivity.class, intent);
        // Waits until the title shows the expected name, which means the node has loaded into the
        // screen.
        waitFor(() -> name.equals(text(a, R.id.packageTitle)));
        return a;
    }

    /** The player of one video, as openVideo(node, isSd, true) opens it. */
    static VideoPlayerNowPlayingActivity clip(long id, String name, boolean sd) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerNowPlayingActivity.class);
        intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 15);
        intent.putExtra("com.calvalia.android.intent.action.ID", id);
        intent.putExtra("com.calvalia.android.intent.action.SELECTED_ID", id);
        intent.putExtra("com.calvalia.android.intent.action.IS_SD", sd);
        // The single-video flag and the SD flag choose which player mode opens.
        intent.putExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", true);
        intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", name);
        VideoPlayerNowPlayingActivity a = open(VideoPlayerNowPlayingActivity.class, intent);
        waitFor(() -> name.equals(text(a, R.id.packageTitle)));
        return a;
    }
}
