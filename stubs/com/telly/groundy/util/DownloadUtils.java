// Small working replacement of the Groundy library: downloads a URL into a file over HttpURLConnection,
// reporting percent progress.
package com.telly.groundy.util;

import android.content.Context;

import com.telly.groundy.GroundyTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils {

    public interface DownloadProgressListener {
        void onProgress(String url, int progress);
    }

    /** Throws IOException on a non-200 answer or a broken transfer; a partial file is removed. */
    public static void downloadFile(Context context, String url, File dest, DownloadProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream input = null;
        OutputStream output = null;
        boolean complete = false;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            int length = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(dest);
            byte[] buffer = new byte[4096];
            long total = 0;
            int count;
            int lastProgress = -1;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                total += count;
                // Without a content length no percentage can be given.
                int progress = length > 0 ? (int) (total * 100 / length) : -1;
                if (listener != null && progress != lastProgress) {
                    listener.onProgress(url, progress);
                    lastProgress = progress;
                }
            }
            output.close();
            output = null;
            complete = true;
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            connection.disconnect();
            if (!complete) {
                dest.delete();
            }
        }
    }

    public static DownloadProgressListener getDownloadListenerForTask(final GroundyTask task) {
        return new DownloadProgressListener() {
            @Override
            public void onProgress(String url, int progress) {
                task.updateProgress(progress);
            }
        };
    }
}
