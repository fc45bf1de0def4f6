/*
 * Drives course downloads for the Weex page, one at a time, on top of DownloadService. A single
 * shared instance starts and binds the service; once the binder arrives, queue picks the first
 * stored row that is waiting or running and hands it to the binder with downloadListener. Page
 * taps go through operation, which moves the row's state in Dao and re-runs queue, while each
 * listener event writes the new state and pushes the full row list to the callback saved by
 * getAllDate. Most ending events free the binder's task and queue the next only when they belong
 * to the running task. getAllDate has to run first, since callbacks is used without a null check.
 */
package com.obroria.dzb.weex.mydownload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.blankj.utilcode.utils.ToastUtils;
import com.taobao.weex.bridge.JSCallback;
import com.obroria.dzb.untils.NetUntils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * descp：下载的逻辑
 */

public class DownHelper {
    /**
     * Coordinates one download at a time: isRunning marks a running task, and queue starts the next
     * waiting or running entry from the database.
     */
    private List<DownModel.BackModel> mydownModels;
    private Dao dao;
    private FileUntils fileUntils;
    private Context mContext;
    private DownloadService.DownloadBindler downloadBindler;
    private boolean isRunning = false;
    /**
     * Task id handed to the binder by the last queue run; the ending events compare against it to
     * ignore results of other tasks.
     */
    private String runningId;
    /**
     * Set by getAllDate and reused for later list updates, which is why it is invoked with
     * invokeAndKeepAlive.
     */
    public JSCallback callbacks;
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    static private volatile DownHelper instance;

    public DownHelper(Context context) {
        mContext = context;
        dao = Dao.getInstance(mContext);
        fileUntils = new FileUntils(mContext);
        // The binder arrives asynchronously, so downloadBindler stays null until
        // onServiceConnected runs; queue waits for it, other calls that use it before then fail.
        createService();
    }

