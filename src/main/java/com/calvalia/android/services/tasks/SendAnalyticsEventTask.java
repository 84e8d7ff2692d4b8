/*
 * Sends one analytics event off the main thread and reports the outcome as a TaskResult.
 * doInBackground copies the event's params and adds the app's token to the copy. It posts them
 * URL-encoded as the query string of the event URL and parses the reply into a TaskResultInfo. The
 * error flag is set when that info's status is false or when any step throws. The constructor's
 * context and event are kept as given and returned by the getters, so whoever receives the result
 * can act on the very same event.
 */
package com.calvalia.android.services.tasks;

import android.content.Context;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.model.AnalyticsEvent;
import com.calvalia.android.model.SerializableNameValuePair;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.TaskResultInfoParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Posts one analytics event to its URL, its params (plus the token) in the query string. A failed
 * call gives an error result, so Analytics can queue the event again.
 */
public class SendAnalyticsEventTask extends BaseTask<Void> {

    private final Context context;
    private final AnalyticsEvent event;

    public SendAnalyticsEventTask(Context context, AnalyticsEvent event) {
        super(false);
        this.context = context;
        this.event = event;
    }

    @Override
    protected TaskResult<Void> doInBackground(List<NameValuePair>... params) {
        TaskResult<Void> result = new TaskResult<Void>();
        try {
            // The token goes into a copy, so a queued event is stored without it.
            ArrayList<SerializableNameValuePair> data = new ArrayList<SerializableNameValuePair>(event.params);
            App.getApp(context).addToken(data);
            String paramString = URLEncodedUtils.format(data, "utf-8");
            // The body is null, so the POST itself is empty and every value, token included,
            // travels in the query string.
            String json = HttpUtil.post(event.url + "?" + paramString, null);
            TaskResultInfoParser parser = new TaskResultInfoParser(json);
            TaskResultInfo info = parser.getTaskResultInfo(data);
            result.setInfo(info);
            if (!info.getStatus()) {
                result.setError(true);
            }
        } catch (Exception e) {
            result.setError(true);
            Log.e("ichannelsports", "SendAnalyticsEventTask", e);
        }
        return result;
    }

    public AnalyticsEvent getEvent() {
        return event;
    }

    public Context getContext() {
        return context;
    }
}
