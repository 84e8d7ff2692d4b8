/*
 * Downloads a trailer, as a Groundy background task, from the URL passed under PARAM_URL to a file
 * chosen by VideoActivityBase. Progress goes through Groundy's download listener for this task,
 * and any exception becomes failed() instead of propagating.
 */
package com.calvalia.android.services.tasks;

import com.calvalia.android.ui.activities.VideoActivityBase;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;
import com.telly.groundy.util.DownloadUtils;

import java.io.File;

public class TrailerDownloadTask extends GroundyTask {
	 public static final String PARAM_URL = "com.groundy.example.param.URL";

	    @Override
	    protected TaskResult doInBackground() {
	        try {
	            // Get the destination file
	            String url = getStringArg(PARAM_URL);
	            // The destination is derived from the URL, so the same trailer always maps to the
	            // same file.
	            File dest = VideoActivityBase.getTrailerFileOnSdcard(getContext(), url);

	            // Download the trailer
	            DownloadUtils.downloadFile(getContext(), url, dest, DownloadUtils.getDownloadListenerForTask(this));

	            return succeeded();
	        } catch (Exception e) {
	            return failed();
	        }
	    }
}
