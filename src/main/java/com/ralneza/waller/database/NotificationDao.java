/*
 * Stores notification messages in the new_notification table. The bean's download file list is
 * spread over the four columns res1 to res4 on insert, and getNotifications rebuilds it as a
 * three- or four-item list, with an empty res4 marking the three-item case. getByShareId reports
 * whether a message with a share id exists, deleteByShareId removes such messages and
 * clearNotifications empties the table. All methods are synchronized on the instance, and each
 * closes the helper when done.
 */
package com.ralneza.waller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.waller.bean.NotificationInfo;
import com.ralneza.waller.utils.DebugLog;

import java.util.ArrayList;

public class NotificationDao {

    /**
     * Database access shared with the other DAOs through DatabaseHelper.getInstance.
     */
    private DatabaseHelper dbHelper;
    private static NotificationDao sInstance;

    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static synchronized NotificationDao getInstance(Context paramContext) {
        if (sInstance == null)
            synchronized (EffectResDao.class) {
                if (sInstance == null)
                    sInstance = new NotificationDao(paramContext);
            }
        return sInstance;
    }

    public NotificationDao(Context paramContext) {
        dbHelper = DatabaseHelper.getInstance(paramContext);
    }

    /**
     * Exceptions are not caught here, so they reach the caller; a failed insert itself only shows
     * as -1 in the log.
     */
    public synchronized void insertNotification(NotificationInfo info) {
        SQLiteDatabase db = this.dbHelper.getDatabase();
        ContentValues values = new ContentValues();
        values.put("msg_id", info.getId());
        values.put("uid", info.getUid());

        ArrayList<String> strs = info.getDownloadfile();
        // Three files are stored with res4 set to "", the marker getNotifications uses to rebuild
        // a three-item list. Example: [a, b, c] becomes res1=a, res2=b, res3=c, res4="".
        if (strs.size() == 3) {
            values.put("res1", strs.get(0));
            values.put("res2", strs.get(1));
            values.put("res3", strs.get(2));
            values.put("res4", "");
        } else if (strs.size() == 4) {
            values.put("res1", strs.get(0));
            values.put("res2", strs.get(1));
            values.put("res3", strs.get(2));
            values.put("res4", strs.get(3));
        }

        values.put("avatar", info.getAvatar());
        values.put("nick", info.getNick());
        values.put("sign", info.getSign());
        values.put("shareid", info.getShareid());
        values.put("thumbnail", info.getThumbnail());
        values.put("msg_content", info.getMsg());

        long ret = db.insert("new_notification", null,
                values);
        DebugLog.logInfo("==============insertNewNotification=====================rows="
                + ret);
        dbHelper.closeDatabase();
    }

    /**
     * Reads every row in table order and converts it back into a bean; a failure part-way returns
     * the rows already read.
     */
    public synchronized ArrayList<NotificationInfo> getNotifications() {
        ArrayList<NotificationInfo> fileArr = new ArrayList<NotificationInfo>();
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            String sql = "select msg_id,uid,res1,res2,res3,res4,avatar,nick,sign,shareid,thumbnail,msg_content from "
                    + "new_notification";
            db = dbHelper.getDatabase();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("msg_id"));
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String res1 = cursor.getString(cursor.getColumnIndex("res1"));
                    String res2 = cursor.getString(cursor.getColumnIndex("res2"));
                    String res3 = cursor.getString(cursor.getColumnIndex("res3"));
                    String res4 = cursor.getString(cursor.getColumnIndex("res4"));
                    String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                    String nick = cursor.getString(cursor.getColumnIndex("nick"));
                    String sign = cursor.getString(cursor.getColumnIndex("sign"));
                    String shareid = cursor.getString(cursor.getColumnIndex("shareid"));
                    String thumbnail = cursor.getString(cursor
                            .getColumnIndex("thumbnail"));
                    String msg = cursor.getString(cursor
                            .getColumnIndex("msg_content"));

                    NotificationInfo info = new NotificationInfo();
                    info.setId(id);
                    info.setUid(uid);
                    ArrayList<String> strs = new ArrayList<String>();
                    // An empty res4 means the row was saved from a three-item list. Example: a, b,
                    // c, "" gives [a, b, c], while a, b, c, d gives all four.
                    if (res4.isEmpty()) {
                        strs.add(res1);
                        strs.add(res2);
                        strs.add(res3);
                        info.setDownloadfile(strs);
                    } else {
                        strs.add(res1);
                        strs.add(res2);
                        strs.add(res3);
                        strs.add(res4);
                        info.setDownloadfile(strs);
                    }

                    info.setAvatar(avatar);
                    info.setNick(nick);
                    info.setSign(sign);
                    info.setShareid(shareid);
                    info.setThumbnail(thumbnail);
                    info.setMsg(msg);

                    fileArr.add(info);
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

    // Only tells whether a matching row exists; the returned info is not filled in.
    public synchronized NotificationInfo getByShareId(String shareid) {
        Cursor cursor = null;
        NotificationInfo info = new NotificationInfo();
        try {
            // new_notification is also used as the table alias. The share id is bound as a
            // parameter.
            String sql = "select msg_id,uid,res1,res2,res3,res4,avatar,nick,"
                    + "sign,shareid,thumbnail,msg_content from " + "new_notification" +
                    " new_notification where shareid=?";
            SQLiteDatabase db = this.dbHelper.getDatabase();
            cursor = db.rawQuery(sql, new String[]{shareid});
            // Any matching row gives a non-null result; no match or a caught exception gives null.
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.closeDatabase();
        }

        return info;
    }

    /**
     * Counts all stored notifications; returns 0 if the query fails.
     */
    public synchronized int countNotifications() {
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            String sql = "select count(*) cou from "
                    + "new_notification";
            db = dbHelper.getDatabase();
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst())
                count = cursor.getInt(cursor.getColumnIndex("cou"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return count;
    }

    /**
     * Deletes every notification with the given share id, possibly several; with no match nothing
     * changes.
     */
    public synchronized void deleteByShareId(String share_id) {
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            String sql = "delete from " + "new_notification"
                    + " where shareid=?";
            db.execSQL(sql, new Object[] { share_id });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Removes all rows from new_notification; errors are printed and ignored.
     */
    public synchronized void clearNotifications() {
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            String sql = "delete from "
                    + "new_notification";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

}
