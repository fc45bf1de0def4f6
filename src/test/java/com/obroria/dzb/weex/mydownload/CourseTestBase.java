/*
 * Gives each test a loopback HTTP server, a freshly started module, and helpers that drive
 * downloads and read what the page was told. setUp builds the course zip in memory, starts the
 * server on a free port and registers rows as the list callback. Every later list the module sends
 * lands in rows, and state and history read only those lists. download, open and pause send a page
 * call, then run the main looper until the expected state shows.
 */
package com.obroria.dzb.weex.mydownload;

import static com.obroria.dzb.weex.mydownload.ModuleHost.course;
import static com.obroria.dzb.weex.mydownload.ModuleHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves course zips on loopback and starts the module; a course's id picks what is served:
 * "missing" a 404, "bad" no zip, "slow" a long slow answer, any other a course zip.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CourseTestBase {
    static final String[] FILES = {"chapter_list.json", "chapter_1.json", "chapter_en_1.txt", "chapter_zn_1.txt"};
    /**
     * Gets every task list the module sends after setUp's getAllDate, plus the answers to any
     * test's own getAllDate.
     */
    final ModuleHost.Callback rows = new ModuleHost.Callback();
    HttpServer server;
    MyDownloadModule module;
    FileUntils files;
    byte[] zip;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : FILES) {
                out.putNextEntry(new ZipEntry(name));
                out.write(text(name).getBytes(StandardCharsets.UTF_8));
            }
        }
        zip = bytes.toByteArray();
        // Port 0 lets the system pick a free port; url reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A thread pool rather than the default single thread, so a slow answer does not hold up
        // requests for other courses.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        module = ModuleHost.start();
        module.getAllDate(rows);
        // Delivers what the first getAllDate posted to the main looper before the test starts.
        shadowOf(Looper.getMainLooper()).idle();
        files = new FileUntils(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("missing.zip")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        boolean slow = path.endsWith("slow.zip");
        // The slow body is 64 KiB sent in 1 KiB pieces 20 ms apart, about 1.3 s in all.
        byte[] body = slow ? new byte[64 * 1024] : path.endsWith("bad.zip") ? "not a zip".getBytes() : zip;
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < body.length; i += 1024) {
                out.write(body, i, Math.min(1024, body.length - i));
                out.flush();
                if (slow) {
                    Thread.sleep(20);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the download was paused
        }
    }

    static String text(String name) {
        return "内容 " + name;
    }

    String url(String id) {
        // Example: id "1" gives a URL ending "/1.zip" on the server's port, which the task saves
        // as 1.zip.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + id + ".zip";
    }

    /** Every row of a course that the page was handed, oldest first. */
    @SuppressWarnings("unchecked")
    List<DownModel.BackModel> history(String id) {
        List<DownModel.BackModel> history = new ArrayList<>();
        for (Object answer : rows.answers) {
            // Each answer in rows is a task list; rows for the course are collected across all
            // lists in arrival order.
            for (DownModel.BackModel row : (List<DownModel.BackModel>) answer) {
                if (row.taskId.equals(id)) {
                    history.add(row);
                }
            }
        }
        return history;
    }

    @SuppressWarnings("unchecked")
    String state(String id) {
        // Only the newest list counts; the result is null when the course is absent from it.
        for (DownModel.BackModel row : (List<DownModel.BackModel>) rows.last()) {
            if (row.taskId.equals(id)) {
                return row.taskState;
            }
        }
        return null;
    }

    void download(String id) throws InterruptedException {
        module.operation(course(id, "0", url(id)));
        // Waits for state "14", which the tests reach once the zip is fully saved.
        idleUntil(() -> "14".equals(state(id)));
    }

    void open(String id) throws InterruptedException {
        File zipFile = new File(files.baseZipPath + id + ".zip");
        module.getChapterReadData(id, new ModuleHost.Callback());
        // Opening unzips the course and removes its zip, so the zip's absence marks the end.
        idleUntil(() -> !zipFile.exists());
    }

    /** Stops a running course, as the page does, and waits for the transfer to end. */
    void pause(String id) throws InterruptedException {
        int before = rows.answers.size();
        module.operation(course(id, "11", url(id)));
        // Waits for at least two new lists after the call and for state "12".
        idleUntil(() -> rows.answers.size() > before + 1 && "12".equals(state(id)));
    }

    /** Waits past the end of a slow transfer: a paused course has stayed stopped. */
    void assertStaysStopped(String id) throws InterruptedException {
        // Waits longer than the slow answer's roughly 1.3 s, so any late success would have been
        // reported by now.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", state(id));
        assertTrue(history(id).stream().noneMatch(row -> row.taskState.equals("14")));
    }
}
