/*
 * Stores and reads online background image records in the online_bg table, mapping its columns to
 * OnlineBgInfo fields. Every method is synchronized on the instance. Each one takes the database
 * from the shared DatabaseHelper with getDatabase and hands it back with closeDatabase in a
 * finally block. insert, getCount, findById and queryAll print errors and return defaults, while
 * updateAlbum and delete let exceptions reach the caller.
 */
package com.ralneza.waller.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.waller.bean.OnlineBgInfo;

import java.util.ArrayList;

public class OnlineBgDao {
    private static OnlineBgDao instance;
    public static synchronized OnlineBgDao getInstance(Context context) {
        if (instance == null) {
            synchronized (OnlineBgDao.class) {
                if (instance == null) {
                    instance = new OnlineBgDao(context);
                }
            }
        }
        return instance;
    }

    private DatabaseHelper dbHelper;

    /**
     * Public, so direct construction bypasses getInstance, though every instance still uses the
     * helper returned by DatabaseHelper.getInstance.
     */
    public OnlineBgDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public synchronized void insert(OnlineBgInfo bg) {
        try {
            // "insert or ignore" makes SQLite skip a row that would break a unique or primary key
            // constraint, such as a repeated image_id if the schema declares one.
            dbHelper.getDatabase().execSQL(
                    "insert or ignore into  online_bg(image_id,icon_image_url,standard_image_url,local_stand_image,album,resmd5) values(?,?,?,?,?,?)",
                    new Object[]{bg.getId(), bg.getThumbnail(), bg.getUrl(), bg.getLocal_stand_image(), bg.getAlbum(), bg.getResmd5()});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            dbHelper.closeDatabase();
        }
    }

    public synchronized int getCount() {
        Cursor cursor = null;
        try {
            // The count is aliased to "cou" so that it can be read by column name. The method
            // returns 0 when no row comes back or the query throws.
            cursor = dbHelper.getDatabase().rawQuery(
                    "select count(*) cou from online_bg", null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(cursor.getColumnIndex("cou"));
                return count;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.closeDatabase();
        }

        return 0;
    }

    public synchronized OnlineBgInfo findById(String id) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getDatabase()
                    .rawQuery(
                            "select icon_image_url,standard_image_url,local_stand_image,album,resmd5 from online_bg where image_id=?",
                            new String[]{id});
            if (cursor != null && cursor.moveToFirst()) {
                OnlineBgInfo bg = new OnlineBgInfo();
                // The id is copied from the argument rather than read from the row, because the
                // query does not select image_id.
                bg.setId(id);
                bg.setThumbnail(cursor.getString(cursor
                        .getColumnIndex("icon_image_url")));
                bg.setUrl(cursor.getString(cursor
                        .getColumnIndex("standard_image_url")));
                bg.setLocal_stand_image(cursor.getString(cursor
                        .getColumnIndex("local_stand_image")));
                bg.setAlbum(cursor.getString(cursor
                        .getColumnIndex("album")));
                bg.setResmd5(cursor.getString(cursor
                        .getColumnIndex("resmd5")));
                return bg;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
            dbHelper.closeDatabase();
        }
        return null;
    }


    public synchronized ArrayList<OnlineBgInfo> queryAll() {
        ArrayList<OnlineBgInfo> list = new ArrayList<OnlineBgInfo>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getDatabase()
                    .rawQuery(
                            "select image_id,icon_image_url,standard_image_url,local_stand_image,album,resmd5 from online_bg",
                            null);
            // A null cursor gives null, whereas no rows give an empty list; callers need to handle
            // both.
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                OnlineBgInfo bg = new OnlineBgInfo();
                bg.setId(cursor.getString(cursor.getColumnIndex("image_id")));
                bg.setThumbnail(cursor.getString(cursor
                        .getColumnIndex("icon_image_url")));
                bg.setUrl(cursor.getString(cursor
                        .getColumnIndex("standard_image_url")));
                bg.setLocal_stand_image(cursor.getString(cursor
                        .getColumnIndex("local_stand_image")));
                bg.setAlbum(cursor.getString(cursor
                        .getColumnIndex("album")));
                bg.setResmd5(cursor.getString(cursor.getColumnIndex("resmd5")));
                list.add(bg);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.closeDatabase();
        }
        return list;
    }

    /**
     * The update runs inside a transaction. Any exception is not caught here and propagates to the
     * caller after the finally block runs.
     */
    public synchronized void updateAlbum(String id, String album) {
        SQLiteDatabase db = null;
        // Called before the try, so if getDatabase throws, closeDatabase is not reached.
        db = dbHelper.getDatabase();
        db.beginTransaction();
        try {
            db.execSQL("update online_bg set album=? where image_id=? ",
                    new Object[]{album, id});
            // Marks the transaction for commit. If execSQL throws first, this is skipped and
            // endTransaction rolls the update back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbHelper.closeDatabase();
        }
    }

    /**
     * Unlike insert, exceptions here are not caught, so they reach the caller once closeDatabase
     * has run.
     */
    public synchronized void delete(String id) {
        try {
            dbHelper.getDatabase().execSQL(
                    "delete from online_bg where image_id=?", new Object[]{id});
        }finally {
            dbHelper.closeDatabase();
        }
    }
}
