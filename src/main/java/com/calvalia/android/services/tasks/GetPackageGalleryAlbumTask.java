/*
 * Downloads the package, gallery and album lists one after another through GetNodeListTask, sorted
 * by descending favourite count. Each list is split into the newest items, the favourited items
 * and the rest. Galleries are fetched only if packages succeeded, and albums only if galleries
 * succeeded. A failed album fetch still yields a result, with the album lists unset. On failure,
 * the info of the last fetch is kept for the caller.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.Constants;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.PackageGalleryAlbumLists;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public final class GetPackageGalleryAlbumTask extends BaseTask<PackageGalleryAlbumLists> {
	
	/**
	 * Maximum size of the new lists built by GetPackageGalleryAlbumFromDBTask.getNewList, so the
	 * limit is shared by both tasks.
	 */
	public static final int NEW_ITEM_LIMIT = 20;
	private BaseActivity context;
	/**
	 * Passed to each GetNodeListTask; each of the three date fields goes to the fetch of its own
	 * category.
	 */
	private boolean isNoSaveToDB;
	private String dateAlbum;
	private String dateGallery;
	private String datePackage;
	
	public GetPackageGalleryAlbumTask(BaseActivity context, boolean isShowLoadingDialog) {
		super(isShowLoadingDialog);
		this.context = context;
	}
	
	/**
	 * Moves every node with a favourite count of zero out of the given list into the returned one,
	 * so the caller's list is changed in place. Example: counts [5, 0, 2, 0] leave [5, 2] and
	 * return the two zero nodes in their original order.
	 */
	public static List<Node> getOthers(List<Node> populars) {
		List<Node> others = new ArrayList<Node>();
    	for (Node node : populars) {
			if (node.getFavouriteCount() == 0) {
				others.add(node);
			}
		}
    	populars.removeAll(others);
    	return others;
    }
	
    @Override
	protected TaskResult<PackageGalleryAlbumLists> doInBackground(List<NameValuePair>... params) {
    	TaskResult<PackageGalleryAlbumLists> result = new TaskResult<PackageGalleryAlbumLists>();
    	TaskResult<List<Node>> resultTemp = null;
		try {
			PackageGalleryAlbumLists packageGalleryAlbumLists = new PackageGalleryAlbumLists();
			GetNodeListTask task = new GetNodeListTask(context, Constants.Types.PACKAGE, -1, false, -1L, false);
			task.setDate(datePackage);
			task.setNoSaveToDB(isNoSaveToDB);
			task.setFavouriteCntDESC(true);
	        resultTemp = task.getList();
	        // Starts as true, so a failed fetch or a null list stops the next category from being
	        // fetched.
	        boolean isError = true;
	        if (!resultTemp.isError()) {
	        	List<Node> list = resultTemp.getResult();
		        if (list != null) {
		        	isError = false;
		        	// The loop breaks right after removing the help package, so the for-each loop
		        	// never goes on over the changed list.
		        	for (Node node : list) {
						if (Constants.HELP_PACKAGE_ID == node.getId()) {
							list.remove(node);
							break;
						}
					}
		        	// The new list is copied before getOthers, so it can still hold nodes with no
		        	// favourites.
		        	List<Node> newlist = GetPackageGalleryAlbumFromDBTask.getNewList(list);
					packageGalleryAlbumLists.setPackagesNew(newlist);
			        List<Node> others = GetPackageGalleryAlbumTask.getOthers(list);
			        packageGalleryAlbumLists.setPackagesOther(others);
			        packageGalleryAlbumLists.setPackages(list);
		        }
			}
	        if (!isError) {
				task = new GetNodeListTask(context, Constants.Types.GALLERIES, -1, false, -1L, false);
				task.setFavouriteCntDESC(true);
				task.setDate(dateGallery);
				task.setNoSaveToDB(isNoSaveToDB);
	            resultTemp = task.getList();
	            isError = true;
	            if (!resultTemp.isError()) {
	            	List<Node> list = resultTemp.getResult();
	            	if (list != null) {
	            		isError = false;
	            		List<Node> newlist = GetPackageGalleryAlbumFromDBTask.getNewList(list);
	    		        packageGalleryAlbumLists.setGallerysNew(newlist);
	    		        List<Node> others = GetPackageGalleryAlbumTask.getOthers(list);
	    		        packageGalleryAlbumLists.setGallerysOther(others);
	    		        packageGalleryAlbumLists.setGallerys(list);
	            	}
				}
	            if (!isError) {
	            	task = new GetNodeListTask(context, Constants.Types.ALBUMS, -1, false, -1L, false);
	            	task.setFavouriteCntDESC(true);
	            	task.setDate(dateAlbum);
	            	task.setNoSaveToDB(isNoSaveToDB);
	                resultTemp = task.getList();
	                // An album failure leaves the album lists unset, but the result is still set
	                // below.
	                if (!resultTemp.isError()) {
	                	List<Node> list = resultTemp.getResult();
	                	if (list != null) {
	            			List<Node> newlist = GetPackageGalleryAlbumFromDBTask.getNewList(list);
	            			packageGalleryAlbumLists.setAlbumsNew(newlist);
	            			List<Node> others = GetPackageGalleryAlbumTask.getOthers(list);
	            			packageGalleryAlbumLists.setAlbumsOther(others);
	            			packageGalleryAlbumLists.setAlbums(list);
	                	}
	    	        }
	                result.setResult(packageGalleryAlbumLists);
	            }
			}
	    } catch (Exception e) {
	    	Log.e("ichannelsports", "GetPackageGalleryAlbumTask", e);
	    }
	    if (result.getResult() == null) {
	    	// resultTemp holds the last attempted fetch, so its info describes the step that
	    	// failed; it stays null only if the first task could not be built or run.
	    	if (resultTemp != null) {
	    		result.setInfo(resultTemp.getInfo());
	    	}
	    	result.setError(true);
	    }
	    return result;
    }

	public boolean isNoSaveToDB() {
		return isNoSaveToDB;
	}

	public void setNoSaveToDB(boolean isNoSaveToDB) {
		this.isNoSaveToDB = isNoSaveToDB;
	}

	public String getDateAlbum() {
		return dateAlbum;
	}

	public void setDateAlbum(String dateAlbum) {
		this.dateAlbum = dateAlbum;
	}

	public String getDateGallery() {
		return dateGallery;
	}

	public void setDateGallery(String dateGallery) {
		this.dateGallery = dateGallery;
	}

	public String getDatePackage() {
		return datePackage;
	}

	public void setDatePackage(String datePackage) {
		this.datePackage = datePackage;
	}
    
}
