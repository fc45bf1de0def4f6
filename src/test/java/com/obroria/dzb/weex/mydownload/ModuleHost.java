/*
 * Plays the Android and Weex host's part in tests. start resets the singletons, binds
 * DownloadService, turns the network on and creates the module the way Weex does for a page.
 * idleUntil drives the main looper while downloads run on their own threads.
 */
package com.obroria.dzb.weex.mydownload;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part around the module: Android binds the service and gives a network, Weex makes
 * the module that App registered for a page.
 */
class ModuleHost {
    /** A page's callback, keeping every answer. */
    static class Callback implements JSCallback {
        /**
         * Copy-on-write, so history and state iterate a snapshot even if a callback adds an answer
         * meanwhile.
         */
        final List<Object> answers = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        /**
         * Kept-alive answers are recorded like single ones, so a list callback collects every
         * update.
         */
        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }

        Object last() {
            return answers.isEmpty() ? null : answers.get(answers.size() - 1);
        }
    }

    static MyDownloadModule start() throws Exception {
        // Robolectric keeps statics between tests: each test starts with new singletons.
        for (Class<?> singleton : new Class<?>[]{DownHelper.class, Dao.class}) {
            // Both classes hold their singleton in a static field named instance; clearing it
            // makes the next getInstance build a new one for this test.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // Makes bindService for DownloadService hand back this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        setNetwork(true);
        // This works only because App registered "mydownload" when the application was created.
        return (MyDownloadModule) WXSDKEngine.createModule("mydownload", new WXSDKInstance(app));
    }

    static void setNetwork(boolean connected) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes NetUntils report -1.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Fails with "timed out" after 20 s instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the callbacks posted to the main looper, then sleeps so background downloads
            // can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static DownLoadWxModel course(String id, String state, String url) {
        DownLoadWxModel course = new DownLoadWxModel();
        course.courseId = id;
        course.state = state;
        course.courseName = "课程" + id;
        course.courseUrl = url;
        // The size is a fixed "1.5"; progress is left null unless a test sets it.
        course.courseSize = "1.5";
        return course;
    }
}
