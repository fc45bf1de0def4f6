/*
 * Drives MyDownloadModule through a download page's calls for course "101", whose zip URL comes
 * from the course.url system property, and prints each callback's data as JSON. The Printer handed
 * to getAllDate keeps getting answers: the test waits on it for a taskState of "14" after
 * operation, then for one more answer after getChapterReadData. The calls that follow run without
 * waits until clearCacheData answers.
 */
package com.obroria.dzb.weex.mydownload;

import static com.obroria.dzb.weex.mydownload.ModuleHost.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The download page's calls on one course zip from -Dcourse.url; prints what each callback gets.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadExample {

    static class Printer extends ModuleHost.Callback {
        final String method;

        Printer(String method) {
            this.method = method;
        }

        @Override
        public void invoke(Object data) {
            System.out.println(method + ": " + JSON.toJSONString(data));
            // Passing on to ModuleHost.Callback feeds the answers list and last() that the waits
            // below read.
            super.invoke(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Repeated answers are printed and recorded just like single ones.
            invoke(data);
        }
    }

    @Test
    public void run() throws Exception {
        String id = "101";
        MyDownloadModule module = ModuleHost.start();
        Printer list = new Printer("getAllDate");
        module.getAllDate(list);
        // Runs the main-looper tasks that getAllDate posted before the download starts.
        shadowOf(Looper.getMainLooper()).idle();
        module.operation(ModuleHost.course(id, "0", System.getProperty("course.url")));
        idleUntil(() -> JSON.toJSONString(list.last()).contains("\"taskState\":\"14\""));
        // Counting first means the wait below ends only on an answer that arrives after
        // getChapterReadData.
        int before = list.answers.size();
        module.getChapterReadData(id, new Printer("getChapterReadData"));
        idleUntil(() -> list.answers.size() > before);
        module.getCourseList(id, new Printer("getCourseList"));
        module.getChapterData(id, 1, new Printer("getChapterData"));
        module.getChapterTypeData(id, 1, 0, new Printer("getChapterTypeData en"));
        module.getChapterTypeData(id, 1, 1, new Printer("getChapterTypeData zn"));
        module.courseDataExists(id, new Printer("courseDataExists"));
        module.getCacheData(new Printer("getCacheData"));
        module.getFinishInfo(new Printer("getFinishInfo"));
        module.deletedata(id, new Printer("deletedata"));
        Printer cleared = new Printer("clearCacheData");
        module.clearCacheData(cleared);
        idleUntil(() -> cleared.last() != null);
    }
}
