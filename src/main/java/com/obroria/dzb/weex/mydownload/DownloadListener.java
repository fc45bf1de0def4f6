package com.obroria.dzb.weex.mydownload;

/**
 * descp：下载的监听接口
 */

public interface DownloadListener {
    /**
     * 进度
     *
     * @param progress
     */
    void onProgress(String taskId, int progress);

    /**
     * 成功
     */
    void onSuccess(String taskId, String path);

    /**
     * 失败
     */
    void onFailed(String taskId);

    /**
     * 暂停
     */
    void onPaused(String taskId);

    /**
     * 取消
     */
    void onCanceled(String taskId);
}
