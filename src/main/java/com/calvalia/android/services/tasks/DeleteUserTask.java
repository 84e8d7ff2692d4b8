/*
 * Asks the server to delete the signed-in user's account, sending only the session token, and
 * stores the parsed server reply in the result. The local token and user info are reset only when
 * the server reports success.
 */
package com.calvalia.android.services.tasks;

import android.app.Activity;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.TaskResultInfoParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public final class DeleteUserTask extends BaseTask< Void > {

    private List< NameValuePair > data;
    private Activity context;

    public DeleteUserTask( Activity context ) {
	super( true );
	this.context = context;
	// Empty here; the token is added inside doInBackground.
	data = new ArrayList< NameValuePair >();
    }

    @Override
    protected TaskResult< Void > doInBackground( List< NameValuePair >... params ) {

	TaskResult< Void > result = new TaskResult< Void >();

	try {
	    App app = ( ( App ) context.getApplication() );
	    app.addToken( data );
	    String paramString = URLEncodedUtils.format( data, "utf-8" );
	    String url = Constants.Urls.DELETE_USER_URL + "?" + paramString;
	    // The token is sent in the query string, and null is passed as post's second argument.
	    String rssJson = HttpUtil.post( url, null );
	    TaskResultInfoParser rssParser = new TaskResultInfoParser( rssJson );
	    TaskResultInfo taskResultInfo = rssParser.getTaskResultInfo( data );
	    // Set before the status is checked, so callers can read the server's reply even when the
	    // request failed.
	    result.setInfo( taskResultInfo );
	    if ( taskResultInfo.getStatus() ) {
	        // Reached only on a true status. A false status or an exception leaves the stored
	        // token and user info as they were.
	        app.saveTokenAndUserInfo( null, null );
	    } else {
		result.setError( true );
	    }

	} catch ( Exception e ) {
	    result.setError( true );
	    Log.e( "ichannelsports", "DeleteUserTask", e );
	}

	return result;
    }
}
