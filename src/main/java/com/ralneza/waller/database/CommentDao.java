/*
 * Stores and reads comment records in the comment_info SQLite table through a shared
 * DatabaseHelper. getInstance hands out one instance, and every data method is synchronized on it,
 * so calls through that instance run one at a time. Each method gets the database from the helper,
 * runs one statement, then calls closeDatabase or close on the helper. The read, count and delete
 * methods catch any exception, print it and return what they have so far (a partial list, zero or
 * nothing). insertComment has no catch, so an exception thrown there reaches the caller.
 */
package com.ralneza.waller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.waller.bean.MomentCommentInfo;
import com.ralneza.waller.utils.DebugLog;

import java.util.ArrayList;

public class CommentDao {

    /**
     * Database access shared with the other DAOs built from the same context through
     * DatabaseHelper.getInstance.
     */
    private DatabaseHelper dbHelper;
    private static CommentDao sInstance;

    /**
     * Builds the instance on the first call and returns the same object afterwards. The method is
     * synchronized on the class, so two first calls cannot both construct one.
     */
    public static synchronized CommentDao getInstance(Context paramContext) {
        if (sInstance == null)
            synchronized (EffectResDao.class) {
                if (sInstance == null)
                    sInstance = new CommentDao(paramContext);
            }
        return sInstance;
    }

    /**
     * Public, so code can also build extra instances that bypass getInstance; those lock on
     * themselves, not on the shared instance.
     */
    public CommentDao(Context paramContext) {
        dbHelper = DatabaseHelper.getInstance(paramContext);
    }

    /**
     * Copies each field of the bean into its column. Note that getContent is stored in the column
     * named data, which getComments reads back into setContent.
     */
    public synchronized void insertComment(MomentCommentInfo info) {
        SQLiteDatabase db = this.dbHelper.getDatabase();
        ContentValues values = new ContentValues();
        values.put("post_uid", info.getPostUid());
        values.put("post_avatar", info.getPostAvatar());
        values.put("post_nick", info.getPostNick());
        values.put("receive_uid", info.getReceiveUid());
        values.put("receive_avatar", info.getReceiveAvatar());
        values.put("receive_nick", info.getReceiveNick());
        values.put("commentid", info.getCommentid());
        values.put("time", info.getTime());
        values.put("data", info.getContent());
        values.put("momentsid", info.getMomentsid());
        values.put("imageurl", info.getImageurl());
        // insert returns the new row id, or -1 when the row could not be written; the value is
        // only logged, so a failed insert is silent to the caller.
        long ret = db.insert("comment_info", null, values);
        DebugLog.logInfo("==============insertNewNotification=====================rows=" + ret);
        dbHelper.closeDatabase();
    }

    /**
     * Reads every row with no filter or ordering, so the list order is whatever SQLite returns; an
     * empty table gives an empty list, never null.
     */
    public synchronized ArrayList<MomentCommentInfo> getComments() {
        ArrayList<MomentCommentInfo> fileArr = new ArrayList<MomentCommentInfo>();
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            String sql = "select post_uid,post_avatar,post_nick,receive_uid,receive_avatar,"
                    + "receive_nick,commentid,time,data,momentsid,imageurl from "
                    + "comment_info";
            db = dbHelper.getDatabase();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String post_uid = cursor.getString(cursor.getColumnIndex("post_uid"));
                    String post_avatar = cursor.getString(cursor.getColumnIndex("post_avatar"));
                    String post_nick = cursor.getString(cursor.getColumnIndex("post_nick"));
                    String receive_uid = cursor.getString(cursor.getColumnIndex("receive_uid"));
                    String receive_avatar = cursor.getString(cursor.getColumnIndex("receive_avatar"));
                    String receive_nick = cursor.getString(cursor.getColumnIndex("receive_nick"));
                    // commentid is read as an int, while deleteByCommentId matches it against a
                    // String argument.
                    int commentid = cursor.getInt(cursor.getColumnIndex("commentid"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    String momentsid = cursor.getString(cursor.getColumnIndex("momentsid"));
                    String imageurl = cursor.getString(cursor.getColumnIndex("imageurl"));

                    MomentCommentInfo info = new MomentCommentInfo();
                    info.setPostUid(post_uid);
                    info.setPostAvatar(post_avatar);
                    info.setPostNick(post_nick);
                    info.setReceiveUid(receive_uid);
                    info.setReceiveAvatar(receive_avatar);
                    info.setReceiveNick(receive_nick);
                    info.setCommentid(commentid);
                    info.setTime(time);
                    info.setContent(data);
                    info.setMomentsid(momentsid);
                    info.setImageurl(imageurl);

                    fileArr.add(info);

                }
            }
        } catch (Exception e) {
            // Rows read before the failure stay in the list, so the caller can get a partial
            // result.
            e.printStackTrace();
        } finally {
            // The cursor is closed before the helper so that no open cursor is left on a closed
            // database.
            if (cursor != null)
                cursor.close();
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return fileArr;
    }

    /**
     * Returns the number of rows in comment_info, or 0 if the query fails.
     */
    public synchronized int countComments() {
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            // The alias cou lets getColumnIndex find the count column by name.
            String sql = "select count(*) cou from " + "comment_info";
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
     * Deletes every row whose commentid equals the argument; an unknown id deletes nothing and
     * reports nothing.
     */
    public synchronized void deleteByCommentId(String commentid) {
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            String sql = "delete from " + "comment_info"
                    + " where commentid=?";
            db.execSQL(sql, new Object[] { commentid });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Empties comment_info; errors are printed and ignored.
     */
    public synchronized void clearComments() {
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            String sql = "delete from " + "comment_info";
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
