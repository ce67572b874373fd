/*
 * Keeps records of wallpapers saved on the device in the localwallpaper table and tells registered
 * Task listeners about writes that change it. insertWallpaper, deleteByPath and, when at least one
 * row changed, updateShareInfo and updateSyncType call execute2 on each listener; deleteById does
 * not. getLocalWallpapers both reads and prunes: it returns only rows whose sync_type is not 0, 1
 * or 2 and whose folder and its thumbnil subfolder exist, and it deletes the other rows it visits.
 * Every method is synchronized on the instance, so listeners run while that lock is held; because
 * Java monitors are reentrant, a listener may call back into this DAO on the same thread.
 */
package com.ralneza.waller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralneza.waller.bean.LocalWallpaperInfo;
import com.ralneza.waller.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalWallpaperDao {
    /**
     * Database access shared with the other DAOs through DatabaseHelper.getInstance.
     */
    private DatabaseHelper dbHelper;
    private static LocalWallpaperDao sInstance;

    /**
     * Listeners notified after changes. An ArrayList keeps duplicates, so a task added twice runs
     * execute2 twice for each change.
     */
    private List<Task> listeners = new ArrayList<>();

    /**
     * Creates the single instance on the first call and returns it afterwards; the synchronized
     * method stops two first calls from each constructing one.
     */
    public static synchronized LocalWallpaperDao getInstance(Context paramContext) {
        if (sInstance == null)
            synchronized (EffectResDao.class) {
                if (sInstance == null)
                    sInstance = new LocalWallpaperDao(paramContext);
            }
        return sInstance;
    }

    public LocalWallpaperDao(Context paramContext) {
        dbHelper = DatabaseHelper.getInstance(paramContext);
    }

    /**
     * Synchronized with the write methods, so the list is not changed while a notification loop
     * walks it from another thread.
     */
    public synchronized void addListener(Task task) {
        listeners.add(task);
    }

    /**
     * Removes the first occurrence of the task; a null task is ignored.
     */
    public synchronized void removeListener(Task task) {
        if (listeners != null && task != null)
            listeners.remove(task);
    }

    /**
     * Writes one row from the bean. The order_tag and create_time values are stored here;
     * create_time later sets the order used by getLocalWallpapers.
     */
    public synchronized void insertWallpaper(LocalWallpaperInfo info) {
        SQLiteDatabase db = this.dbHelper.getDatabase();
        ContentValues values = new ContentValues();
        values.put("user_tag", info.getUser_tag());
        values.put("local_res_path", info.getLocal_res_path());
        values.put("res_name", info.getRes_name());
        values.put("scene_paths", info.getScene_path());
        values.put("order_tag", info.getOrder_tag());
        values.put("create_time", info.getCreate_time());
        values.put("isdefault_name", info.getIsdefault_name());
        values.put("sync_type", info.getSync_type());
        values.put("isupload", info.getIsupload());
        values.put("type", info.getType());
        values.put("share_id", info.getShareId());
        values.put("share_url", info.getShareUrl());
        // Returns the row id or -1 on failure; only the log sees it.
        long ret = db.insert("localwallpaper", null, values);
        DebugLog.logInfo("==============insertLocalWallpaper=====================rows=" + ret);
        dbHelper.closeDatabase();
        // Listeners run after the database is closed and even when the insert returned -1.
        if( listeners!= null&&listeners.size()>0){
            for(Task one:listeners){
                one.execute2();
            }
        }
    }

    /**
     * Returns visible wallpapers, newest create_time first, and removes rows whose files are gone.
     */
    public synchronized ArrayList<LocalWallpaperInfo> getLocalWallpapers() {
        ArrayList<LocalWallpaperInfo> fileArr = new ArrayList<LocalWallpaperInfo>();
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            // Rows whose sync_type is 0, 1 or 2 are excluded, so updateSyncType with one of those
            // values hides a wallpaper from this list without deleting it.
            String sql = "select id,user_tag,local_res_path,res_name,scene_paths,order_tag,create_time,isdefault_name,sync_type,isupload,type,share_url,share_id from " +
                    "localwallpaper" + " where sync_type<>0 and sync_type<>1 and sync_type<>2 order by create_time DESC";
            db = dbHelper.getDatabase();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The id is read with getInt and then widened to long before it is stored and
                    // used for deleteById.
                    long id = cursor.getInt(cursor.getColumnIndex("id"));
                    String userTag = cursor.getString(cursor.getColumnIndex("user_tag"));
                    String resPath = cursor.getString(cursor.getColumnIndex("local_res_path"));
                    String resName = cursor.getString(cursor.getColumnIndex("res_name"));
                    String scenePath = cursor.getString(cursor.getColumnIndex("scene_paths"));
                    String orderTag = cursor.getString(cursor.getColumnIndex("order_tag"));
                    long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                    int isdefaultName = cursor.getInt(cursor.getColumnIndex("isdefault_name"));
                    int syncType = cursor.getInt(cursor.getColumnIndex("sync_type"));
                    int isupload = cursor.getInt(cursor.getColumnIndex("isupload"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    String share_url = cursor.getString(cursor.getColumnIndex("share_url"));
                    String share_id = cursor.getString(cursor.getColumnIndex("share_id"));
                    LocalWallpaperInfo info = new LocalWallpaperInfo();
                    info.setId(id);
                    info.setUser_tag(userTag);
                    info.setLocal_res_path(resPath);
                    info.setRes_name(resName);
                    info.setScene_path(scenePath);
                    info.setOrder_tag(orderTag);
                    info.setCreate_time(createTime);
                    info.setIsdefault_name(isdefaultName);
                    info.setSync_type(syncType);
                    info.setIsupload(isupload);
                    info.setType(type);
                    info.setShareUrl(share_url);
                    info.setShareId(share_id);

                    // A row is kept only if its path is non-empty, the folder exists and the
                    // folder has a thumbnil subfolder. Example: with /w/a present but
                    // /w/a/thumbnil missing, the row is deleted and left out of the result.
                    if (!TextUtils.isEmpty(resPath) && new File(resPath).exists()) {
                        //如果缩略图文件夹不存在，则删除关联数据
                        if(!(new File(resPath+"/thumbnil")).exists()){
                            // Uses deleteById, which does not notify listeners, so pruning during
                            // a read does not trigger a change callback.
                            deleteById(id);
                        }else{
                            fileArr.add(info);
                        }
                    } else {
                        // A null or empty path or a missing folder also removes the row.
                        deleteById(id);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return fileArr;
    }

    /**
     * Marks every row with the given local_res_path as uploaded (isupload 1) and stores the share
     * url and id. Returns the number of rows changed, or 0 if none matched or an exception was
     * caught.
     */
    public synchronized int updateShareInfo(String share_url, String share_id, String filePath) {
        int id = 0;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            ContentValues values = new ContentValues();
            values.put("isupload", 1);
            values.put("share_url", share_url);
            values.put("share_id", share_id);
            id = db.updateWithOnConflict("localwallpaper", values, "local_res_path=?", new String[]{filePath}, SQLiteDatabase.CONFLICT_IGNORE);
            // Listeners are told only when something changed; an unknown path gives 0 and no
            // callback.
            if (id > 0) {
                if( listeners!= null&&listeners.size()>0){
                    for(Task one:listeners){
                        one.execute2();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return id;
    }

    /**
     * Sets sync_type on every row with the given path and returns the count changed. Values 0, 1
     * and 2 make those rows invisible to getLocalWallpapers.
     */
    public synchronized int updateSyncType(int type, String path) {
        int id = 0;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            ContentValues values = new ContentValues();
            values.put("sync_type", type);
            id = db.updateWithOnConflict("localwallpaper", values, "local_res_path=?", new String[]{path}, SQLiteDatabase.CONFLICT_IGNORE);
            if (id > 0) {
                if( listeners!= null&&listeners.size()>0){
                    for(Task one:listeners){
                        one.execute2();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return id;
    }

    /**
     * Counts all rows for the user tag whatever their sync_type or whether their files exist, so
     * it can be larger than the size of getLocalWallpapers.
     */
    public synchronized int countByUser(String user_tag) {
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            String sql = "select count(*) cou from " + "localwallpaper" + " where user_tag=?";
            db = dbHelper.getDatabase();
            cursor = db.rawQuery(sql, new String[]{user_tag});
            if (cursor != null && cursor.moveToFirst())
                count = cursor.getInt(cursor.getColumnIndex("cou"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        return count;
    }

    /**
     * execSQL gives no affected-row count, so listeners are notified even when no row had that
     * path.
     */
    public synchronized void deleteByPath(String path) {
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            String sql = "delete from " + "localwallpaper" + " where local_res_path=?";
            db.execSQL(sql, new Object[]{path});
            if( listeners!= null&&listeners.size()>0){
                for(Task one:listeners){
                    one.execute2();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null)
                dbHelper.close();
        }
    }

    /**
     * Removes one row by id without notifying listeners; getLocalWallpapers calls this while still
     * iterating its cursor.
     */
    public synchronized void deleteById(long id) {
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            String sql = "delete from " + "localwallpaper" + " where id=?";
            db.execSQL(sql, new Object[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null)
                dbHelper.close();
        }
    }
}
