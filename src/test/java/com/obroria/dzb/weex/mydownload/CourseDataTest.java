/*
 * Checks the calls that read an opened course's files, and the cache calls, going through the
 * module as a page would. Most tests first download and open a course via the base class. They
 * then collect every answer in one Callback and compare the whole list in order.
 */
package com.obroria.dzb.weex.mydownload;

import static com.obroria.dzb.weex.mydownload.ModuleHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class CourseDataTest extends CourseTestBase {

    @Test
    public void readsChapterListChapterAndItsTexts() throws Exception {
        download("1");
        open("1");
        ModuleHost.Callback answers = new ModuleHost.Callback();
        module.getCourseList("1", answers);
        module.getChapterData("1", 1, answers);
        // reciteType 0 answers with chapter_en_1.txt and 5 with chapter_zn_1.txt.
        module.getChapterTypeData("1", 1, 0, answers);
        module.getChapterTypeData("1", 1, 5, answers);
        module.courseDataExists("1", answers);
        assertEquals(List.of(Map.of("result", text("chapter_list.json")), Map.of("result", text("chapter_1.json")),
                Map.of("result", text("chapter_en_1.txt")), Map.of("result", text("chapter_zn_1.txt")),
                Map.of("result", true)), answers.answers);
    }

    @Test
    public void unknownCourseOrMissingFileGivesErrStr() throws Exception {
        download("1");
        open("1");
        // Removes one unzipped file, so a known course with a missing chapter file also gives
        // errStr.
        new File(files.baseDownPath + "couese_1", "chapter_1.json").delete();
        ModuleHost.Callback answers = new ModuleHost.Callback();
        module.getCourseList("2", answers);
        module.getChapterData("1", 1, answers);
        module.getChapterTypeData("2", 1, 0, answers);
        module.courseDataExists("2", answers);
        Map<String, String> errStr = Map.of("errStr", "errStr");
        assertEquals(List.of(errStr, errStr, errStr, Map.of("result", false)), answers.answers);
    }

    @Test
    public void cacheSizeCountsCourseFilesAndAppCache() throws Exception {
        ModuleHost.Callback sizes = new ModuleHost.Callback();
        module.getCacheData(sizes);
        download("1");
        // Only the downloaded zip is on disk now, so the size is its exact byte count.
        module.getCacheData(sizes);
        // Writes 1536 KiB of zeros; together with the small course zip the total is just over 1.5
        // MiB, which still formats as "1.5MB".
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page").toPath(), new byte[1536 * 1024]);
        module.getCacheData(sizes);
        assertEquals(List.of(Map.of("cacheSize", "0B"), Map.of("cacheSize", zip.length + "B"), Map.of("cacheSize", "1.5MB")),
                sizes.answers);
    }

    @Test
    public void clearCacheRemovesCourseFilesAndFinishedRows() throws Exception {
        download("1");
        open("1");
        ModuleHost.Callback cleared = new ModuleHost.Callback();
        module.clearCacheData(cleared);
        // Clearing answers later, so the test runs the main looper until the callback arrives.
        idleUntil(() -> cleared.last() != null);
        assertEquals(Map.of("clearCache", true), cleared.last());
        assertFalse(new File(files.baseDownPath + "couese_1").exists());
        module.getAllDate(rows);
        assertEquals(null, state("1"));
    }
}
