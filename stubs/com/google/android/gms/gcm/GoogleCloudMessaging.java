// Stand-in for Google Play Services' GoogleCloudMessaging (GCM): registration ids are made locally
// and no server is contacted; pushes arrive as broadcasts with action com.google.android.c2dm.intent.RECEIVE.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Returns a new registration id for this device, made from a random UUID. */
    public String register(String... senderIds) throws IOException {
        // Ignores senderIds and never throws; the real call blocks on the network and fails with
        // IOException when the service is unavailable.
        return UUID.randomUUID().toString();
    }

    /** Type of a received push: the "message_type" extra, a plain message when it has none; null for other intents. */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
