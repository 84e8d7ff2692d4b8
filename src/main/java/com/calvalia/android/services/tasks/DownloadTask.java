/*
 * Downloads the file at the URL given as a Groundy argument to its place on external storage,
 * reporting progress as a percentage and stopping when the task is asked to quit. Data is written
 * to a temporary file in the destination folder and renamed only after the whole stream has been
 * read, so a partial download is not written to the final path. The outcome is returned as
 * succeeded, failed or cancelled.
 */
package com.calvalia.android.services.tasks;

import com.calvalia.android.ui.activities.VideoActivityBase;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends GroundyTask {

    public static final String PARAM_URL = "com.groundy.example.param.URL";

    @Override
    protected TaskResult doInBackground() {
	try {

	    // The argument is read under the PARAM_URL key, so the caller must store the URL under
	    // that same key.
	    String url = getStringArg(PARAM_URL);
	    return downloadFile(url);
	} catch (Exception ex) {
	    return failed();
	}
    }

    public TaskResult downloadFile(String fileUrl) {
	InputStream input = null;
	OutputStream output = null;
	HttpURLConnection connection = null;
	File tmp = null;

	try {
	    try {
		File dest = VideoActivityBase.getFileOnSdcard(getContext(), fileUrl);
		// An existing file counts as done, and no request is made.
		if (dest.exists()) {
		    return succeeded();
		}
		// download into a temporary file and rename it once complete
		tmp = new File(dest.getParent(), "" + System.currentTimeMillis());
		URL url = new URL(fileUrl);
		connection = (HttpURLConnection) url.openConnection();
		connection.connect();

		// Any status other than 200 fails before the temporary file is opened for writing.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
		    return failed();
		}

		// getContentLength returns -1 when the server sends no length, and the check below then
		// skips progress updates.
		int fileLength = connection.getContentLength();
		input = connection.getInputStream();
		output = new FileOutputStream(tmp);

		byte data[] = new byte[4096];
		long total = 0;
		int count = 0;

		while ((count = input.read(data)) != -1) {
		    // Checked before each chunk is written. On quit, the partial temporary file is removed
		    // and the task reports cancelled.
		    if (isQuitting()) {
			input.close();
			output.close();
			tmp.delete();
			return cancelled();
		    }

		    total += count;
		    if (fileLength > 0) {
			// Because total is a long, total * 100 does not overflow for large files; for example,
			// 4096 of 8192 bytes gives 50.
			updateProgress((int) ((total * 100) / fileLength));
		    }
		    output.write(data, 0, count);
		}

		tmp.renameTo(dest);

	    } catch (Exception ex) {
		tmp.delete();
		return failed();
	    }

	} finally {

	    // Runs on every return, including the early ones, and closes the streams and the
	    // connection.
	    try {
		if (output != null)
		    output.close();
		if (input != null)
		    input.close();
	    } catch (IOException ignored) {
	    }

	    if (connection != null)
		connection.disconnect();
	}
	return succeeded();
    }

}
