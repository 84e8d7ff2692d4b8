/*
 * Builds analytics events, each a target URL and a list of name/value pairs, and sends each one as
 * a SendAnalyticsEventTask. Most track methods run their task through the activity's task manager
 * with the shared queueListener. When such a send returns an error result, queueListener appends
 * the event to a list kept as one string in SharedPreferences. sendQueuedEvents later reads that
 * list, empties the stored copy, and sends every event again through the same listener.
 * trackDevice and trackLocation run their task directly without the listener, so their failures
 * are never stored.
 */
package com.calvalia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.calvalia.android.model.AnalyticsEvent;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.SerializableNameValuePair;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.services.OnTaskCompleteListener;
import com.calvalia.android.services.tasks.SendAnalyticsEventTask;
import com.calvalia.android.ui.activities.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Only static members, so all state lives in the preferences entry and in the single shared
 * listener.
 */
public class Analytics {


    /**
     * Serves as both the preferences file name and the key of the one string inside it.
     */
    private static final String NOT_SENT_EVENTS = "NOT_SENT_EVENTS";

    /**
     * Shared by every queued send; it ignores tasks of any other type.
     */
    private static OnTaskCompleteListener queueListener = new OnTaskCompleteListener() {

        @Override
        public void onTaskComplete(BaseTask task) {
            if(task instanceof SendAnalyticsEventTask) {
                try {
                    // The exceptions declared by get() and by the preference read below are only
                    // printed, so in those cases the event is neither stored nor sent again.
                    TaskResult result = (TaskResult) task.get();
                    // An error result takes the task's event, adds it to the stored list and saves
                    // it, so sendQueuedEvents sends it again.
                    if(result.isError()) {
                        AnalyticsEvent event = ((SendAnalyticsEventTask) task).getEvent();
                        // Reads the whole stored list, appends one event and writes the whole list
                        // back, so the stored list grows by one event per failed send.
                        List<AnalyticsEvent> events = getNotSentEvents(((SendAnalyticsEventTask) task).getContext());
                        events.add(event);
                        saveNotSentEvents(events, ((SendAnalyticsEventTask) task).getContext());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // Events are stored in the preferences as a Base64-encoded serialized list.
    public static List<AnalyticsEvent> getNotSentEvents(Context context) throws IOException, ClassNotFoundException {
        // Reads the same file and key that saveNotSentEvents writes.
        SharedPreferences mPrefs = context.getSharedPreferences(NOT_SENT_EVENTS, Context.MODE_PRIVATE);
        // An absent key yields the "" default, whose zero-length bytes select the empty-list
        // branch below rather than trying to decode nothing.
        byte[] data = mPrefs.getString(NOT_SENT_EVENTS, "").getBytes();
        ArrayList<AnalyticsEvent> outList = null;
        if(data.length == 0) {
            outList = new ArrayList<AnalyticsEvent>();

        } else {
            ByteArrayInputStream arrayInputStream = new ByteArrayInputStream (data);
            // Base64 is decoded while the object stream reads, reversing the two encoding steps in
            // saveNotSentEvents.
            Base64InputStream b64 = new Base64InputStream(arrayInputStream, Base64.DEFAULT);
            ObjectInput in = new ObjectInputStream(b64);


            // The unchecked cast holds for lists stored by this class, because its callers always
            // pass an ArrayList to saveNotSentEvents.
            outList = (ArrayList<AnalyticsEvent>) in.readObject();
        }
        return outList;
    }

    /**
     * Takes a BaseActivity rather than a plain Context because each send needs the activity's task
     * manager.
     */
    public static void sendQueuedEvents(BaseActivity context) throws IOException, ClassNotFoundException {
        List<AnalyticsEvent> events = getNotSentEvents(context);
        // The store is cleared before sending, so each failure re-adds only its own event. For
        // example, if three events are stored and one send fails, the store then holds one event,
        // not four.
        saveNotSentEvents(new ArrayList<AnalyticsEvent>(), context);
        for (int i = 0; i < events.size(); i++) {
            SendAnalyticsEventTask analyticsEventTask = new SendAnalyticsEventTask(context,events.get(i));
            // Each stored event becomes its own task, so one failure does not stop the others.
            context.getTaskManager().executeTask(analyticsEventTask, queueListener, null);
        }

    }

    /**
     * Replaces the whole stored list: it serializes the list, Base64-encodes the bytes and writes
     * them as one string.
     */
    public static void saveNotSentEvents(List<AnalyticsEvent> events, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(NOT_SENT_EVENTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();

        try {
            ObjectOutput objectOutput = new ObjectOutputStream(arrayOutputStream);
            objectOutput.writeObject(events);
            byte[] data = arrayOutputStream.toByteArray();
            objectOutput.close();
            arrayOutputStream.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Base64OutputStream b64 = new Base64OutputStream(out, Base64.DEFAULT);
            b64.write(data);
            // Closing the Base64 stream finishes the last encoded block; reading out before this
            // would drop the trailing characters.
            b64.close();
            out.close();



            // The Base64 output is ASCII, so converting it to a String and back with getBytes in
            // getNotSentEvents keeps the bytes unchanged.
            ed.putString(NOT_SENT_EVENTS, new String(out.toByteArray()));

            // commit writes synchronously, so a getNotSentEvents call that follows reads this
            // list.
            ed.commit();
        } catch (IOException e) {
            // On failure nothing is written, and the list stored earlier stays as it was.
            e.printStackTrace();
        }
    }


    /**
     * Nodes with an id of zero or less are skipped. For id 42, the params are node_id="42" and
     * device_type="2", posted to the view URL.
     */
    public static void trackView(BaseActivity activity, Node node) {
        if(node.getId() > 0) {
            AnalyticsEvent event = new AnalyticsEvent();
            List<SerializableNameValuePair> params = new ArrayList<SerializableNameValuePair>();
            params.add(new SerializableNameValuePair("node_id",node.getId()+""));
            params.add(new SerializableNameValuePair("device_type","2"));
            event.params = params;
            event.url = Constants.Urls.Analytics.ANALYTICS_VIEW_URL;
            SendAnalyticsEventTask analyticsEventTask = new SendAnalyticsEventTask(activity,event);
            activity.getTaskManager().executeTask(analyticsEventTask, queueListener, null);
        }
    }

    /**
     * Same params as trackView, sent to the play URL.
     */
    public static void trackPlay(BaseActivity activity, Node node) {
        if(node.getId() > 0) {
            AnalyticsEvent event = new AnalyticsEvent();
            List<SerializableNameValuePair> params = new ArrayList<SerializableNameValuePair>();
            params.add(new SerializableNameValuePair("node_id",node.getId()+""));
            params.add(new SerializableNameValuePair("device_type","2"));
            event.params = params;
            event.url = Constants.Urls.Analytics.ANALYTICS_PLAY_URL;
            SendAnalyticsEventTask analyticsEventTask = new SendAnalyticsEventTask(activity,event);
            activity.getTaskManager().executeTask(analyticsEventTask, queueListener, null);
        }
    }
    /**
     * Adds paused_at as a string; for example, second 90 becomes "90".
     */
    public static void trackPause(BaseActivity activity, Node node, int second) {
        if(node.getId() > 0) {

            AnalyticsEvent event = new AnalyticsEvent();
            List<SerializableNameValuePair> params = new ArrayList<SerializableNameValuePair>();
            params.add(new SerializableNameValuePair("node_id",node.getId()+""));
            params.add(new SerializableNameValuePair("device_type","2"));
            params.add(new SerializableNameValuePair("paused_at",second+""));
            event.params = params;
            event.url = Constants.Urls.Analytics.ANALYTICS_PAUSED_URL;
            SendAnalyticsEventTask analyticsEventTask = new SendAnalyticsEventTask(activity,event);
            activity.getTaskManager().executeTask(analyticsEventTask, queueListener, null);
        }
    }
    /**
     * The share type is sent as its toString value under share_type.
     */
    public static void trackShare(BaseActivity activity, Node node, Constants.Urls.Analytics.ShareType shareType) {
        // Sharing the app itself (no node) records no node share.
        if(node != null && node.getId() > 0) {

            AnalyticsEvent event = new AnalyticsEvent();
            ArrayList<SerializableNameValuePair> params = new ArrayList<SerializableNameValuePair>();
            params.add(new SerializableNameValuePair("node_id",node.getId()+""));
            params.add(new SerializableNameValuePair("share_type",shareType.toString()+""));
            params.add(new SerializableNameValuePair("device_type","2"));
            event.params = params;
            event.url = Constants.Urls.Analytics.ANALYTICS_SHARE_URL;
            SendAnalyticsEventTask analyticsEventTask = new SendAnalyticsEventTask(activity,event);
            activity.getTaskManager().executeTask(analyticsEventTask, queueListener, null);
        }
    }
    /**
     * Sends the seconds value as spent_time, queued for resend on failure like the other node
     * events.
     */
    public static void trackSpentTime(BaseActivity activity, Node node, int seconds) {
        if(node.getId() > 0) {
            AnalyticsEvent event = new AnalyticsEvent();
            ArrayList<SerializableNameValuePair> params = new ArrayList<SerializableNameValuePair>();
            params.add(new SerializableNameValuePair("node_id",node.getId()+""));
            params.add(new SerializableNameValuePair("spent_time",seconds+""));
            params.add(new SerializableNameValuePair("device_type","2"));
            event.params = params;
            event.url = Constants.Urls.Analytics.ANALYTICS_SPENT_TIME_URL;
            SendAnalyticsEventTask analyticsEventTask = new SendAnalyticsEventTask(activity,event);
            activity.getTaskManager().executeTask(analyticsEventTask, queueListener, null);
        }
    }

    /**
     * Unlike the node events there is no guard here, so the query is sent as given.
     */
    public static void trackSearch(BaseActivity activity, String query) {
            AnalyticsEvent event = new AnalyticsEvent();
            ArrayList<SerializableNameValuePair> params = new ArrayList<SerializableNameValuePair>();
            params.add(new SerializableNameValuePair("search_term", query));
            params.add(new SerializableNameValuePair("device_type","2"));
            event.params = params;
            event.url = Constants.Urls.Analytics.ANALYTICS_SEARCH_URL;
            SendAnalyticsEventTask analyticsEventTask = new SendAnalyticsEventTask(activity,event);
            activity.getTaskManager().executeTask(analyticsEventTask, queueListener, null);
    }

    /**
     * Sends both enum values as their toString text, under the keys action and type.
     */
    public static void trackListAction(BaseActivity activity, Node node, Constants.Urls.Analytics.Action action, Constants.Urls.Analytics.Type type) {
        if(node.getId() > 0) {
            AnalyticsEvent event = new AnalyticsEvent();
            ArrayList<SerializableNameValuePair> params = new ArrayList<SerializableNameValuePair>();
            params.add(new SerializableNameValuePair("node_id",node.getId()+""));
            params.add(new SerializableNameValuePair("action",action.toString()+""));
            params.add(new SerializableNameValuePair("type",type.toString()+""));
            params.add(new SerializableNameValuePair("device_type","2"));
            event.params = params;
            event.url = Constants.Urls.Analytics.ANALYTICS_LIST_ACTION_URL;
            SendAnalyticsEventTask analyticsEventTask = new SendAnalyticsEventTask(activity,event);
            activity.getTaskManager().executeTask(analyticsEventTask, queueListener, null);
        }
    }


    /**
     * Accepts any Context, so there is no task manager or listener, and a failed send is not
     * stored for resend.
     */
    public static void trackDevice(Context context, Constants.Urls.Analytics.NetworkType networkType) {
        AnalyticsEvent event = new AnalyticsEvent();
        ArrayList<SerializableNameValuePair> params = new ArrayList<SerializableNameValuePair>();
        params.add(new SerializableNameValuePair("network_type",networkType.toString()+""));
        params.add(new SerializableNameValuePair("device_type","2"));
        // Build.VERSION.RELEASE is the user-visible Android version string.
        params.add(new SerializableNameValuePair("OS", Build.VERSION.RELEASE));
        event.params = params;
        event.url = Constants.Urls.Analytics.ANALYTICS_DEVICE_URL;
        SendAnalyticsEventTask analyticsEventTask = new SendAnalyticsEventTask(context,event);
        analyticsEventTask.execute();
    }

    /**
     * Coordinates are sent as Java's decimal text of each double; for example, 48.85 becomes
     * "48.85".
     */
    public static void trackLocation(Context context, double latitude, double longitude) {
        AnalyticsEvent event = new AnalyticsEvent();
        ArrayList<SerializableNameValuePair> params = new ArrayList<SerializableNameValuePair>();
        params.add(new SerializableNameValuePair("device_type", "2"));
        params.add(new SerializableNameValuePair("latitude",latitude+""));
        params.add(new SerializableNameValuePair("longitude",longitude+""));
        event.params = params;
        event.url = Constants.Urls.Analytics.ANALYTICS_LOCATION_URL;
        SendAnalyticsEventTask analyticsEventTask = new SendAnalyticsEventTask(context,event);
        // Runs directly like trackDevice, so a failed send here is also not stored.
        analyticsEventTask.execute();
    }
}
