/*
 * If the preferences hold no id, checkRegister registers with GCM off the UI thread and stores the
 * id. It then calls sendPushToken, which reads the id back from the same preferences before
 * SendPushTokenTask sends it.
 */
package com.calvalia.android.bl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.services.tasks.SendPushTokenTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Push registration: gets a GCM registration id once, keeps it in the shared preferences and
 * sends it to the server for the logged-in user.
 */
public class NotificationsBl {

    // GCM sender id (project number); the project has none in its resources or constants.
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * The preference file and key are shared by the writer in checkRegister and the reader
     * getRegistrationId.
     */
    private static final String PREFERENCES = "ichannelsportsSharedPreferences";
    private static final String REGISTRATION_ID = "PUSH_REGISTRATION_ID";

    private BaseActivity activity;

    public NotificationsBl(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Registers in the background when no registration id is stored yet, then sends the new id
     * if a user is logged in (login and registration send it otherwise).
     */
    public void checkRegister() {
        // Any stored id, however old, skips registration, so the id is never refreshed here.
        if (getRegistrationId(activity).length() != 0) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // register blocks on the network, which is why it runs in doInBackground.
                    String registrationId = GoogleCloudMessaging.getInstance(activity).register(SENDER_ID);
                    // The id is committed before sendPushToken runs because that method reads it
                    // back from the preferences.
                    activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                            .putString(REGISTRATION_ID, registrationId).commit();
                    if (!App.getApp(activity).isLoginNeeded()) {
                        sendPushToken(activity);
                    }
                } catch (IOException e) {
                    // On failure nothing is stored, so the next checkRegister call tries again.
                    Log.e("ichannelsports", "NotificationsBl register", e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Sends the stored registration id to the server. Runs the request on the calling thread, so
     * it must be called from a background thread.
     */
    public static void sendPushToken(BaseActivity context) {
        // With no stored id, no request is sent.
        if (getRegistrationId(context).length() != 0) {
            new SendPushTokenTask(context).sendPushToken();
        }
    }

    /** The stored registration id, or "" before registration. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }
}
