/*
 * Checks the download queue end to end through the module against the loopback server. It covers
 * adding, running, pausing, resuming, failing, stopping, deleting and listing courses. Timing
 * comes from the server's slow course. Each check waits on the states the module reports to the
 * rows callback rather than on fixed delays, except where a test must show that nothing more
 * happens.
 */
package com.obroria.dzb.weex.mydownload;

import static com.obroria.dzb.weex.mydownload.ModuleHost.course;
import static com.obroria.dzb.weex.mydownload.ModuleHost.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DownloadJobsTest extends CourseTestBase {

    @Test
    public void listDropsFinishedRowsWhoseFileIsGone() throws Exception {
        download("1");
        download("2");
        new File(files.baseZipPath + "1.zip").delete();
        // A finished row whose zip is gone is left out of the fresh list.
        module.getAllDate(rows);
        assertEquals(null, state("1"));
        assertEquals("14", state("2"));
        // a waiting row listed before the service connects runs once it does
        Dao.getInstance(RuntimeEnvironment.getApplication()).saveInfos(new DownModel("3", 0, DownModel.DOWN_WAIT, "课程3", url("3"), "", null, "1.5", null));
        // A new module starts after the direct save; its first list already shows the row as "10".
        module = ModuleHost.start();
        module.getAllDate(rows);
        assertEquals("10", state("3"));
        idleUntil(() -> "14".equals(state("3")));
    }

    @Test
    public void startSavesWaitingThenRunsToComplete() throws Exception {
        module.operation(course("1", "0", url("1")));
        // The row is saved and listed before the call returns, with no looper run needed.
        assertEquals("10", state("1"));
        idleUntil(() -> "14".equals(state("1")));
        // At least one list showed state "11" with progress above 0, so progress was reported
        // while running.
        assertTrue(history("1").stream().anyMatch(row -> row.taskState.equals("11") && !row.taskProgress.equals("0")));
        assertEquals("100", history("1").get(history("1").size() - 1).taskProgress);
        assertArrayEquals(zip, Files.readAllBytes(new File(files.baseZipPath + "1.zip").toPath()));
    }

    @Test
    public void pauseStopsTransferAndResumeRunsAgain() throws Exception {
        module.operation(course("slow", "0", url("slow")));
        module.operation(course("2", "0", url("2")));
        DownLoadWxModel waiting = course("2", "10", url("2"));
        waiting.progress = "12.5";
        // Sending "10" for a course still queued behind slow turns it to "12", and progress "12.5"
        // is kept as the whole number "12".
        module.operation(waiting);
        assertEquals("12", state("2"));
        assertEquals("12", history("2").get(history("2").size() - 1).taskProgress);
        module.operation(course("2slow", "0", url("2slow")));
        idleUntil(() -> history("slow").stream().anyMatch(row -> row.taskState.equals("11")));
        pause("slow");
        File zipFile = new File(files.baseZipPath + "slow.zip");
        // The pause cut the transfer short of the full 64 KiB.
        assertTrue(zipFile.length() < 64 * 1024);
        // the waiting course runs next, once, and stops when paused
        idleUntil(() -> "11".equals(state("2slow")));
        pause("2slow");
        assertStaysStopped("2slow");
        // Starting slow again re-queues it as "10" and downloads the whole body anew, ending at
        // the full length.
        module.operation(course("slow", "12", url("slow")));
        assertEquals("10", state("slow"));
        idleUntil(() -> "14".equals(state("slow")));
        assertEquals(64 * 1024, zipFile.length());
        // Course 2 was stopped while queued and is not started by the others finishing.
        assertEquals("12", state("2"));
    }

    @Test
    public void offlineShowsToastAndSavesNothing() throws Exception {
        ModuleHost.setNetwork(false);
        module.operation(course("1", "0", url("1")));
        // Offline, operation only shows this toast; no row is saved.
        assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
        module.getAllDate(rows);
        assertEquals(Collections.emptyList(), rows.last());
    }

    @Test
    public void failedDownloadGoesBackToWaitingAndIsTriedAgain() throws Exception {
        module.operation(course("missing", "0", url("missing")));
        // saved waiting, then back to waiting after each failure
        idleUntil(() -> history("missing").stream().filter(row -> row.taskState.equals("10")).count() >= 3);
        pause("missing");
        // Gives any retry under way time to finish before its result is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", state("missing"));
    }

    @Test
    public void finishInfoListsCompleteRows() throws Exception {
        download("1");
        module.operation(course("slow", "0", url("slow")));
        ModuleHost.Callback finished = new ModuleHost.Callback();
        module.getFinishInfo(finished);
        // later progress still goes to the list's callback
        pause("slow");
        // getFinishInfo answers once; the updates from pausing slow went to rows, not here.
        assertEquals(1, finished.answers.size());
        List<?> finishedRows = (List<?>) finished.last();
        assertEquals(1, finishedRows.size());
        assertEquals("1", ((DownModel.BackModel) finishedRows.get(0)).taskId);
    }

    @Test
    public void deleteAndDeletedataRemoveRowAndCourseFolder() throws Exception {
        download("1");
        open("1");
        download("2");
        open("2");
        ModuleHost.Callback deleted = new ModuleHost.Callback();
        module.delete("1", deleted);
        module.deletedata("2", deleted);
        Map<String, String> answer = Map.of("throwable", "资源删除成功");
        // delete and deletedata both answer with the same message.
        assertEquals(List.of(answer, answer), deleted.answers);
        assertFalse(new File(files.baseDownPath + "couese_1").exists());
        assertFalse(new File(files.baseDownPath + "couese_2").exists());
        module.getAllDate(rows);
        assertEquals(Collections.emptyList(), rows.last());
    }

    @Test
    public void stopAllStopsEveryRowNotComplete() throws Exception {
        download("1");
        module.operation(course("slow", "0", url("slow")));
        module.operation(course("3", "0", url("3")));
        module.stopAllTasks();
        module.getAllDate(rows);
        // Complete rows keep "14"; the running course and the queued one both read "12".
        assertEquals(List.of("14", "12", "12"), List.of(state("1"), state("slow"), state("3")));
        // Waits for slow's transfer to end so it does not run past the test.
        pause("slow");
    }

    @Test
    public void openUnzipsCourseAndBrokenZipIsFetchedAgain() throws Exception {
        download("1");
        module.operation(course("slow", "0", url("slow")));
        idleUntil(() -> "11".equals(state("slow")));
        open("1");
        // opening a course leaves the running download alone
        pause("slow");
        assertStaysStopped("slow");
        String folder = files.baseDownPath + "couese_1";
        for (String name : FILES) {
            assertEquals(text(name), new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8"));
        }
        assertEquals("14", state("1"));
        // The row's save path now points at the unzipped folder.
        assertEquals(folder, Dao.getInstance(RuntimeEnvironment.getApplication()).getOneInfos("1").downSavepath);

        download("bad");
        module.getChapterReadData("bad", new ModuleHost.Callback());
        // Opening the bad zip fails to unzip and puts the row back to "10", after which it
        // downloads again to "14".
        idleUntil(() -> history("bad").stream().filter(row -> row.taskState.equals("10")).count() >= 2);
        idleUntil(() -> "14".equals(state("bad")));
        assertTrue(new File(files.baseZipPath + "bad.zip").exists());
    }
}