    /**
     * 创建服务
     */
    private void createService() {
        Intent intent = new Intent(mContext, DownloadService.class);
        mContext.startService(intent);// 创建服务
        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);// 绑定服务 这样好和service通信
    }

    //单例模式
    public static DownHelper getInstance(Context context) {
        // Only the context passed on the first call is kept; later calls return the existing
        // instance and ignore their argument.
        if (instance == null) {
            synchronized (DownHelper.class) {
                if (instance == null) {
                    instance = new DownHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 后台服务的连接，连上后保存binder
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Starting the queue here picks up tasks saved while the service was still binding,
            // since queue does nothing while the binder is null.
            downloadBindler = (DownloadService.DownloadBindler) iBinder;//下载所有的操作都是要通过downloadbinder来操作
            queue();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * 下载监听的信息
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(String taskId, int progress) {
            //更新界面
            dao.updataInfos(taskId, progress, DownModel.DOWN_RUNNING, "");
            mydownModels = dao.getBackInfos();
            // Each listener event re-reads all rows and pushes them to the last callback
            // registered through getAllDate.
            callbacks.invokeAndKeepAlive(mydownModels);
        }

        @Override
        public void onSuccess(String taskId, String path) {
            //更新界面
            dao.updataInfos(taskId, 100, DownModel.DOWN_COMPLETE, path);
            mydownModels = dao.getBackInfos();
            callbacks.invokeAndKeepAlive(mydownModels);
            // An unzip's result or a replaced task's end leaves the running task alone.
            if (isRunning && !taskId.equals(runningId)) {
                return;
            }
            //清除服务里面的任务，队列问题 放在这方便下个操作
            downloadBindler.clearTask();
            // Clearing isRunning before queue lets the next waiting row start right away.
            isRunning = false;
            queue();
        }

        @Override
        public void onFailed(String taskId) {
            //更新界面
            dao.updataInfosState(taskId, DownModel.DOWN_WAIT);
            mydownModels = dao.getBackInfos();
            callbacks.invokeAndKeepAlive(mydownModels);
            // A failed task goes back to waiting, so the queue call below may pick it again.
            if (isRunning && !taskId.equals(runningId)) {
                return;
            }
            //清除服务里面的任务，队列问题
            downloadBindler.clearTask();
            isRunning = false;
            queue();
        }

        @Override
        public void onPaused(String taskId) {
            //更新界面
            dao.updataInfosState(taskId, DownModel.DOWN_STOP);
            mydownModels = dao.getBackInfos();
            callbacks.invokeAndKeepAlive(mydownModels);
            if (isRunning && !taskId.equals(runningId)) {
                return;
            }
            //清除服务里面的任务，队列问题
            downloadBindler.clearTask();
            isRunning = false;
            queue();
        }

        @Override
        public void onCanceled(String taskId) {
            //更新界面
            mydownModels = dao.getBackInfos();
            callbacks.invokeAndKeepAlive(mydownModels);
            //清除服务里面的任务，队列问题
            downloadBindler.clearTask();
            isRunning = false;
            queue();
        }

    };

    public void getAllDate(JSCallback callback) {
        // Stored before anything else so that the listener and operation can push later updates to
        // it.
        callbacks = callback;
        //检查数据库是否存在
        checkFilesExist();
        //全部数据
        mydownModels = dao.getBackInfos();
        //返回数据，当前所有数据
        callbacks.invokeAndKeepAlive(mydownModels);
        queue();
    }

    /**
     * 检测文件是否存在,不存在删除数据库
     */
    private void checkFilesExist() {
        // Finished rows whose saved file or folder is gone are removed before the list is sent, so
        // the page does not list them.
        List<DownModel> finshInfos = dao.getFinshInfos();
        for (DownModel downloadInfo : finshInfos) {
            if (!fileUntils.fileIsExists(downloadInfo.downSavepath)) {
                dao.delete(downloadInfo.taskId);
            }
        }
    }

    /**
     * 点击开始下载之类的操作
     */
    public void operation(DownLoadWxModel downLoadWxModel) {
        // Parsing happens before the network check, so a non-numeric state throws
        // NumberFormatException even when offline.
        DownModel downModel = changeData(downLoadWxModel);
        // A status of -1 from NetUntils is treated as no connection; the tap is then dropped with
        // a toast and no state changes.
        if (-1 == NetUntils.getNetStatus(mContext)) {
            ToastUtils.showShortToast("网络未连接，请检查网络");
            return;
        }
        // Each tap moves one step: none to waiting as a newly saved row, running to stopped,
        // stopped to waiting, and waiting to stopped. Complete and error change no state here.
        switch (downModel.taskState) {
            case DownModel.DOWN_NO://开始下载
                downModel.taskState = DownModel.DOWN_WAIT;
                dao.saveInfos(downModel);
                break;
            case DownModel.DOWN_COMPLETE://完成
                break;
            // Worked case: pausing clears isRunning, so the queue call at the end starts the next
            // waiting row and sets runningId to it. When onPaused later arrives for the old task,
            // isRunning is true and the ids differ, so the listener returns early and leaves the
            // new task alone.
            case DownModel.DOWN_RUNNING://下载中
                //暂停服务
                downloadBindler.pauseDownload();
                isRunning = false;
                //更改数据库数据
                downModel.taskState = DownModel.DOWN_STOP;
                dao.updataInfosState(downModel.taskId, downModel.taskState);
                break;
            case DownModel.DOWN_STOP://停止下载
                //更改数据库数据
                downModel.taskState = DownModel.DOWN_WAIT;
                dao.updataInfosState(downModel.taskId, downModel.taskState);
                break;
            case DownModel.DOWN_WAIT://等待下载
                //改为停止状态并更改数据库数据
                downModel.taskState = DownModel.DOWN_STOP;
                dao.updataInfos(downModel.taskId, downModel.taskProgress, downModel.taskState, downModel.downSavepath);
                break;
            case DownModel.DOWN_ERROR://错误状态
                Toast.makeText(mContext, "重新下载", Toast.LENGTH_SHORT).show();
                break;
        }
        // The list is re-sent and the queue re-run after every branch, including those that change
        // nothing.
        mydownModels = dao.getBackInfos();
        callbacks.invokeAndKeepAlive(mydownModels);
        queue();
    }

    /**
     * 删除下载
     *
     * @param taskId
     */
    public void delete(String taskId, JSCallback callbacks) {
        // As shown, cancelDownload removes only the unpacked course folder and does not stop a
        // running task. The reply goes to the passed callback, not the stored one.
        dao.delete(taskId);
        downloadBindler.cancelDownload(taskId, fileUntils);
        Map<String, Object> map = new HashMap<>();
        map.put("throwable", "资源删除成功");
        callbacks.invokeAndKeepAlive(map);
    }

    /**
     * 已完成下载（查询数据库已下载内容）
     */
    public void getFinishInfo(JSCallback callback) {
        // Finished rows are sent once with invoke, so this callback is not kept alive.
        List<DownModel.BackModel> finshInfos = dao.getfinishInfos();
        callback.invoke(finshInfos);

    }

    /**
     * 队列
     */
    private synchronized void queue() {
        // Synchronized because it is reached from page calls, listener events and the unzip
        // thread. The loop goes on after a start, but the inner check blocks a second one; e.g.
        // rows STOP, WAIT, WAIT start only the second row.
        if (!isRunning && downloadBindler != null) {
            //获取队列数据
            List<DownModel> infos = dao.getInfos();
            for (DownModel downloadInfo : infos) {
                if (!isRunning) {
                    if (DownModel.DOWN_RUNNING == downloadInfo.taskState || DownModel.DOWN_WAIT == downloadInfo.taskState) {
                        isRunning = true;
                        runningId = downloadInfo.taskId;
                        // A row already stored as RUNNING is restarted like a waiting one, with
                        // its stored progress passed along.
                        downloadInfo.taskState = DownModel.DOWN_RUNNING;
                        dao.updataInfos(downloadInfo.taskId, downloadInfo.taskProgress, downloadInfo.taskState, downloadInfo.downSavepath);
                        //最终下载
                        downloadBindler.startDownload(downloadInfo, downloadListener);
                    }
                }
            }
        }
    }

    /**
     * 转换数据
     */
    private DownModel changeData(DownLoadWxModel downLoadWxModel) {
        DownModel downModel = new DownModel();
        // The course id becomes the task id, which is the Dao key and part of the course folder
        // name.
        downModel.taskId = downLoadWxModel.courseId;
        downModel.taskState = Integer.parseInt(downLoadWxModel.state);
        // "0.0", "" and null give progress 0; other text is read as a decimal, so "12.5" gives 12.
        if (downLoadWxModel.progress == null || "0.0".equals(downLoadWxModel.progress) || "".equals(downLoadWxModel.progress)) {
            downModel.taskProgress = 0;
        } else {
            downModel.taskProgress = (int) Double.parseDouble(downLoadWxModel.progress);
        }
        downModel.taskname = downLoadWxModel.courseName;
        downModel.downloadurl = downLoadWxModel.courseUrl;
        downModel.downloadSize = downLoadWxModel.courseSize;
        downModel.taskImageurl = downLoadWxModel.courseImage;
        return downModel;
    }


    /**
     * 删除下载
     *
     * @param taskId
     */
    public void deletedata(String taskId, JSCallback callbacks) {
        // Same as delete, except that the folder is removed first and the row second.
        downloadBindler.cancelDownload(taskId, fileUntils);
        dao.delete(taskId);
        Map<String, Object> map = new HashMap<>();
        map.put("throwable", "资源删除成功");
        callbacks.invokeAndKeepAlive(map);
    }

    //将未完成的任务全部改为停止状态
    public void stopAllTasks() {
        // Completed rows are left as they are. Every other row, including waiting and running
        // ones, becomes stopped in Dao only, without pausing the binder or changing isRunning.
        List<DownModel.BackModel> info = dao.getBackInfos();
        for (int i = 0; i < info.size(); i++) {
            // BackModel keeps the state as a string.
            if (!info.get(i).taskState.equals(String.valueOf(DownModel.DOWN_COMPLETE))) {
                dao.updataInfosState(info.get(i).taskId, DownModel.DOWN_STOP);
            }
        }
    }

    /**
     * 加载章节阅读数据
     *
     * @param taskId
     * @param callbacks
     */
    public void getChapterReadData(String taskId, JSCallback callbacks) {
        final DownModel mydownModel = dao.getOneInfos(taskId);
        // Unzipping runs on a new thread, and success reuses onSuccess, so the row is marked
        // complete with the unzipped folder as its path; a running download goes on.
        final String unzipfilename = fileUntils.baseDownPath + "couese_" + mydownModel.taskId;
        // The zip name is the URL's last segment, e.g. "a/b/c12.zip" gives "c12.zip", looked up
        // under baseZipPath.
        String zipFileNames = mydownModel.downloadurl.substring(mydownModel.downloadurl.lastIndexOf("/") + 1);
        final String zipfilename = fileUntils.baseZipPath.concat(zipFileNames);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean b = fileUntils.unZipFile(unzipfilename, zipfilename);
                if (b) {
                    downloadListener.onSuccess(mydownModel.taskId, unzipfilename);
                    // The zip is deleted only after onSuccess and only when unzipping worked; on
                    // failure it is kept.
                    fileUntils.delete(zipfilename);
                } else {
                    downloadListener.onFailed(mydownModel.taskId);
                }
            }
        }).start();

    }

}
