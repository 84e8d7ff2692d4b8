/*
 * Reports to the push-report URL that a push notification arrived, sending only the app's token.
 * The response is parsed with TokenParser, and a false status or any exception sets the result's
 * error flag. sendPushConfirmation is public, so it can run directly on the caller's thread as
 * well as through doInBackground.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.TokenParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class SendPushConfirmationTask extends BaseTask<Void> {

    private App mContext;

    public SendPushConfirmationTask(App context)
    {
        super(false);
        mContext = context;
    }

    @Override
    protected TaskResult<Void> doInBackground(List<NameValuePair>... params) {
       return sendPushConfirmation();
    }

    public TaskResult<Void> sendPushConfirmation()
    {
       
        TaskResult<Void> result = new TaskResult<Void>();

        try
        {

            
            List<NameValuePair> data = new ArrayList<NameValuePair>();

            mContext.addToken(data);
            final String paramString = URLEncodedUtils.format(data, "utf-8");
            final String rssJson = HttpUtil.post(Constants.Urls.PUSH_REPORT_URL + "?" + paramString, null);

            final TokenParser userParser = new TokenParser(rssJson);
            // The parsed status is the only success test; nothing else from the response is kept.
            TaskResultInfo userResultInfo = userParser.getTaskResultInfo(data);
           
            if (!userResultInfo.getStatus()) {
                result.setError(true);
            }
           
        } catch (Exception e)
        {
            result.setError(true);
            Log.e("ichannelsports", "  SendPushTokenTask", e);
        }
        return result;
    }
}
