/*
 * Builds the course folder paths under the app's files directory and creates the zip and down
 * folders on construction. It also unzips, deletes and reads whole files on those paths.
 */
package com.obroria.dzb.weex.mydownload;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * descp：课程文件的路径和读写
 */

public class FileUntils {
    /**
     * 课程文件目录，zip和解压目录都在里面；路径都以分隔符结尾
     */
    public String baseCachePath;
    public String baseZipPath;
    public String baseDownPath;

    /**
     * Every path ends in a separator, so callers append file names directly, as in baseZipPath +
     * "1.zip".
     */
    public FileUntils(Context context) {
        baseCachePath = context.getFilesDir().getPath() + File.separator + "course" + File.separator;
        baseZipPath = baseCachePath + "zip" + File.separator;
        baseDownPath = baseCachePath + "down" + File.separator;
        new File(baseZipPath).mkdirs();
        new File(baseDownPath).mkdirs();
    }

    public boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 解压到destFolder，每个条目都写在里面时返回true
     */
    public boolean unZipFile(String destFolder, String zipFile) {
        try (ZipFile zip = new ZipFile(zipFile)) {
            // Canonical form resolves "..", so the prefix test below catches entries that land
            // outside destFolder. The trailing separator stops a folder ".../a" from also matching
            // ".../ab".
            String destPath = new File(destFolder).getCanonicalPath() + File.separator;
            for (ZipEntry entry : Collections.list(zip.entries())) {
                File file = new File(destPath, entry.getName());
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    // Extraction stops here; entries already written are left in place.
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries may come without their directory entries, so parents are made for each
                // file.
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return true;
        } catch (IOException e) {
            // A file that is not a zip fails here too and gives false.
            return false;
        }
    }

    public boolean delete(String filePath) {
        return new File(filePath).delete();
    }

    /**
     * 删除目录和里面所有文件
     */
    public static boolean deleteDirectory(String folderPath) {
        File folder = new File(folderPath);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Recurses into each child; for a plain file listFiles is null, so the call just
                // deletes it. The result is only whether the top path itself was deleted.
                deleteDirectory(file.getPath());
            }
        }
        return folder.delete();
    }

    /**
     * 读取文件全部文字，没有或读不了返回""
     */
    public String readLocalJson(Context context, String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
