/*
 * Handles incoming push messages for the app and turns regular ones into system notifications.
 * onHandleIntent reads the message text, the parent type and the parent id from the extras, then
 * passes them to sendNotification. That method drops the message when the user has turned off that
 * kind of notification. Otherwise it takes a new notification id and bumps a visible count in
 * shared preferences, under a lock shared with HandleNotificationIntentService. Tapping the
 * notification starts that service with the id, type and selected id. The wake lock taken by the
 * broadcast receiver is released at the end whatever the message type.
 */
package com.calvalia.android;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.wbcapp.android.R;

public class GCMIntentService extends IntentService {
    /**
     * Declared here but not used by this class; every posted notification takes its id from
     * LAST_NOTIFICATION_ID.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String MESSAGE = "message";
    private static final String PARENT_ID = "parent_id";
    private static final String PARENT_TYPE = "parent_type";
    private NotificationManager mNotificationManager;

    public GCMIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; only regular messages
             * are posted as notifications.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                int parentType = -1;
                // The -1 defaults stay whenever a field is missing or not numeric. The message is
                // still sent, with whatever was parsed before the failure.
                long parentId = -1;
                String message = "";
                try {
                    message = (String) extras.get(MESSAGE);
                    // A missing type gives parseInt(null), which throws. The id is then never read
                    // and stays -1, even if present.
                    parentType = Integer.parseInt((String) extras.get(PARENT_TYPE));
                    parentId = Long.parseLong((String) extras.get(PARENT_ID));
                } catch (Exception e) {
                    Log.e("ichannelsports", "GCMIntentService: PARENT_TYPE=" + extras.get(PARENT_TYPE) + "  PARENT_ID=" + extras.get(PARENT_ID));
                }
                sendNotification(message, parentType, parentId);
                Log.i("ichannelsports", "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, int type, long id) {

        SharedPreferences sp = getSharedPreferences("ichannelsportsSharedPreferences", Activity.MODE_PRIVATE);
        String user = sp.getString("EMAIL", null);
        // The switches are stored per user by appending the stored email to the key, and they
        // default to on. With no email stored, the suffix is the text "null". A type that matches
        // none of the three switches is always shown.
        if (!sp.getBoolean("NOTIFY_ON_SELECTED_NETWORKS" + user, true) && type == Constants.Types.NETWORK) {
            return;
        } else if (!sp.getBoolean("NOTIFY_ON_SELECTED_CATEGORIES" + user, true) && type == Constants.Types.CATEGORY) {
            return;
        } else if (!sp.getBoolean("NOTIFY_ON_SELECTED_CHANNELS" + user, true) && type == Constants.Types.CHANNEL) {
            return;
        }

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // The count is updated here and by HandleNotificationIntentService on another thread, so
        // both do it under the same lock. Each notification takes a new id: the count falls when one
        // is opened, so as an id it would replace one still shown.
        int notificationId;
        synchronized (HandleNotificationIntentService.class) {
            int count = sp.getInt("VISIBLE_NOTIFICATIONS_COUNT", 0);
            ++count;
            // The id is one more than the last id given and is stored again, so it grows with each
            // notification and is never reused by this method.
            notificationId = sp.getInt("LAST_NOTIFICATION_ID", 0) + 1;

            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("VISIBLE_NOTIFICATIONS_COUNT", count);
            editor.putInt("LAST_NOTIFICATION_ID", notificationId);
            editor.commit();
        }

        // From Jelly Bean MR2 on, any earlier PendingIntent with the same request code is canceled
        // and rebuilt. Below that, its extras are updated in place.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

        // The notification id is also the request code, so every notification gets its own
        // PendingIntent carrying its own extras.
        PendingIntent contentIntent = PendingIntent.getService(this, notificationId, new Intent(this,
                HandleNotificationIntentService.class).putExtra(
                "com.calvalia.android.intent.action.ID", notificationId).putExtra("com.calvalia.android.intent.action.SCREEN_TYPE", type)
                .putExtra("com.calvalia.android.intent.action.SELECTED_ID", id),
                flag);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        // Posting under the new id adds a notification and does not replace one already shown.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
