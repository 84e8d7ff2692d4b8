/*
 * Drives push notifications from delivery to opening, under Robolectric. push() sends a message
 * the way the platform would, shown() finds the posted notification by its text, and open() fires
 * that notification's content intent. Both push() and open() take the next started service from
 * the application shadow, check its class and run it by hand, so each must come right after the
 * step that starts that service. The tests check that the registration id reaches the server and
 * that the channel switch filters pushes. They also check where an opened push leads when signed
 * in or signed out, and that opening one push leaves later ones shown.
 */
package com.calvalia.android.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calvalia.android.GCMIntentService;
import com.calvalia.android.HandleNotificationIntentService;
import com.calvalia.android.bl.NotificationsBl;
import com.calvalia.android.ui.activities.ChannelOrCategoryActivity;
import com.calvalia.android.ui.activities.NetworkActivity;
import com.calvalia.android.ui.activities.SettingsActivity;
import com.calvalia.android.ui.activities.SplashActivity;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ContentServer;

/** J53-J54: registering for push, a push shown as a notification, opening it. */
public class MiscPushTest extends MiscTestBase {

    /**
     * The shadow of this manager records every notification posted during the test, which is what
     * shown() searches.
     */
    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a GCM push as the platform does: an ordered broadcast, then the service the receiver starts. */
    static void push(String message, int parentType, long parentId) throws Exception {
        // parent_type and parent_id travel as strings, so "" + turns the ints into text; for
        // example 3 and 120 become "3" and "120". setPackage limits the broadcast to this app's
        // receivers.
        app().sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("message", message).putExtra("parent_type", "" + parentType).putExtra("parent_id", "" + parentId),
                null);
        // The condition is always true, so this returns at once; it is used only to let the
        // broadcast be handled before the started-service queue is read.
        waitFor(() -> true);
        // getNextStartedService removes the intent it returns, so each push consumes exactly the
        // one service start its receiver made.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // The controller creates the service and runs its handler on the test thread, so the
        // notification is posted by the time push() returns.
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
    }

    /**
     * Returns the first notification whose content text equals message exactly, or null when none
     * matches; tests assert null to show a push was dropped or cleared.
     */
    static Notification shown(String message) {
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (message.equals(shadowOf(n).getContentText().toString())) {
                return n;
            }
        }
        return null;
    }

    /** Taps the notification: its intent starts HandleNotificationIntentService, run here as the host would. */
    static void open(Notification notification) throws Exception {
        // Sending the PendingIntent stands in for the user's tap; the service it starts must be
        // HandleNotificationIntentService, or the assertion below fails.
        notification.contentIntent.send();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(HandleNotificationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(HandleNotificationIntentService.class, service).create().handleIntent();
    }

    @Test
    public void registeredDevicePushOpensItsChannelAndIsReported() throws Exception {
        String email = newUser();
        signIn(email, "secret12");
        Intent networks = new Intent(app(), NetworkActivity.class)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 4);
        Robolectric.buildActivity(NetworkActivity.class, networks).setup();
        // The id must first exist locally and then equal the push_token the server stored for this
        // user, which shows the app sent it up after the networks screen opened.
        waitFor(() -> NotificationsBl.getRegistrationId(app()).length() > 0);
        waitFor(() -> NotificationsBl.getRegistrationId(app()).equals(ContentServer.user(email).optString("push_token", null)));

        push("New drills in your channel", 3, 120);
        Notification notification = shown("New drills in your channel");
        assertNotNull(notification);
        assertEquals(app().getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());

        // Counting before opening makes the check below independent of reports left by earlier
        // tests on the same server.
        int reports = pushReports();
        open(notification);
        Activity channel = nextStarted();
        assertEquals(ChannelOrCategoryActivity.class, channel.getClass());
        waitFor(() -> texts(channel).contains("Training Channel"));
        assertEquals(reports + 1, pushReports());
        // Opening the push must also remove its notification, so searching for the same text now
        // gives null.
        assertNull(shown("New drills in your channel"));
    }

    @Test
    public void channelSwitchOffDropsChannelPushesOnly() throws Exception {
        signIn(newUser(), "secret12");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // One click turns the channel switch off; the settings test shows the stored value becomes
        // false.
        settings.findViewById(R.id.notifyOnSelectedChannels).performClick();
        push("About a channel", 3, 120);
        assertNull(shown("About a channel"));
        // Type 2 is still shown while type 3 was dropped, so the switch filters by parent type
        // alone and not by message.
        push("About a category", 2, 110);
        assertNotNull(shown("About a category"));
    }

    @Test
    public void openingAPushWhileSignedOutGoesToTheSplashScreen() throws Exception {
        // No sign-in happens in this test, so the handler must route to SplashActivity instead of
        // the channel screen.
        push("Hello", 3, 120);
        open(shown("Hello"));
        assertEquals(SplashActivity.class, nextStarted().getClass());
    }

    @Test
    public void aNewPushAfterOneIsOpenedKeepsTheOthersShown() throws Exception {
        push("First", 3, 120);
        push("Second", 3, 120);
        // First is opened before Third arrives; both Second and Third must still be listed
        // afterwards.
        open(shown("First"));
        push("Third", 3, 120);
        assertNotNull(shown("Second"));
        assertNotNull(shown("Third"));
    }

    /**
     * Counts the server's recorded API calls whose path is user/pushreport; returns 0 when there
     * are none.
     */
    private static int pushReports() {
        int n = 0;
        for (java.util.Map<String, String> call : ContentServer.apiCalls()) {
            n += "user/pushreport".equals(call.get("path")) ? 1 : 0;
        }
        return n;
    }
}
