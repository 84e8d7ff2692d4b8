/*
 * Base for every app test: runs the app under Robolectric against the content server started once
 * per class, and clears the static menu result so each test behaves like a new process. Navigation
 * is driven by hand. launch builds the splash from the launcher intent, leaveSplash advances the
 * paused main looper until the splash finishes, and nextStarted turns the app's next startActivity
 * intent into a created activity. waitFor ties these together by idling the looper while
 * background work completes.
 */
package com.calvalia.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvalia.android.ui.activities.SplashActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.ContentServer;

/** Runs the app under Robolectric, its host, against the replacement server started in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** A new process starts without the menu a previous test's screens loaded into the static field. */
    @Before
    public void freshProcess() {
        App.menuTaskResult = null;
    }

    /** Runs the main looper while background tasks go on, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Twenty seconds of wall time, since background tasks run on real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idle runs posted main-thread work such as task results; the short sleep lets
            // background threads progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs work posted alongside the change the condition saw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps the launcher icon; returns the screen the splash opens. */
    public static <T extends Activity> T launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return leaveSplash(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
    }

    /** The splash waits 3 s after its own menu has answered, the clock moving on meanwhile; returns the screen it
     * opens then. */
    public static <T extends Activity> T leaveSplash(Activity splash) throws Exception {
        waitFor(() -> {
            // Each poll moves the looper clock 100 ms, so the splash's 3 s delay passes after
            // about 30 polls once its menu has answered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });
        return nextStarted();
    }

    /** Does the host's part for the app's next startActivity: creates that activity from its intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps it for use
        // after the lambda.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        // The class is loaded from the intent's component name; the unchecked cast only fails
        // where the caller assigns the result to another type.
        Class<T> cls = (Class<T>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }
}
