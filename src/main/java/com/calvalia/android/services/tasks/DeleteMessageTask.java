/*
 * Posts a delete request for one message, identified by the id passed to setId. The result is an
 * error when the server's status is false or when any step throws.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.model.SerializableNameValuePair;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.parsers.TaskResultInfoParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.util.HttpUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Task that deletes a message on the server.
 */
public class DeleteMessageTask extends BaseTask {


    /**
     * Not set by the constructor; it stays 0 unless setId is called before the task runs.
     */
    private long id;

    public DeleteMessageTask() {
	super();
    }

    @Override
    protected TaskResult doInBackground( Object[] params ) {
	TaskResult< Void > result = new TaskResult< Void >();

	ArrayList< NameValuePair > data = new ArrayList< NameValuePair >();
	try {
	    App app = App.getInstance();
	    // The session token is added first, then the message id, into a list built fresh on each
	    // run.
	    app.addToken( data );
	    data.add( new SerializableNameValuePair( "id", id + "" ) );
	    String paramString = URLEncodedUtils.format( data, "utf-8" );
	    // All parameters travel in the query string, encoded as UTF-8, and null is passed as
	    // post's second argument.
	    String getUrl = Constants.Urls.MESSAGE_DELETE_URL + "?" + paramString;
	    String json = HttpUtil.post( getUrl, null );
	    // The status is parsed from the JSON reply, and a false status becomes an error.
	    result.setError( !new TaskResultInfoParser( json ).getTaskResultInfo( data ).getStatus() );

	} catch ( Exception ex ) {
	    result.setError( true );
	    Log.e( "ichannelsports", "DeleteMessageTask", ex );
	}

	return result;
    }


    public void setId( long id ) {
        this.id = id;
    }
}
