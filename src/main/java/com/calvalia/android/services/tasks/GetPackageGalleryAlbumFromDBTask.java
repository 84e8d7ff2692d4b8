/*
 * Builds the package, gallery and album lists from the local database instead of the network, and
 * splits each one the same way GetPackageGalleryAlbumTask does. Each database list goes through
 * getNewList for the newest items. It then goes through GetPackageGalleryAlbumTask.getOthers,
 * which moves out the nodes with no favourites.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.PackageGalleryAlbumLists;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;

public final class GetPackageGalleryAlbumFromDBTask extends BaseTask<PackageGalleryAlbumLists> {
	
	private BaseActivity context;
	
	public GetPackageGalleryAlbumFromDBTask(BaseActivity context) {
		super(true);
		this.context = context;
	}

	/**
	 * Returns a copy sorted by DBManager.sortByCreated and trimmed from the end to NEW_ITEM_LIMIT
	 * entries; the input list is not reordered. A list of 25 keeps its first 20 after sorting.
	 */
	public static List<Node> getNewList(List<Node> list) {
    	List<Node> listNew = new ArrayList<Node>(list);
    	DBManager.sortByCreated(listNew);
        while (listNew.size() > GetPackageGalleryAlbumTask.NEW_ITEM_LIMIT) {
        	listNew.remove(listNew.size()-1);
        }
        return listNew;
        
    }
    @Override
	protected TaskResult<PackageGalleryAlbumLists> doInBackground(List<NameValuePair>... params) {
    	TaskResult<PackageGalleryAlbumLists> result = new TaskResult<PackageGalleryAlbumLists>();
		try {
			PackageGalleryAlbumLists packageGalleryAlbumLists = new PackageGalleryAlbumLists();
	    	List<Node> list = DBManager.getNodeList(context, Constants.Types.PACKAGE, -1, false, -1, -1L, false, false);
	    	
	    	// The loop breaks right after removing the help package, so the for-each loop never
	    	// goes on over the changed list.
	    	for (Node node : list) {
				if (Constants.HELP_PACKAGE_ID == node.getId()) {
					list.remove(node);
					break;
				}
			}
	    	
	        // getNewList runs before getOthers, so the new list can include nodes with no
	        // favourites. The help-video removal below affects only this copy.
	        List<Node> listNew = getNewList(list);
	       Iterator<Node> iterator = listNew.iterator();
	        while (iterator.hasNext()) {
				Node node = iterator.next();
				if (node.getNodeDataToSave().getShortDescription().equalsIgnoreCase("Help videos")) {
					iterator.remove();
				}
	        }
	        packageGalleryAlbumLists.setPackagesNew(listNew);
	        // getOthers removes the zero-favourite nodes from list, so setPackages receives only
	        // nodes with favourites.
	        List<Node> others = GetPackageGalleryAlbumTask.getOthers(list);
	        packageGalleryAlbumLists.setPackagesOther(others);
	        packageGalleryAlbumLists.setPackages(list);
	        
	        list = DBManager.getNodeList(context, Constants.Types.GALLERIES, -1, false, -1, -1L, false, false);
	        listNew = getNewList(list);
	        packageGalleryAlbumLists.setGallerysNew(listNew);
	        others = GetPackageGalleryAlbumTask.getOthers(list);
	        packageGalleryAlbumLists.setGallerysOther(others);
	        packageGalleryAlbumLists.setGallerys(list);
	        
	        list = DBManager.getNodeList(context, Constants.Types.ALBUMS, -1, false, -1, -1L, false, false);
	        listNew = getNewList(list);
	        packageGalleryAlbumLists.setAlbumsNew(listNew);
	        packageGalleryAlbumLists.setAlbums(list);
	        others = GetPackageGalleryAlbumTask.getOthers(list);
	        packageGalleryAlbumLists.setAlbumsOther(others);
	        result.setResult(packageGalleryAlbumLists);
	    } catch (Exception e) {
	    	Log.e("ichannelsports", "GetVideoPackagesTask", e);
	    }
	    if (result.getResult() == null) {
	    	result.setError(true);
	    }
	    return result;
    }
    
}
