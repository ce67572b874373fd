/*
 * Stores and reads metadata for recorded videos in the local_video table through the shared
 * DatabaseHelper. Each synchronized method gets the database with getDatabase and releases it in
 * its finally block, with closeDatabase in most methods and the helper's close in deleteVideo.
 * Some results are worked out in Java after the query: album names come from the last path segment
 * of each distinct localpath, and duration filtering happens per row rather than in SQL. Failures
 * are printed and swallowed, so callers get zero, empty or partial results.
 */
package com.ralneza.waller.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralneza.waller.bean.VideoAlbum;
import com.ralneza.waller.bean.VideoItem;

import java.util.ArrayList;

public class VideoDao {

    /**
     * Created on the first getInstance call; the class-level synchronized method makes concurrent
     * first calls share one instance.
     */
    private static VideoDao instance;

    public static synchronized VideoDao getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoDao.class) {
                if (instance == null) {
                    instance = new VideoDao(context);
                }
            }
        }
        return instance;
    }

    private DatabaseHelper dbHelper;

    public VideoDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * 插入单条录制元数据
     */
    public synchronized void insertVideo(VideoItem bean) {
        // insert or ignore drops the row without error if it breaks a table constraint; the seven
        // values are bound in the order of the column list.
        try {
            dbHelper.getDatabase().execSQL("insert or ignore into  local_video(title,thumbnail,size,duration,localpath,filepath,update_time) values(?,?,?,?,?,?,?)",
                    new Object[]{bean.getTitle(), bean.getThumbnail(),
                            bean.getSize(), bean.getDuration(),
                            bean.getLocalpath(),
                            bean.getFilePath(),
                            bean.getUpdateTime()
                    });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeDatabase();
        }

    }


    /**
     * 查询本地视频数量
     */
    public synchronized int countVideos() {
        int cou = 0;
        Cursor cursor = null;
        try {
            // count(*) always returns exactly one row, so cou stays 0 only when the table is empty
            // or the query fails.
            cursor = dbHelper.getDatabase().rawQuery("select count(*) cou from local_video",
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                cou = cursor.getInt(cursor.getColumnIndex("cou"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.closeDatabase();
        }
        return cou;
    }

    /**
     * 查询录制视频所在的目录（相册）
     */
    public synchronized ArrayList<VideoAlbum> queryAlbums() {
        ArrayList<VideoAlbum> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Grouping by localpath gives one row per distinct folder, so each album appears once
            // however many videos it holds.
            cursor = dbHelper.getDatabase().rawQuery("select localpath from local_video group by localpath", null);

            if (cursor == null) {
                // A null cursor returns null, unlike the empty list returned when no videos exist.
                return null;
            }

            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("localpath"));
                String name = null;
                // Takes the last path segment as the album name, stripping a trailing slash first:
                // /sdcard/rec/ and /sdcard/rec both give rec, while a path of just / gives an
                // empty name and is skipped below.
                int end = path.lastIndexOf("/");
                try {

                    if (end == path.length() - 1) {
                        String temp = path.substring(0, path.length() - 1);
                        name = temp.substring(temp.lastIndexOf("/") + 1);
                    } else {
                        name = path.substring(end + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(name)) {
                    ret.add(new VideoAlbum(name, path));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.closeDatabase();
        }

        return ret;
    }


    /**
     * 查询所有的录制的视频Item 根据时长过滤（单位：秒）
     */
    public synchronized ArrayList<VideoItem> queryVideosByDuration(int minLimit, int maxLimit) {
        ArrayList<VideoItem> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            // All rows are read newest update_time first and filtered in Java, so the returned
            // list keeps that order.
            cursor = dbHelper.getDatabase().rawQuery("select id,title,size,duration,thumbnail,localpath,filepath,update_time from local_video order by update_time desc", null);

            if (cursor == null) {
                return ret;
            }

            while (cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                item.id = cursor.getInt(cursor.getColumnIndex("id"));
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.size = cursor.getInt(cursor.getColumnIndex("size"));
                item.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                item.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
                item.localpath = cursor.getString(cursor.getColumnIndex("localpath"));
                item.filepath = cursor.getString(cursor.getColumnIndex("filepath"));
                item.update_time = cursor.getInt(cursor.getColumnIndex("update_time"));

                // Limits are in seconds and duration is compared after scaling them by 1000, with
                // both ends inclusive; for minLimit 3 and maxLimit 60, durations 3000 through
                // 60000 pass.
                if (item.duration >= minLimit * 1000 && item.duration <= maxLimit * 1000) {
                    ret.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.closeDatabase();
        }

        return ret;
    }


    /**
     * 删除视频
     *
     * @param id 数据库中的id
     */
    public synchronized void deleteVideo(long id) {
        try {
            // Deletes by the table's id column; an id with no matching row deletes nothing and
            // raises no error.
            dbHelper.getDatabase().execSQL("delete from local_video where id=?", new Object[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

}
