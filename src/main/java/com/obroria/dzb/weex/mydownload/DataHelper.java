/*
 * Serves locally stored course files to the Weex page through callbacks. Each getter builds a key
 * from a fixed prefix and its arguments, asks Dao for the file path, reads the file with
 * FileUntils and invokes the callback once. The map it sends holds either "result" with the file
 * text or "errStr" when the path or the content is empty. The cache methods report and clear the
 * FileUntils base cache folder through CacheDataManager, and courseDataExists reports whether the
 * chapter list file is on disk. Every public method returns without invoking the callback when the
 * context is null.
 */
package com.obroria.dzb.weex.mydownload;

import android.content.Context;

import com.taobao.weex.bridge.JSCallback;
import com.obroria.dzb.weex.mydownload.utils.CacheDataManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DataHelper {
    private Dao dao;
    private Context mContext;
    private FileUntils fileUntils;

    public DataHelper(Context context) {
        mContext = context;
        dao = Dao.getInstance(mContext);
        fileUntils = new FileUntils(mContext);
    }

    /**
     * 获取课程列表页数据
     */
    public void getCourseList(String id, JSCallback callback) {
        if (mContext == null) {
            return;
        }
        // An empty path from Dao and an empty file read both produce the same errStr map, so the
        // page can't tell them apart.
        String chapterList = "chapter_" + "list";
        String path = dao.getJsonpath(id, chapterList);
        if (!"".equals(path)) {
            String chapterListInfo = fileUntils.readLocalJson(mContext, path);
            Map<String, Object> listMap = new HashMap<>();
            if (!"".equals(chapterListInfo)) {
                listMap.put("result", chapterListInfo);
            } else {
                listMap.put("errStr", "errStr");
            }
            callback.invoke(listMap);
        } else {
            Map<String, Object> listMap = new HashMap<>();
            listMap.put("errStr", "errStr");
            callback.invoke(listMap);
        }
    }

    /**
     * 获取课程详情数据
     */
    public void getChapterData(String id, int position, JSCallback callback) {
        if (mContext == null) {
            return;
        }
        // Chapter files are keyed by index, e.g. position 3 gives "chapter_3".
        String chapterList = "chapter_" + position;
        String path = dao.getJsonpath(id, chapterList);
        if (!"".equals(path)) {
            String chapterListInfo = fileUntils.readLocalJson(mContext, path);
            Map<String, Object> listMap = new HashMap<>();
            if (!"".equals(chapterListInfo)) {
                listMap.put("result", chapterListInfo);
            } else {
                listMap.put("errStr", "errStr");
            }
            callback.invoke(listMap);
        } else {
            Map<String, Object> listMap = new HashMap<>();
            listMap.put("errStr", "errStr");
            callback.invoke(listMap);
        }
    }

    /**
     * 获取课程中文或英文详情数据
     */
    public void getChapterTypeData(String id, int position, int reciteType, JSCallback callback) {
        if (mContext == null) {
            return;
        }
        // Only 0 selects English. Any other reciteType gives "zn", e.g. 1 with position 2 gives
        // "chapter_zn_2". That key is looked up through getTxtpath rather than getJsonpath but is
        // still read with readLocalJson.
        String typeStr = "en";
        if (reciteType == 0) {
            typeStr = "en";
        } else {
            typeStr = "zn";
        }
        String chapterTypeList = "chapter_" + typeStr + "_" + position;
        String path = dao.getTxtpath(id, chapterTypeList);
        if (!"".equals(path)) {
            String chapterListInfo = fileUntils.readLocalJson(mContext, path);
            Map<String, Object> listMap = new HashMap<>();
            if (!"".equals(chapterListInfo)) {
                listMap.put("result", chapterListInfo);
            } else {
                listMap.put("errStr", "errStr");
            }
            callback.invoke(listMap);
        } else {
            Map<String, Object> listMap = new HashMap<>();
            listMap.put("errStr", "errStr");
            callback.invoke(listMap);
        }
    }

    /**
     * 获取缓存数据
     */
    public void getCacheData(JSCallback callback) {
        if (mContext == null) {
            return;
        }
        try {
            // If the size lookup throws, the exception is only printed and the callback is never
            // invoked.
            String size = CacheDataManager.getTotalCacheSize(mContext, fileUntils.baseCachePath);
            Map<String, Object> listMap = new HashMap<>();
            listMap.put("cacheSize", size);
            callback.invoke(listMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除缓存数据
     */
    public void clearCacheData(JSCallback callback) {
        if (mContext == null) {
            return;
        }
        try {
            // Clearing runs off the calling thread, so the callback fires later from that new
            // thread with "clearCache" set to the result. The surrounding catch covers only
            // starting the thread.
            new Thread() {
                public void run() {
                    boolean b = CacheDataManager.clearAllCache(mContext, fileUntils.baseCachePath);
                    Map<String, Object> listMap = new HashMap<>();
                    listMap.put("clearCache", b);
                    callback.invoke(listMap);
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断课程数据是否存在
     */
    public void courseDataExists(String id, JSCallback callback) {
        if (mContext == null) {
            return;
        }

        String chapterList = "chapter_" + "list";
        String path = dao.getJsonpath(id, chapterList);
        // The path Dao returns is only tested for existence and never read, so "result" here is a
        // Boolean rather than text as in the getters above.
        File jsonFile = new File(path);
        Map<String, Object> listMap = new HashMap<>();
        listMap.put("result", jsonFile.exists());
        callback.invoke(listMap);
    }

}
