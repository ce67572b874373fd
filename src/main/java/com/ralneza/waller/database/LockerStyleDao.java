/*
 * Records locker styles in the locker_style table. insertStyle adds a row, countStyles counts all
 * rows, getDownloadedStyles returns the rows whose downloaded flag is 1, and updateDownloaded sets
 * that flag for one style_id. All methods are synchronized on the instance. The first three catch
 * and print exceptions, while updateDownloaded wraps its update in a transaction with no catch, so
 * its failures reach the caller.
 */
package com.ralneza.waller.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.waller.bean.LockerStyleInfo;

import java.util.ArrayList;

public class LockerStyleDao {

    /**
     * Database access shared with the other DAOs through DatabaseHelper.getInstance.
     */
    private DatabaseHelper dbHelper;

    private static LockerStyleDao sInstance;

    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static synchronized LockerStyleDao getInstance(Context context) {
        if (sInstance == null)
            synchronized (EffectResDao.class) {
                if (sInstance == null)
                    sInstance = new LockerStyleDao(context);
            }
        return sInstance;
    }

    public LockerStyleDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }
    /**
     * The downloaded column is not written here, so a new row takes the table's default for it
     * until updateDownloaded sets it.
     */
    public synchronized void insertStyle(LockerStyleInfo info) {

        try{
            SQLiteDatabase db = this.dbHelper.getDatabase();
            // "insert or ignore" skips the row without error when it would break a uniqueness
            // constraint on the table, so inserting an existing style leaves the stored row and
            // its downloaded flag unchanged.
            db.execSQL("insert or ignore into  locker_style(style_id,version,thumbnail,link,md5,desc,localpath) values(?,?,?,?,?,?,?)",
                    new Object[] {Long.valueOf(info.id), Integer.valueOf(info.version), info.thumbnail, info.link, info.md5,
                            info.desc, info.localpath});
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            dbHelper.closeDatabase();
        }

    }

    /**
     * Counts every style, downloaded or not; returns 0 if the query fails.
     */
    public synchronized int countStyles() {
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db;
        try{
            String sql = "select count(*) cou from " + "locker_style";
            db = dbHelper.getDatabase();
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst())
                count = cursor.getInt(cursor.getColumnIndex("cou"));

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null)
                cursor.close();
            dbHelper.closeDatabase();
        }


        return count;

    }

    /**
     * Returns only styles with downloaded = 1. A failure part-way returns the rows read so far.
     */
    public synchronized ArrayList<LockerStyleInfo> getDownloadedStyles() {

        ArrayList<LockerStyleInfo>  downloadedArr = new ArrayList<LockerStyleInfo>();
        Cursor cursor = null;

        try{
            String sql = "select style_id,version,thumbnail,link,md5,desc,downloaded,localpath from " + "locker_style"
                                    + " where downloaded = 1";
            SQLiteDatabase db = this.dbHelper.getDatabase();
            cursor = db.rawQuery(sql, null);
            // A null cursor gives null to the caller instead of an empty list; the finally block
            // still runs first.
            if (cursor == null)
                return null;
            while (cursor.moveToNext()) {
                LockerStyleInfo info = new LockerStyleInfo();
                info.id = cursor.getLong(cursor.getColumnIndex("style_id"));
                info.version = cursor.getInt(cursor.getColumnIndex("version"));
                info.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
                info.link = cursor.getString(cursor.getColumnIndex("link"));
                info.md5 = cursor.getString(cursor.getColumnIndex("md5"));
                info.desc = cursor.getString(cursor.getColumnIndex("desc"));
                info.downloaded = cursor.getInt(cursor.getColumnIndex("downloaded"));
                info.localpath = cursor.getString(cursor.getColumnIndex("localpath"));

                downloadedArr.add(info);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null)
                cursor.close();
            dbHelper.closeDatabase();
        }


        return downloadedArr;
    }

    /**
     * Sets the downloaded flag on the row whose style_id equals id; an unknown id changes nothing.
     */
    public synchronized void updateDownloaded(long id, int downloaded) {


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            String sql ="update " + "locker_style" + " set downloaded=? where style_id=? ";

            db.execSQL(sql, new Object[]{downloaded,id});

            // Reached only if execSQL did not throw. endTransaction then commits; otherwise it
            // rolls back and the exception goes on to the caller.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbHelper.close();
        }

    }



}
