/*
 * Sends the device's push registration id to the user account. It first posts the app's token to
 * the user URL. When TokenParser reports success, it builds a push_token parameter from
 * NotificationsBl and runs RegisterOrUpdateUserTask directly with the same TaskResult. A false
 * status or any exception sets the error flag. sendPushToken is public, so it can also run outside
 * doInBackground.
 */
package com.calvalia.android.services.tasks;

import android.app.Activity;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.bl.NotificationsBl;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.TokenParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class SendPushTokenTask extends BaseTask<Void> {

    private BaseActivity context;

    public SendPushTokenTask(BaseActivity context)
    {
        super(false);
        this.context = context;
    }

    @Override
    protected TaskResult<Void> doInBackground(List<NameValuePair>... params) {
       return sendPushToken();
    }

    public TaskResult<Void> sendPushToken()
    {
       
        TaskResult<Void> result = new TaskResult<Void>();

        
        try
        {

            // The activity's Application is cast to App to reach addToken; a different Application
            // class throws ClassCastException, which the catch below turns into an error.
            App application = (App) context.getApplication();
            List<NameValuePair> data = new ArrayList<NameValuePair>();

            application.addToken(data);
            final String paramString = URLEncodedUtils.format(data, "utf-8");
            final String rssJson = HttpUtil.post(Constants.Urls.USER_URL + "?" + paramString, null);

            final TokenParser userParser = new TokenParser(rssJson);
            TaskResultInfo userResultInfo = userParser.getTaskResultInfo(data);
           
            if (userResultInfo.getStatus()) {
                userParser.getUser();

                context.getSharedPreferences("ichannelsportsSharedPreferences", Activity.MODE_PRIVATE).getString("PASSWORD", "");
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

               

                // The registration id is the only parameter handed to the user update.
                params.add(new BasicNameValuePair("push_token", NotificationsBl.getRegistrationId(context)));
               
                RegisterOrUpdateUserTask task = new RegisterOrUpdateUserTask(context, params);
            	// Called directly rather than started as a separate task, and given this method's
            	// result object.
            	task.registerOrUpdate(result);
                
            } else {
               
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
