/*
 * Runs in the background and holds at most one DownloadTask, which DownHelper reaches through a
 * single binder instance. startDownload builds and runs a new task with the given listener, and
 * pause and clearTask act on the held task. cancelDownload deletes a course's unpacked folder
 * after checking that it resolves inside the download directory.
 */
package com.obroria.dzb.weex.mydownload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/**
 * descp：下载服务
 */

public class DownloadService extends Service {
    /**
     * Only the last started task is held; clearTask drops the reference without stopping it.
     */
    private DownloadTask downloadTask;


    private DownloadBindler downloadBindler = new DownloadBindler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return downloadBindler;
    }

    class DownloadBindler extends Binder {

        /**
         * Any held task is replaced, so a later pause reaches only the new one.
         */
        public void startDownload(DownModel downloadInfo, DownloadListener downloadListener) {
            downloadTask = null;
            if (downloadTask == null) {
                downloadTask = new DownloadTask(DownloadService.this, downloadInfo, downloadListener);
                downloadTask.execute(downloadInfo.downloadurl);
            }
        }

        public void pauseDownload() {
            if (downloadTask != null) {
                downloadTask.pauseDownload();
            }
        }

        public void clearTask() {
            if (downloadTask != null) {
                downloadTask = null;
            }
        }

        public boolean isTask() {
            return downloadTask != null;
        }

        /**
         * 取消下载
         *
         * @param taskId
         */
        public void cancelDownload(String taskId, FileUntils fileUntils) {
            String filePath = fileUntils.baseDownPath + "couese_" + taskId;
            File file = new File(filePath);
            if (file.exists() && isInsideDownDir(file, fileUntils)) {
                fileUntils.deleteDirectory(fileUntils.baseDownPath + "couese_" + taskId);
            }
        }
    }

    private boolean isInsideDownDir(File file, FileUntils fileUntils) {
        try {
            // The parent of baseDownPath plus "couese_" is the folder holding all course folders.
            // Canonical paths resolve ".." and links, so a taskId like "../x" that leaves that
            // folder gives false.
            File dir = new File(fileUntils.baseDownPath + "couese_").getAbsoluteFile().getParentFile();
            if (dir == null) {
                return false;
            }
            String dirPath = dir.getCanonicalPath();
            // The trailing separator keeps a sibling such as "down2" from matching the prefix
            // "down".
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

}
