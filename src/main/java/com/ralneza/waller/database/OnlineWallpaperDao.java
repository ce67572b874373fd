/*
 * Stores and reads wallpaper records in the online_wp table through a DatabaseHelper obtained once
 * per instance. Each public operation is synchronized, gets the database from the helper, runs one
 * SQL statement and calls closeDatabase in a finally block, so every getDatabase call is matched
 * by a close. A record's download file list is spread over the columns res1 to res4, and an empty
 * res4 marks a three-item list, which the find methods use to rebuild the list. Most failures are
 * printed and swallowed, so callers get zero, null or a partial list rather than an exception;
 * deleteByLocalPath lets exceptions propagate.
 */
package com.ralneza.waller.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.waller.bean.OnlineWallpaperInfo;

import java.util.ArrayList;

public class OnlineWallpaperDao {

    /**
     * Set once in the constructor; every method opens and closes the database through it rather
     * than keeping a connection open.
     */
    private DatabaseHelper dbManager;
    /**
     * The shared object handed out by getInstance, created on first use.
     */
    private static OnlineWallpaperDao instance;
    /**
     * 支持多线程操作数据库的单例模式
     */
    public static synchronized OnlineWallpaperDao getInstance(Context context) {
        // The method-level lock already serializes callers, and the instance is built at most
        // once, so later calls return the first object whatever Context they pass.
        if (instance == null) {
            synchronized (OnlineWallpaperDao .class){
                if (instance == null) {
                    instance = new OnlineWallpaperDao (context) ;
                }
            }
        }
        return instance;
    }

    /**
     * Public, so objects can be built outside getInstance; the synchronized methods lock per
     * object, so only calls through the same object are serialized against each other.
     */
    public OnlineWallpaperDao (Context ctx) {
        this.dbManager = DatabaseHelper.getInstance(ctx);
    }

