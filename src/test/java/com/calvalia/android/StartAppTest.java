/*
 * Walks the first run end to end: the splash built from the launcher intent, the login screen it
 * opens, and the first menu screen after signing in. The visible texts of each screen are printed
 * to stdout. The test checks that the first screen is HomeActivity titled after the first entry of
 * the menu loaded into App.menuTaskResult, and that its list is filled.
 */
package com.calvalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalia.android.model.Node;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.HomeActivity;
import com.calvalia.android.ui.activities.LoginActivity;
import com.calvalia.android.ui.activities.SplashActivity;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher intent, as a user's tap on the icon, then each screen the app opens; prints each screen. */
public class StartAppTest extends AppTestBase {

    @Test
    public void launcherOpensLoginThenFirstMenuScreen() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start and resume, as the system does for a launcher tap.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        print(splash);

        // leaveSplash returns a generic type, so the screen is read as Activity and its class is
        // asserted below.
        Activity login = leaveSplash(splash);
        print(login);
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.email)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.pass)).setText("demo1234");
        login.findViewById(R.id.signinBtn).performClick();

        Activity first = nextStarted();
        ListView list = (ListView) first.findViewById(R.id.list);
        // The list fills from a background request, so the test waits until it has rows before
        // printing.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        print(first);
        // The title must match the first item of the first group in the loaded menu.
        assertEquals(App.menuTaskResult.get(0).get(0).getTitle(), ((BaseActivity) first).getScreenTitle());
        assertEquals(HomeActivity.class, first.getClass());
        assertEquals("New: Training basics", ((Node) list.getAdapter().getItem(0)).getName());
    }

    /**
     * Prints one line per screen: class name, title (null for screens that are not BaseActivity),
     * every visible non-empty text, then each list row.
     */
    static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The loop condition also covers a screen without a list or with no adapter yet, so print
        // works on the splash too.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Node rows print their name; other rows use toString.
            texts.append(" [").append(item instanceof Node ? ((Node) item).getName() : item).append(']');
        }
        String title = activity instanceof BaseActivity ? ((BaseActivity) activity).getScreenTitle() : null;
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + " | title: " + title + " | texts:" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Returning here skips the whole subtree, so children of a hidden or invisible view are
        // never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews, so their labels and typed text are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
