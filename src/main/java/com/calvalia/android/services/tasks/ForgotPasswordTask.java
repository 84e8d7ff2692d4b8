/*
 * Posts a password reset request for an account email and turns the server's status into the
 * result's error flag. No session token is sent.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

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
import org.apache.http.message.BasicNameValuePair;

public final class ForgotPasswordTask extends BaseTask< Void > {

    private List< NameValuePair > data;

    public ForgotPasswordTask( String accountEmail ) {
	super( true );
	data = new ArrayList< NameValuePair >();
	// Built once here, so the email is the only parameter posted.
	data.add( new BasicNameValuePair( "email", accountEmail ) );
    }

    @Override
    protected TaskResult< Void > doInBackground( List< NameValuePair >... params ) {

	TaskResult< Void > result = new TaskResult< Void >();

	try {
	    String paramString = URLEncodedUtils.format( data, "utf-8" );
	    // The email goes in the query string, encoded as UTF-8, and null is passed as post's
	    // second argument.
	    String rssJson = HttpUtil.post( Constants.Urls.FORGOT_PASSWORD_URL + "?" + paramString, null );

	    TaskResultInfoParser rssParser = new TaskResultInfoParser( rssJson );
	    TaskResultInfo taskResultInfo = rssParser.getTaskResultInfo( data );

	    // Kept on the result even when the status is false, so the caller can read the server's
	    // reply.
	    result.setInfo( taskResultInfo );
	    if ( !taskResultInfo.getStatus() ) {
		result.setError( true );
	    }
	} catch ( Exception ex ) {
	    // Network, parsing and encoding failures all end here and set the error flag.
	    result.setError( true );
	    Log.e( "ichannelsports", "ForgotPasswordTask", ex );
	}

	return result;
	
    }
}
