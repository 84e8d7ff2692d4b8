/*
 * Helpers shared by the account tests, built on AppTestBase. They create users directly over HTTP
 * on the in-JVM server, read back the server's log of API calls, and walk the app from launch
 * through the login screen. Before each test the Facebook session statics are cleared, so one
 * test's login does not carry into the next. Unique e-mails let tests share one server without
 * colliding on registered users or on counted calls.
 */
package com.calvalia.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvalia.android.model.MenuItem;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.LoginActivity;
import com.facebook.Session;
import com.wbcapp.android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import server.ContentServer;

/** Shared steps of the account tests: fresh users on the server, the login screen reached from the launcher. */
public abstract class AccountTestBase extends AppTestBase {

    /**
     * The password newUser registers and signedIn signs in with.
     */
    static final String PASS = "Secret123";
    /**
     * Counter appended to fresh e-mails so two made in the same millisecond still differ.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** The Facebook SDK keeps its active session and its context (with its token cache) in static fields; a new
     * process starts without them. */
    @Before
    public void noFacebookSession() {
        Session.setActiveSession(null);
        // The name must match the SDK's private static field, or the reflection call fails.
        ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
    }

    /** Calls the server as another client would (not through the app); returns its JSON answer. */
    static JSONObject api(String path, String... nameValues) throws Exception {
        StringBuilder q = new StringBuilder();
        // Pairs are read two at a time, so nameValues must have even length; an odd count throws
        // ArrayIndexOutOfBoundsException. Values are URL-encoded but names are not, e.g. ("email",
        // "a b") becomes email=a+b.
        for (int i = 0; i < nameValues.length; i += 2) {
            q.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        // The parameters travel in the query string even though the method is POST; no body is
        // written.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ContentServer.PORT + "/api/" + path
                + "?" + q).openConnection();
        c.setRequestMethod("POST");
        // getInputStream throws IOException on an HTTP error status, so a failing call fails the
        // test instead of returning JSON.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static String freshEmail(String tag) {
        // Time plus counter makes each address unique within a run, e.g. rules-<millis>-3 followed
        // by the domain.
        return tag + "-" + System.currentTimeMillis() + "-" + SEQ.incrementAndGet() + "@example.com";
    }

    /** A user registered on the server (terms accepted), password PASS. */
    static String newUser(String tag) throws Exception {
        String email = freshEmail(tag);
        // Only status 1 counts as success; anything else fails the assertion before the address is
        // returned.
        assertTrue(api("user/register", "email", email, "password", PASS, "firstname", "Ann", "lastname", "Lee")
                .getInt("status") == 1);
        return email;
    }

    /** The number of API calls the server received on this path with this parameter value. */
    static int calls(String path, String name, String value) {
        int n = 0;
        // Counting by a fresh e-mail value keeps calls made by other tests out of the total.
        for (Map<String, String> call : ContentServer.apiCalls()) {
            // Calling equals on value means a null value throws, while a call lacking the
            // parameter simply does not match.
            if (path.equals(call.get("path")) && value.equals(call.get(name))) {
                n++;
            }
        }
        return n;
    }

    /** The URI (path and query string) of the last API call on this path with this e-mail, or null. */
    static String uri(String path, String email) {
        // Keeps overwriting, so the last matching call wins; stays null if none matched.
        String uri = null;
        for (Map<String, String> call : ContentServer.apiCalls()) {
            if (path.equals(call.get("path")) && email.equals(call.get("email"))) {
                uri = call.get("uri");
            }
        }
        return uri;
    }

    /** The user starts the app from the launcher and gets the login screen. */
    static LoginActivity openLogin() throws Exception {
        return launch();
    }

    /** Types e-mail and password on the login screen and taps sign in; returns the screen that opens. */
    static <T extends BaseActivity> T signIn(LoginActivity login, String email, String pass) throws Exception {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.pass)).setText(pass);
        login.findViewById(R.id.signinBtn).performClick();
        return nextStarted();
    }

    /**
     * Signs a server user in with PASS, starting from a fresh launch.
     */
    static <T extends BaseActivity> T signedIn(String email) throws Exception {
        return signIn(openLogin(), email, PASS);
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    static String pref(String key) {
        // Reads a string from the app's shared preference file in private mode (0); null when the
        // key is absent.
        return app().getSharedPreferences("ichannelsportsSharedPreferences", 0).getString(key, null);
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null both when no alert dialog was ever shown and when the latest one is no longer
        // showing, so waitFor can poll it.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The drawer entry of the served menu with this type. */
    static View drawerItem(BaseActivity activity, int type) {
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.featuredMenu);
        // Each drawer row holds its entry under id featured; rows without one, or whose tag is not
        // a MenuItem, are skipped.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i).findViewById(R.id.featured);
            if (item != null && item.getTag() instanceof MenuItem && ((MenuItem) item.getTag()).getType() == type) {
                return item;
            }
        }
        // Fails with the type named, instead of handing the caller a null to click.
        throw new AssertionError("no drawer item of type " + type);
    }
}
