/*
 * Holds one download row as stored by Dao, with numeric state and progress. BackModel is the
 * text-based form sent back to the page.
 */
package com.obroria.dzb.weex.mydownload;

/**
 * descp：下载数据类 包含下载数据库表字段内容
 */

public class DownModel {
    // 数据库表------
    public String taskId; // 主键 id
    /**
     * Whole percent; onSuccess writes 100.
     */
    public int taskProgress; // 下载进行度
    /**
     * One of the DOWN_ constants below.
     */
    public int taskState; // 下载状态
    public String taskname;
    public String downloadurl;
    /**
     * After a finished download or unzip, this holds the path passed to onSuccess; checkFilesExist
     * deletes the row when that path is missing.
     */
    public String downSavepath;
    public String totalSize;
    public String downloadSize;
    public String taskImageurl;
    /**
     * The state values are stored in the database and sent to the page as text in BackModel, so
     * changing a number breaks both.
     */
    public static final int DOWN_NO = 0;       //无状态下载
    /**
     * DownHelper moves a row from NO to WAIT on the first tap and from WAIT to RUNNING in its
     * queue. From RUNNING it goes to COMPLETE on success, back to WAIT on failure and to STOP on
     * pause.
     */
    public static final int DOWN_WAIT = 10;       //等待下载
    public static final int DOWN_RUNNING = 11;   //下载中
    public static final int DOWN_STOP = 12;    //停止下载
    public static final int DOWN_ERROR = 13;    //下载失败
    public static final int DOWN_COMPLETE = 14;    //下载完成

    public DownModel(String taskId, int taskProgress, int taskState, String taskname, String downloadurl, String downSavepath, String totalSize, String downloadSize, String taskImageurl) {
        this.taskId = taskId;
        this.taskProgress = taskProgress;
        this.taskState = taskState;
        this.taskname = taskname;
        this.downloadurl = downloadurl;
        this.downSavepath = downSavepath;
        this.totalSize = totalSize;
        this.downloadSize = downloadSize;
        this.taskImageurl = taskImageurl;
    }

    public DownModel() {
    }

    @Override
    public String toString() {
        return "DownloadInfo [taskId=" + taskId + ", taskProgress="
                + taskProgress + ", taskState=" + taskState + ", taskname="
                + taskname + ", downloadurl=" + downloadurl + ", downSavepath="
                + downSavepath + ", totalSize=" + totalSize + ", downloadSize="
                + downloadSize + ", taskImageurl=" + taskImageurl + "]";
    }

    /**
     * 回传数据
     */
    static class BackModel {
        public String taskId;
        public String taskname;
        public String downloadSize;
        public String taskImageurl;
        public float taskDSize;
        public String taskState;
        public String taskProgress;

        public BackModel(String taskId, String taskname, String downloadSize, String taskImageurl, String taskDSize) {
            this.taskId = taskId;
            this.taskname = taskname;
            this.downloadSize = downloadSize;
            this.taskImageurl = taskImageurl;
            // The size text must be a number such as "12.5"; anything else, including null, makes
            // the constructor throw.
            this.taskDSize = Float.parseFloat(taskDSize);
        }

        public BackModel() {

        }
    }
}
