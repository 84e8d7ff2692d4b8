/*
 * Keeps downloaded videos within the share of storage the user allocated. The static method adds
 * up the sizes of the downloaded assets and the pending file, scales the total, and compares it
 * with the allocation worked out from the chosen percentage and Utils.getStorageSize; it may block
 * on a delete-confirmation dialog shown on the UI thread. The task calls that method with no URL
 * and sends one of two broadcasts, depending on whether files were deleted.
 */
package com.calvalia.android.services.tasks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.VideoManagerActivityBase;
import com.calvalia.android.util.DialogCreator;
import com.calvalia.android.util.Utils;
import com.wbcapp.android.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * this class getting from DB all the asset that are already downloaded, and if after downloading of one more or few
 * file, the size of all the file will be bigger than the allocation size, this task will delete assets in list order
 * until the rest fits. If nothing has to be deleted but at least 90% of the allocated space is used, a Toast is shown.
 * */
public final class OverwriteVideosToStayInSpecifiedSpaceAllocatedTask extends BaseTask<Void> {
	
	private BaseActivity context;
	
	private long fileToDownloadSize;
	
	public OverwriteVideosToStayInSpecifiedSpaceAllocatedTask(BaseActivity context, long fileToDownloadSize) {
		super(false);
		this.context = context;
		this.fileToDownloadSize = fileToDownloadSize;
	}

	@Override
	protected TaskResult<Void> doInBackground(List<NameValuePair>... params) {

		TaskResult<Void> result = new TaskResult<Void>();
		 try {
			 int overwriteResult = overwriteVideosToStayInSpecifiedSpaceAllocated(context, fileToDownloadSize, null);
			 // Any other result, whether nothing changed or the deletion was declined, sends the
			 // allocation-changed broadcast instead.
			 if (overwriteResult == Constants.Result.OverwriteVideosResult.FILES_ARE_DELETED) {
				 Intent intent = new Intent();
				 intent.setAction("com.calvalia.android.intent.action.ASSETS_DOWNLOADED_CHANGED");
				 context.sendBroadcast(intent);
			 } else {
				 Intent intent = new Intent();
				 intent.setAction("com.calvalia.android.intent.action.ALLOCATE_SPACE_FOR_VIDEO_CHANGED");
				 context.sendBroadcast(intent);
			 }
	     } catch (Exception e) {
	    	 result.setError(true);
	    	 Log.e("ichannelsports", " OverwriteVideosToStayInSpecifiedSpaceAllocatedTask", e);
	     }
	     return result;
	}
	/**
	 * @return 1 - it has overwrite the files, 
	 * 2 - overwriting was cancelled by User
	 * 0 - nothing changed
	 * 
	 * @param context - the context
	 * @throws SQLException 
	 * */
	public static int overwriteVideosToStayInSpecifiedSpaceAllocated(Context context, long fileToDownloadSize, final String url) throws SQLException {
		List<Asset> downloadedList = GetDownloadedVideosTask.getDownloadedVideos(context);
		long videosSize = 0;
		for (Asset asset : downloadedList) {
			videosSize += asset.getSize();
		}
		double used = (double) videosSize;	
		// Dividing by 1.048576E06, which is 1024 × 1024, scales the byte total; e.g. 524288000
		// downloaded plus a 104857600 file gives 600.0.
		used = (used + fileToDownloadSize) / 1.048576E06;
		int persent = VideoManagerActivityBase.getPercent(VideoManagerActivityBase.getAllocateSpaceForVideos(context));
		long sDcardSize = Utils.getStorageSize(context);
		// Long arithmetic with the multiply first: with persent 20 and sDcardSize 32000, this is
		// 640000 / 100 = 6400.
		long sDcardSizeAllocated = persent * sDcardSize / 100;
		
		List<Asset> assetsToRemoved = new ArrayList<Asset>();
		// Assets are taken from the front of the list until the rest fits; e.g. with 600.0 used,
		// 500 allocated and a first asset of 157286400 (150.0), one removal leaves 450.0 and the
		// loop stops. If the list empties first, every downloaded asset is queued for deletion.
		while (downloadedList.size() > 0 && sDcardSizeAllocated < used) {
			Asset asset = downloadedList.remove(0);
			used -= asset.getSize() / 1.048576E06;
			assetsToRemoved.add(asset);
		}
		
		final App app = App.getApp(context);
		final BaseActivity currentActivity = app.getCurrentActivity();
		int retVal = Constants.Result.OverwriteVideosResult.FILES_DOES_NOT_REGUIRE_REWRITING;
		if (assetsToRemoved.size() > 0) {
			// When fileToDownloadSize is zero, the assets are deleted with no dialog and no URL
			// checks.
			if (fileToDownloadSize != 0) {
				boolean isShowDeleteDialog = app.isShowDeleteDialog(url);
				if (isShowDeleteDialog) {
					// -1 means the user has not answered the dialog yet
					app.setDeleteFilesDialogResult(-1);
					currentActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Dialog d = DialogCreator.showDeleteFilesDialog(currentActivity);
							currentActivity.getAppDialogManager().addDialog(Constants.DialogTypes.DELETE_FILES_DIALOG, d);
						}
					});
					
					try {
						// The background thread polls every 100 ms until the stored answer is no
						// longer -1; an interrupt ends the wait silently and whatever value is
						// stored then is used.
						while (app.getDeleteFilesDialogResult() == -1) {
							Thread.sleep(100);
						}
					} catch (Exception e) {
					}
					
					// An answer of 0 cancels the downloads for url and deletes nothing; any other
					// answer goes on to deletion after setNoDialogToAllDownloadingUrl is called
					// for url.
					if (app.getDeleteFilesDialogResult() == 0) {
						app.cancelAllDownloadingUrl(url);
						return Constants.Result.OverwriteVideosResult.FILES_ARE_NOT_DELETED;
					}
					
					app.setNoDialogToAllDownloadingUrl(url);
				} else if (app.isDownloadingUrlCanceled(url)) {
					return Constants.Result.OverwriteVideosResult.FILES_ARE_NOT_DELETED;
				}
			}
			
			// Deletion runs on this thread; only the Toast is posted to the UI thread.
			DeleteAllVideoTask.deleteAllVideo(context, assetsToRemoved);
			retVal = Constants.Result.OverwriteVideosResult.FILES_ARE_DELETED;
			currentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(currentActivity, R.string.some_files_have_been_deleted, Toast.LENGTH_LONG).show();					
				}
			});
		} else {
			// This branch is reached only when nothing has to be removed; e.g. 460.0 used of 500
			// allocated is 92 percent, so the warning Toast is shown.
			double percent = ((double)100 * used) / sDcardSizeAllocated;
			if (percent >= 90) {
				currentActivity.runOnUiThread(new Runnable() {
				
				    @Override
				    public void run() {
					    Toast.makeText(currentActivity, R.string.allocation_space_is_more_90, Toast.LENGTH_LONG).show();					
				    }
			    });
		   }
		}
		return retVal;
	}
}
