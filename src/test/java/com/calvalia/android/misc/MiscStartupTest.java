/*
 * Checks the work App.onCreate does at each process start. One test feeds simulated GPS fixes and
 * expects only the first fix to be reported as a geo event. It then calls onCreate again to expect
 * one more device event and the crash reporting set-up. restart() seeds one cached Message, stores
 * a previous VERSION and sets the installed versionCode before calling onCreate. This lets the
 * update tests show the local database cleared from 6 to 8 and kept from 8 to 9, with VERSION
 * moved to the new code both times.
 */
package com.calvalia.android.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.calvalia.android.model.Message;
import com.j256.ormlite.dao.Dao;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.UUID;

/** App.onCreate, the start-up work of each process: update step, crash reporting, device and location. */
public class MiscStartupTest extends MiscTestBase {

    static SharedPreferences prefs() {
        return app().getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE);
    }

    static Dao<Message, UUID> messages() throws Exception {
        // The DAO over the app's database helper, used to seed one message and count what survives
        // the restart.
        return app().getsDBHelper().getDao(Message.class);
    }

    /** Starts the process again on an installed app now at versionCode to, last started at from, with a cached message. */
    static void restart(int from, int to) throws Exception {
        messages().create(new Message(new JSONObject("{\"id\":70,\"title\":\"t\",\"text\":\"x\",\"description\":\"d\","
                + "\"updated\":\"u\",\"created\":\"c\",\"viewed\":false}")));
        // commit writes at once, so onCreate reads the old version and not a pending edit.
        prefs().edit().putInt("VERSION", from).commit();
        // Changes the package manager's record so the running app sees versionCode to as its
        // installed version.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = to;
        app().onCreate();
    }

    @Test
    public void startReportsTheDeviceAndOnlyTheFirstLocationFix() throws Exception {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.25);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // Both coordinates of the first fix must appear in geo events before a second fix is sent.
        waitFor(() -> analyticsCount("geo", "latitude", "52.5") > 0 && analyticsCount("geo", "longitude", "13.25") > 0);
        here.setLatitude(48.5);
        shadowOf(locations).simulateLocation(here);
        // Main-looper time and a short sleep give a second report the chance to arrive; none may
        // appear for latitude 48.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        assertEquals(0, analyticsCount("geo", "latitude", "48.5"));

        long devices = analyticsCount("device", "OS", Build.VERSION.RELEASE);
        app().onCreate();
        waitFor(() -> analyticsCount("device", "OS", Build.VERSION.RELEASE) == devices + 1);
        // The crash reporter must be set to show a toast and to mail reports to the configured
        // recipient.
        assertEquals(ReportingInteractionMode.TOAST, ACRA.getConfig().mode());
        assertEquals("crash-reports@mail.example", ACRA.getConfig().mailTo());
    }

    @Test
    public void updateAcrossVersionSevenClearsTheLocalDatabase() throws Exception {
        restart(6, 8);
        assertEquals(0, messages().countOf());
        assertEquals(8, prefs().getInt("VERSION", 0));
    }

    @Test
    public void updateAfterVersionSevenKeepsTheLocalDatabase() throws Exception {
        restart(8, 9);
        assertEquals(1, messages().countOf());
        assertEquals(9, prefs().getInt("VERSION", 0));
    }
}
