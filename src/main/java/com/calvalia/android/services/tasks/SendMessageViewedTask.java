/*
 * Tells the server that one message was viewed by posting its id with the app's token to the
 * message-viewed URL. The id must be set with setId before the task runs, because no constructor
 * takes it; an id that was never set goes out as 0. The response is ignored and any failure is
 * only logged, so the caller always gets a freshly created TaskResult.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.model.SerializableNameValuePair;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.util.HttpUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class SendMessageViewedTask extends BaseTask {

  

    private long id;
	
    @Override
    protected TaskResult doInBackground(Object[] params) {
        

        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

        try
        {
            App app = App.getInstance();

            // The token entries go first and the id is appended after them.
            app.addToken(data);

            data.add(new SerializableNameValuePair("id", id+""));
            
            final String paramString = URLEncodedUtils.format(data, "utf-8");
            HttpUtil.post(Constants.Urls.MESSAGE_VIEWED_URL + "?" + paramString, null);

            
            
        } catch (Exception e)
        {
          Log.e("ichannelsports","SendMessageViewedTask",e);
        }
        return new TaskResult();

    }

    /**
     * @return the id
     */
    public long getId() {
		return id;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	    
}
