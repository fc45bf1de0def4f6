/*
 * Downloads one URL on an AsyncTask background thread into the zip folder. It reports
 * whole-percent progress, then exactly one of paused, success or failure, to the listener on the
 * main thread. pauseDownload only sets a flag. The copy loop sees that flag before its next read
 * and stops, and onPostExecute then reports paused whatever the transfer returned.
 */
package com.obroria.dzb.weex.mydownload;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * descp：下载任务，把url下载到baseZipPath + url最后一段
 */

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
    private final DownModel downModel;
    private final DownloadListener listener;
    private final FileUntils fileUntils;
    private String zipPath;
    private volatile boolean isPaused = false;

    public DownloadTask(Context context, DownModel downModel, DownloadListener listener) {
        this.downModel = downModel;
        this.listener = listener;
        fileUntils = new FileUntils(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String url = params[0];
        // Example: ".../1.zip" is saved as baseZipPath + "1.zip"; an existing file of that name is
        // overwritten from the start.
        zipPath = fileUntils.baseZipPath + url.substring(url.lastIndexOf("/") + 1);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length; progress then stays 0 until the end.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zipPath)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = 0;
                int len;
                while (!isPaused && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // Example: 8192 of 65536 bytes gives 12; publishing only when the value rises
                    // keeps it to at most 100 updates.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress > lastProgress) {
                        lastProgress = progress;
                        publishProgress(progress);
                    }
                }
            }
            // Also reached when paused mid-copy, which leaves a partial file.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(downModel.taskId, values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // 暂停后不管结果都算暂停
        if (isPaused) {
            listener.onPaused(downModel.taskId);
        } else if (success) {
            listener.onSuccess(downModel.taskId, zipPath);
        } else {
            listener.onFailed(downModel.taskId);
        }
    }

    public void pauseDownload() {
        isPaused = true;
    }
}
