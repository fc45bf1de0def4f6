/*
 * Sets up toasts and registers MyDownloadModule under the name "mydownload", the name pages and
 * ModuleHost use to create it.
 */
package com.obroria.dzb;

import android.app.Application;

import com.blankj.utilcode.utils.ToastUtils;
import com.obroria.dzb.weex.mydownload.MyDownloadModule;
import com.taobao.weex.WXSDKEngine;

/**
 * descp：应用入口，注册下载模块
 */

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
        WXSDKEngine.registerModule("mydownload", MyDownloadModule.class);
    }
}
