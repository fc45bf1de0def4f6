/*
 * Stores one row per download task in a single SQLite table and reads rows back as DownModel
 * objects or as the page-facing BackModel. Every read goes through query, which orders by rowid so
 * lists come out in insertion order. saveInfos replaces any row with the same taskId, while the
 * update methods change only the columns they set. One shared instance, built with the application
 * context, serves all callers.
 */
package com.obroria.dzb.weex.mydownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * descp：下载数据库操作，一个表，列为DownModel的字段
 */

public class Dao extends SQLiteOpenHelper {
    private static final String TABLE = "download_info";
    /**
     * Written under the class lock in getInstance; volatile so the unlocked first check sees a
     * fully built object.
     */
    private static volatile Dao instance;

    private Dao(Context context) {
        super(context, "download.db", null, 1);
    }

    public static Dao getInstance(Context context) {
        if (instance == null) {
            synchronized (Dao.class) {
                if (instance == null) {
                    // The application context is kept so the long-lived singleton does not hold on
                    // to the caller's context.
                    instance = new Dao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here is the index order query reads with getString(0) to getString(8), and
        // the DownModel constructor order; changing one means changing all three.
        db.execSQL("CREATE TABLE " + TABLE + " (taskId TEXT PRIMARY KEY, taskProgress INTEGER, taskState INTEGER, "
                + "taskname TEXT, downloadurl TEXT, downSavepath TEXT, totalSize TEXT, downloadSize TEXT, taskImageurl TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存下载信息，同一taskId的替换
     */
    public void saveInfos(DownModel info) {
        ContentValues values = new ContentValues();
        values.put("taskId", info.taskId);
        values.put("taskProgress", info.taskProgress);
        values.put("taskState", info.taskState);
        values.put("taskname", info.taskname);
        values.put("downloadurl", info.downloadurl);
        values.put("downSavepath", info.downSavepath);
        values.put("totalSize", info.totalSize);
        values.put("downloadSize", info.downloadSize);
        values.put("taskImageurl", info.taskImageurl);
        // REPLACE deletes the old row with this taskId and inserts a new one, so a re-saved task
        // gets a new rowid and normally sorts last in getInfos.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updataInfos(String taskId, int progress, int state, String path) {
        ContentValues values = new ContentValues();
        values.put("taskProgress", progress);
        values.put("taskState", state);
        values.put("downSavepath", path);
        update(taskId, values);
    }

    public void updataInfosState(String taskId, int state) {
        ContentValues values = new ContentValues();
        values.put("taskState", state);
        update(taskId, values);
    }

    private void update(String taskId, ContentValues values) {
        // A taskId with no row leaves the table unchanged and raises no error.
        getWritableDatabase().update(TABLE, values, "taskId = ?", new String[]{taskId});
    }

    public void delete(String taskId) {
        getWritableDatabase().delete(TABLE, "taskId = ?", new String[]{taskId});
    }

    /**
     * 全部数据，按加入顺序（队列顺序）
     */
    public List<DownModel> getInfos() {
        return query(null);
    }

    public DownModel getOneInfos(String taskId) {
        List<DownModel> infos = query("taskId = ?", taskId);
        // taskId is the primary key, so at most one row matches; none gives null.
        return infos.isEmpty() ? null : infos.get(0);
    }

    public List<DownModel> getFinshInfos() {
        return query("taskState = ?", String.valueOf(DownModel.DOWN_COMPLETE));
    }

    public List<DownModel.BackModel> getBackInfos() {
        return toBack(getInfos());
    }

    public List<DownModel.BackModel> getfinishInfos() {
        return toBack(getFinshInfos());
    }

    /**
     * 课程文件路径，没有数据时返回""
     */
    public String getJsonpath(String id, String name) {
        return getFilePath(id, name + ".json");
    }

    public String getTxtpath(String id, String name) {
        return getFilePath(id, name + ".txt");
    }

    private String getFilePath(String id, String fileName) {
        DownModel info = getOneInfos(id);
        // Example: downSavepath ".../down/couese_1" and name "chapter_1" give
        // ".../down/couese_1/chapter_1.json".
        return info == null ? "" : info.downSavepath + File.separator + fileName;
    }

    private List<DownModel> query(String selection, String... args) {
        List<DownModel> infos = new ArrayList<>();
        // Null columns selects every column in table order; try-with-resources closes the cursor
        // even if reading throws. With a null selection, args is an empty array.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                infos.add(new DownModel(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8)));
            }
        }
        return infos;
    }

    private List<DownModel.BackModel> toBack(List<DownModel> infos) {
        List<DownModel.BackModel> backs = new ArrayList<>();
        for (DownModel info : infos) {
            DownModel.BackModel back = new DownModel.BackModel(info.taskId, info.taskname, info.downloadSize, info.taskImageurl, info.downloadSize);
            // Page rows carry state and progress as strings, so taskState 12 becomes "12".
            back.taskState = String.valueOf(info.taskState);
            back.taskProgress = String.valueOf(info.taskProgress);
            backs.add(back);
        }
        return backs;
    }
}