    /**
     * 向数据库中添加数据
     */
    public synchronized void insert(OnlineWallpaperInfo info){
        try {
            SQLiteDatabase db = dbManager.getDatabase();

            ArrayList<String> downfiles=info.getDownloadfile();
            // Only lists of exactly three or four entries are written; any other size, including
            // empty, inserts nothing and reports nothing, and a null list throws inside the try
            // and is only printed.
            if(downfiles.size()==3) {
                // With three files res4 is stored as "", which the find methods read back as a
                // three-item list; "or ignore" makes a row that breaks a table constraint vanish
                // silently instead of throwing.
                db.execSQL("insert or ignore into  online_wp(avatar,res1,res2,res3,res4,imageurl,ispraise,name,praise_num,shareid,localpath) values(?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                 info.getAvatar(),
                                downfiles.get(0),downfiles.get(1),downfiles.get(2),"",
                                 info.getImageurl(),
                                 info.getIspraise(),
                                 info.getName(),
                                 info.getPraise_num(),
                                 info.getShareid(),
                                 info.getLocal_path()
                        });
            }else if(downfiles.size()==4){
                db.execSQL("insert or ignore into  online_wp(avatar,res1,res2,res3,res4,imageurl,ispraise,name,praise_num,shareid,localpath) values(?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                  info.getAvatar(),
                                 downfiles.get(0),downfiles.get(1),downfiles.get(2),downfiles.get(3),
                                  info.getImageurl(),
                                  info.getIspraise(),
                                  info.getName(),
                                  info.getPraise_num(),
                                  info.getShareid(),
                                  info.getLocal_path()
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs after both success and failure, so the close always matches the getDatabase
            // above.
            dbManager.closeDatabase();
        }
    }
    /**
     * 返回数据库中在线壁纸的数量
     */
    public synchronized int count2(){
        int ret = 0;
        Cursor cursor=null;
        try {
            SQLiteDatabase db = dbManager.getDatabase();
            // The count is aliased as cou so that getColumnIndex can find it by name.
            cursor = db.rawQuery("select count(*) cou from online_wp", null);
            // ret stays 0 when the query fails or returns no row, so callers cannot tell an error
            // from an empty table.
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(cursor.getColumnIndex("cou"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            dbManager.closeDatabase();
        }
        return ret;
    }
    /**
     * 根据本地地址查询壁纸
     * @return OnlineWallpaperInfo
     */
    public synchronized OnlineWallpaperInfo findByLocalPath(String localpath){
        Cursor cursor = null;
        try {
            OnlineWallpaperInfo wallpaperInfo =new OnlineWallpaperInfo();
            SQLiteDatabase db = dbManager.getDatabase();
            // Only the first matching row is read; if several rows share the path, the others are
            // ignored.
            cursor = db.rawQuery("select avatar,res1,res2,res3,res4,imageurl,ispraise,name,praise_num,shareid,localpath from online_wp where localpath=?", new String[]{localpath});
            if (cursor != null && cursor.moveToFirst()) {
                wallpaperInfo.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                ArrayList<String> downfiles=new ArrayList<>();
                String res1=cursor.getString(cursor.getColumnIndex("res1"));
                String res2=cursor.getString(cursor.getColumnIndex("res2"));
                String res3=cursor.getString(cursor.getColumnIndex("res3"));
                String res4=cursor.getString(cursor.getColumnIndex("res4"));
                // An empty res4 means three files were stored; for example "a","b","c","" gives a
                // list of three. A NULL res4 would make isEmpty throw, which is caught below and
                // turns into a null result.
                if (res4.isEmpty()){
                    downfiles.add(res1);
                    downfiles.add(res2);
                    downfiles.add(res3);
                    wallpaperInfo.setDownloadfile(downfiles);
                }else {
                    downfiles.add(res1);
                    downfiles.add(res2);
                    downfiles.add(res3);
                    downfiles.add(res4);
                    wallpaperInfo.setDownloadfile(downfiles);
                }
                wallpaperInfo.setImageurl(cursor.getString(cursor.getColumnIndex("imageurl")));
                wallpaperInfo.setIspraise( cursor.getString(cursor.getColumnIndex("ispraise")));
                wallpaperInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                wallpaperInfo.setPraise_num(cursor.getInt(cursor.getColumnIndex("praise_num")));
                wallpaperInfo.setShareid(cursor.getString(cursor.getColumnIndex("shareid")));
                wallpaperInfo.setLocal_path(cursor.getString(cursor.getColumnIndex("localpath")));
                cursor.close();
                // Returning here still passes through the finally block, which releases the cursor
                // and the database.
                return wallpaperInfo;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            dbManager.closeDatabase();
        }
        // Reached when no row matches or when any step above threw.
        return null;
    }
    /**
     * 根据分享ID查询壁纸
     * @return OnlineWallpaperInfo
     */
    public synchronized OnlineWallpaperInfo findByShareId(String shareid){
        Cursor cursor = null;
        try {
            OnlineWallpaperInfo wallpaperInfo =new OnlineWallpaperInfo();
            SQLiteDatabase db = dbManager.getDatabase();
            // Same lookup as findByLocalPath but keyed on shareid; only the first matching row is
            // used.
            cursor = db.rawQuery("select avatar,res1,res2,res3,res4,imageurl,ispraise,name,praise_num,shareid,localpath from online_wp where shareid=?", new String[]{shareid});
            if (cursor != null && cursor.moveToFirst()) {
                wallpaperInfo.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                ArrayList<String> downfiles=new ArrayList<>();
                String res1=cursor.getString(cursor.getColumnIndex("res1"));
                String res2=cursor.getString(cursor.getColumnIndex("res2"));
                String res3=cursor.getString(cursor.getColumnIndex("res3"));
                String res4=cursor.getString(cursor.getColumnIndex("res4"));
                // Same three-or-four rule as findByLocalPath: an empty res4 leaves it out of the
                // list.
                if (res4.isEmpty()){
                    downfiles.add(res1);
                    downfiles.add(res2);
                    downfiles.add(res3);
                    wallpaperInfo.setDownloadfile(downfiles);
                }else {
                    downfiles.add(res1);
                    downfiles.add(res2);
                    downfiles.add(res3);
                    downfiles.add(res4);
                    wallpaperInfo.setDownloadfile(downfiles);
                }
                wallpaperInfo.setImageurl(cursor.getString(cursor.getColumnIndex("imageurl")));
                wallpaperInfo.setIspraise( cursor.getString(cursor.getColumnIndex("ispraise")));
                wallpaperInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                wallpaperInfo.setPraise_num(cursor.getInt(cursor.getColumnIndex("praise_num")));
                wallpaperInfo.setShareid(cursor.getString(cursor.getColumnIndex("shareid")));
                wallpaperInfo.setLocal_path(cursor.getString(cursor.getColumnIndex("localpath")));
                cursor.close();
                return wallpaperInfo;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            dbManager.closeDatabase();
        }
        return null;
    }
    /**
     * 返回数据库中所有数据
     */
    public synchronized ArrayList<OnlineWallpaperInfo> findAll(){
        // Created before the try so that rows already read are still returned if a later row
        // throws.
        ArrayList<OnlineWallpaperInfo> onlinelist = new ArrayList<>();
        Cursor cursor = null;
        try {
         SQLiteDatabase db = dbManager.getDatabase();
         cursor = db.rawQuery("select avatar,res1,res2,res3,res4,imageurl,ispraise,name,praise_num,shareid,localpath from online_wp", null);
         // Here a null cursor gives null rather than an empty list; the finally block still closes
         // the database.
         if (cursor == null) {
             return null;
         }
         // moveToNext starts before the first row, so each row is visited once and an empty table
         // yields an empty list.
         while(cursor.moveToNext()){
             OnlineWallpaperInfo wallpaperInfo =new OnlineWallpaperInfo();
             ArrayList<String> downfiles=new ArrayList<>();
             wallpaperInfo.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
             String res1=cursor.getString(cursor.getColumnIndex("res1"));
             String res2=cursor.getString(cursor.getColumnIndex("res2"));
             String res3=cursor.getString(cursor.getColumnIndex("res3"));
             String res4=cursor.getString(cursor.getColumnIndex("res4"));
             // Per-row form of the res4 convention: "x","y","z","" becomes three entries, and a
             // non-empty res4 becomes a fourth.
             if (res4.isEmpty()){
                 downfiles.add(res1);
                 downfiles.add(res2);
                 downfiles.add(res3);
                 wallpaperInfo.setDownloadfile(downfiles);
             }else {
                 downfiles.add(res1);
                 downfiles.add(res2);
                 downfiles.add(res3);
                 downfiles.add(res4);
                 wallpaperInfo.setDownloadfile(downfiles);
             }
             wallpaperInfo.setImageurl(cursor.getString(cursor.getColumnIndex("imageurl")));
             wallpaperInfo.setIspraise( cursor.getString(cursor.getColumnIndex("ispraise")));
             wallpaperInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
             wallpaperInfo.setPraise_num(cursor.getInt(cursor.getColumnIndex("praise_num")));
             wallpaperInfo.setShareid(cursor.getString(cursor.getColumnIndex("shareid")));
             wallpaperInfo.setLocal_path(cursor.getString(cursor.getColumnIndex("localpath")));
             onlinelist.add(wallpaperInfo);
         }
         // The finally block runs before this value reaches the caller, closing the cursor and the
         // database.
         return onlinelist ;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            dbManager.closeDatabase();
        }
        // 出错时返回已读取的部分数据
        return onlinelist;
    }

    /**
     * 通过本地地址删除一个条目
     */
    public synchronized void deleteByLocalPath(String localPath){
        // Unlike the other methods there is no catch, so a SQL failure reaches the caller, but the
        // finally still closes the database.
        try {
            SQLiteDatabase db = dbManager.getDatabase();
            // Removes every row whose localpath matches; a path with no match changes nothing and
            // raises no error.
            db.execSQL("delete from online_wp where localpath=?", new Object[]{localPath});
        }finally {
            dbManager.closeDatabase();
        }
    }
}
