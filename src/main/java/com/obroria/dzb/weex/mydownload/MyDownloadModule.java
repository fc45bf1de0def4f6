/*
 * Exposes the download queue and the course files to Weex pages. Every method hands its arguments
 * straight on and answers only through the JSCallback it was given. Queue, delete and task calls
 * go to the DownHelper instance got for this page's context. Course-data and cache calls build a
 * new DataHelper for each call.
 */
package com.obroria.dzb.weex.mydownload;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * descp：页面调用的下载模块
 */

public class MyDownloadModule extends WXModule {

    private DownHelper downHelper() {
        // mWXSDKInstance is the page instance that created this module; its context is used for
        // both helpers.
        return DownHelper.getInstance(mWXSDKInstance.getContext());
    }

    private DataHelper dataHelper() {
        return new DataHelper(mWXSDKInstance.getContext());
    }

    @JSMethod
    public void getAllDate(JSCallback callback) {
        downHelper().getAllDate(callback);
    }

    @JSMethod
    public void operation(DownLoadWxModel downLoadWxModel) {
        // The page's state string picks the action; in the tests "0" adds a course and "11" stops
        // one that is running.
        downHelper().operation(downLoadWxModel);
    }

    @JSMethod
    public void delete(String taskId, JSCallback callback) {
        downHelper().delete(taskId, callback);
    }

    @JSMethod
    public void deletedata(String taskId, JSCallback callback) {
        downHelper().deletedata(taskId, callback);
    }

    @JSMethod
    public void getFinishInfo(JSCallback callback) {
        downHelper().getFinishInfo(callback);
    }

    @JSMethod
    public void stopAllTasks() {
        downHelper().stopAllTasks();
    }

    @JSMethod
    public void getChapterReadData(String taskId, JSCallback callback) {
        downHelper().getChapterReadData(taskId, callback);
    }

    @JSMethod
    public void getCourseList(String id, JSCallback callback) {
        dataHelper().getCourseList(id, callback);
    }

    @JSMethod
    public void getChapterData(String id, int position, JSCallback callback) {
        dataHelper().getChapterData(id, position, callback);
    }

    @JSMethod
    public void getChapterTypeData(String id, int position, int reciteType, JSCallback callback) {
        dataHelper().getChapterTypeData(id, position, reciteType, callback);
    }

    @JSMethod
    public void getCacheData(JSCallback callback) {
        dataHelper().getCacheData(callback);
    }

    @JSMethod
    public void clearCacheData(JSCallback callback) {
        dataHelper().clearCacheData(callback);
    }

    @JSMethod
    public void courseDataExists(String id, JSCallback callback) {
        dataHelper().courseDataExists(id, callback);
    }
}
