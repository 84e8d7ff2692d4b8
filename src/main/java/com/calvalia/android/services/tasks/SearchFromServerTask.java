/*
 * Runs a search for one menu level in the background and packs the matches into a SearchResult.
 * Favorites and playlists are searched in the local database. The video-manager levels filter the
 * app's temporary asset list in memory. Every other level posts a query to the list URL, parses
 * the JSON with NodeParser, and stores the returned nodes in the database before returning them.
 * The level type picks the branch and, for server searches without a parent, the node types in
 * scope; any path that leaves no result, including a caught exception, marks the TaskResult as an
 * error.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.Constants;
import com.calvalia.android.bl.AnalitycsBl;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.SearchResult;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.NodeParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class SearchFromServerTask extends BaseTask<SearchResult> {
    
	/**
	 * Query text. The video-manager branch overwrites it with its lowercase form, so running the
	 * task changes this field.
	 */
	private String searchStr;
    private BaseActivity activity;
    /**
     * Menu id from Constants.Menu.Ids that picks the search branch; values at or above
     * FEATUREDSTART carry a featured id instead of naming a level.
     */
    private int levelType;
    /**
     * -1 means no parent: the server query then gets no lineage parameter, and the level type
     * decides which node types are in scope.
     */
    private long parentId;
    
    private static final int SEARCH_LIMIT = 100;

    public SearchFromServerTask(BaseActivity activity, String searchStr, int levelType , long parentId) {
        super(true);

        this.searchStr = searchStr;
        this.activity = activity;
        this.levelType = levelType;
        this.parentId = parentId;

    }
    

	@SuppressWarnings({"unchecked"})
    @Override
    protected TaskResult<SearchResult> doInBackground(List<NameValuePair>... params) {

        TaskResult<SearchResult> result = new TaskResult<SearchResult>();
        SearchResult searchResultObj = new SearchResult();
        
        try {
        	
        	// Called before any branch, so every search is reported even if the branch that
        	// follows throws.
        	AnalitycsBl.search(activity,searchStr);
        	 
            List<Node> searchResult = new ArrayList<Node>();
            if (levelType == Constants.Menu.Ids.FAVORITES  || levelType == Constants.Menu.Ids.PLAYLISTS) { // local database search
            	
            	// The level type and parent are passed straight through, so the database layer
            	// decides how favorites and playlists are scoped.
            	List<Node> nodes = DBManager.search(activity,searchStr,levelType,parentId);
            	searchResultObj.setNodes(nodes);
            	result.setResult(searchResultObj);
            
            } else if (levelType == Constants.Menu.Ids.VIDEO_MANAGER || levelType == Constants.Menu.Ids.EDIT_VIDEO_MANAGER)           
            	
            {
            	// search the temporary asset list by title or description
            	searchStr = searchStr.toLowerCase();
            	List<Asset> assets = activity.getApp().getTempAssetList();
            	List<Asset> assetSearchResult = new ArrayList<Asset>();
            	// Case-insensitive substring match on title or description. An asset matching both
            	// is still added only once, because the two tests are joined by a single or.
            	for (Asset asset :assets)
            	{
            		if ((asset.getTitle().toLowerCase().indexOf(searchStr) != -1) ||
            			(asset.getDescription().toLowerCase().indexOf(searchStr) != -1))	
            		{
            			assetSearchResult.add(asset);
            		}            		            	
            	}
            	
            	searchResultObj.setAssets(assetSearchResult);
            	result.setResult(searchResultObj);
            } else {
            	
            	// Query parameters in the order they are encoded into the URL: scope entries
            	// first, then searchstring and token.
            	List<NameValuePair> data = new ArrayList<NameValuePair>();
                // Only the keys matter. The 0 values are never read, and the map is checked later
                // only with containsKey.
                HashMap<Integer, Integer> searchTypes = new HashMap<Integer, Integer>();
                
                // With a parent, the search is scoped by lineage alone, so searchTypes stays empty
                // and the type check later is skipped.
                if (parentId != -1) {
                    data.add(new BasicNameValuePair("lineage", ""+parentId));
                } else {
                	
                	// Each level lists the node types it covers; for example, PACKAGES yields
                	// {PACKAGE, VIDEO} and VIDEOS yields {VIDEO}. A level matching no branch
                	// leaves the map empty and adds no scope parameter.
                	if (levelType == Constants.Menu.Ids.NETWORKS) {
                    	
                    	searchTypes.put(Constants.Types.CATEGORY, 0);
                		searchTypes.put(Constants.Types.CHANNEL, 0);
                		searchTypes.put(Constants.Types.SUB_CHANNEL, 0);
                		searchTypes.put(Constants.Types.PACKAGE, 0);
                		searchTypes.put(Constants.Types.GALLERIES, 0);
                		searchTypes.put(Constants.Types.ALBUMS, 0);
                		searchTypes.put(Constants.Types.IMAGE, 0);
                		searchTypes.put(Constants.Types.LINK, 0);
                		searchTypes.put(Constants.Types.VIDEO, 0);
                		searchTypes.put(Constants.Types.AUDIO, 0);
                		
                        
                    } else if  (levelType == Constants.Menu.Ids.CATEGORIES) {
                    	
                    	searchTypes.put(Constants.Types.CHANNEL, 0);
                		searchTypes.put(Constants.Types.SUB_CHANNEL, 0);
                		searchTypes.put(Constants.Types.PACKAGE, 0);
                		searchTypes.put(Constants.Types.GALLERIES, 0);
                		searchTypes.put(Constants.Types.ALBUMS, 0);
                		searchTypes.put(Constants.Types.IMAGE, 0);
                		searchTypes.put(Constants.Types.LINK, 0);
                		searchTypes.put(Constants.Types.VIDEO, 0);
                		searchTypes.put(Constants.Types.AUDIO, 0);
                    	
                    } else if(levelType == Constants.Menu.Ids.CHANNELS) {
                    	
                    	searchTypes.put(Constants.Types.CHANNEL, 0);
                		searchTypes.put(Constants.Types.SUB_CHANNEL, 0);
                		searchTypes.put(Constants.Types.PACKAGE, 0);
                		searchTypes.put(Constants.Types.GALLERIES, 0);
                		searchTypes.put(Constants.Types.ALBUMS, 0);
                		searchTypes.put(Constants.Types.IMAGE, 0);
                		searchTypes.put(Constants.Types.LINK, 0);
                		searchTypes.put(Constants.Types.VIDEO, 0);
                		searchTypes.put(Constants.Types.AUDIO, 0);
                    	
                    } else if(levelType == Constants.Menu.Ids.PACKAGES) {
                    	
                    	searchTypes.put(Constants.Types.PACKAGE, 0);
                    	searchTypes.put(Constants.Types.VIDEO, 0);
                		                    	
                    } else if(levelType == Constants.Menu.Ids.GALLERIES) {
                    	
                    	searchTypes.put(Constants.Types.GALLERIES, 0);
                    	searchTypes.put(Constants.Types.IMAGE, 0);
                		                    	
                    } else if(levelType == Constants.Menu.Ids.ALBUMS) {
                    	
                    	searchTypes.put(Constants.Types.ALBUMS, 0);
                    	searchTypes.put(Constants.Types.AUDIO, 0);
                		                    	
                    } else if(levelType == Constants.Menu.Ids.VIDEOS) {
                    	
                    	searchTypes.put(Constants.Types.VIDEO, 0);
                		                    	
                    } else if(levelType == Constants.Menu.Ids.PHOTOS) {
                    	
                    	searchTypes.put(Constants.Types.GALLERIES, 0);
                    	searchTypes.put(Constants.Types.IMAGE, 0);
                		                    	
                    }else if (levelType >= Constants.Menu.Ids.FEATUREDSTART) {
                    	
                    	// level types from 100 up encode a featured id
                    	int featuredId = levelType - Constants.Menu.Ids.FEATUREDSTART;
                    	
                    	// Worked example: a levelType of FEATUREDSTART + 7 sends features_id=7 and
                    	// leaves searchTypes empty.
                    	data.add(new BasicNameValuePair("features_id", ""+featuredId));
                    	
                    	
                    } else if(levelType == Constants.Menu.Ids.VIDEO_PACKAGE || levelType == Constants.Menu.Ids.VIDEO_PLAYER) {

                    	data.add(new BasicNameValuePair("parent_type", "4"));
                    	searchTypes.put(Constants.Types.VIDEO, 0);
                    	
                    }
                }
                                
                // Added for every server search, after any lineage, features_id or parent_type
                // entry.
                data.add(new BasicNameValuePair("searchstring", searchStr));
                data.add(new BasicNameValuePair("token", activity.getApp().getDevice().getMd5Token()));
                
                
                // Parameters travel URL-encoded in the query string, for example
                // LIST_URL?lineage=12&searchstring=goal&token=..., and the POST body is null.
                final String paramString = URLEncodedUtils.format(data, "utf-8");
                final String rssJson = HttpUtil.post(Constants.Urls.LIST_URL + "?" + paramString, null);

                final NodeParser nodeListParser = new NodeParser(rssJson);

                // The parsed status alone decides success. The info is stored on the result even
                // when the status is false, which leaves the result null and later sets the error
                // flag.
                TaskResultInfo taskResultInfo = nodeListParser.getTaskResultInfo(data);
                result.setInfo(taskResultInfo);

                if (taskResultInfo.getStatus()) {
                    List<Node> list = nodeListParser.getNodes();

                    // Nodes are enriched and saved to the database before the null check below, so
                    // these three calls receive whatever getNodes returned.
                    GetNodeListTask.setDataToNodeList(activity,-1,list);
                    DBManager.saveNodeListFromServer(activity,list,false,-1,0);
                    DBManager.setInnerNodeData(activity,list);
                   
                    
                    if (list != null) {
                    	
                    	if (parentId == -1) // collect nodes outside the searched types; they stay in the result
                    	{
                    		
                    		List<Node> nodesToDelete = new ArrayList<Node>();
                    		for (Node n : list)
                        	{
                        		if (!searchTypes.containsKey(n.getType()))
                        		{
                        			nodesToDelete.add(n);
                        		}
                        	}
                    		
                    	}
                 
                        // Every returned node goes into the result, whatever its type.
                        searchResult.addAll(list);
                        searchResultObj.setNodes(searchResult);
                    	result.setResult(searchResultObj);
                    }
                }                
            }

            
        } catch (final Exception e) {
            // Only logged here; the error flag comes from the null check below.
            Log.e("ichannelsports", "SearchTask", e);

        }

        // Covers a false status, a null node list, or an exception thrown before setResult, all of
        // which leave the result null.
        if (result.getResult() == null) {
            result.setError(true);
        }

        return result;
    }

   
}
