/*
 * Sends a favorite or unfavorite request for one node, chosen from the node's favorite flag when
 * the task is built, then writes the node's current favorite flag to its local record. The request
 * parameters and the DAO are set up in the constructor, and the session token is added when the
 * task runs. Any exception sets the result's error flag.
 */
package com.calvalia.android.services.tasks;

import android.app.Activity;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.db.DatabaseHelper;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.NodeDataToSave;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.TaskResultInfoParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.util.HttpUtil;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class FavoriteUnfavoriteTask extends BaseTask< Void > {

    private List< NameValuePair > data;
    /**
     * Holds the inverse of node.isFavorite() as read in the constructor.
     */
    private boolean               isFavorite;
    private Activity              context;
    private Node            node;
    
    private Dao<NodeDataToSave, UUID> dao;

    public FavoriteUnfavoriteTask( Activity context, Node node ) {
	super( false );
	// Example: for a node that is a favorite, this is false, so doInBackground posts to
	// FAVORITE_URL; for one that is not, it posts to UNFAVORITE_URL.
	isFavorite = !node.isFavorite();
	this.context = context;
	this.node = node;
	data = new ArrayList< NameValuePair >();
	// Starts with the node id; the token is added later in doInBackground.
	data.add( new BasicNameValuePair( "id", Long.toString( node.getId() ) ) );
	
        DatabaseHelper helper = ( (App) context.getApplication() ).getsDBHelper();

	try {
	    // When the DAO cannot be obtained, the error is only logged and dao stays null.
	    dao = helper.getDao( NodeDataToSave.class );
	} catch ( Exception e ) {
            Log.e( "ichannelsports", " FavoriteUnfavoriteTask", e );
	}
    }

    @Override
    protected TaskResult< Void > doInBackground( List< NameValuePair >... params ) {

	TaskResult< Void > result = new TaskResult< Void >();

	String url;
	if ( isFavorite ) {
	    url = Constants.Urls.UNFAVORITE_URL;
	} else {
	    url = Constants.Urls.FAVORITE_URL;
	}

	try {
	    App app = ( ( App ) context.getApplication() );
	    app.addToken( data );
	    String paramString = URLEncodedUtils.format( data, "utf-8" );
	    String rssJson = HttpUtil.post( url + "?" + paramString, null );
	    TaskResultInfoParser rssParser = new TaskResultInfoParser( rssJson );
	    TaskResultInfo taskResultInfo = rssParser.getTaskResultInfo( data );
	    result.setInfo( taskResultInfo );
	    // A false status marks an error but does not stop the local save below.
	    if ( !taskResultInfo.getStatus() ) {
		result.setError( true );
	    }

	    NodeDataToSave nodeDataToSave = node.getNodeDataToSave();
	    // Stores node.isFavorite() as it reads now, not the isFavorite field.
	    nodeDataToSave.setFavorite(node.isFavorite());
	    DBManager.createOrUpdate( dao, nodeDataToSave );
	} catch ( Exception ex ) {
	    result.setError( true );
            Log.e( "ichannelsports", "ForgotPasswordTask", ex );
	}

	return result;
    }
}
