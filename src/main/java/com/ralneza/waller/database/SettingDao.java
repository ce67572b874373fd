/*
 * Stores message ids in who_setting and looks them up again. Callers share one instance from
 * getInstance, which holds the common DatabaseHelper. Every method calls closeDatabase in its
 * finally block once its single statement has run.
 */
package com.ralneza.waller.database;

import android.content.Context;
import android.database.Cursor;

import com.ralneza.waller.bean.SettingFavoriteInfo;

public class SettingDao {

	private DatabaseHelper dbHelper;

	private static SettingDao instance;
	
	/**
	 * The first Context passed in decides how the helper is obtained; later calls reuse the same
	 * instance whatever they pass.
	 */
	public static synchronized SettingDao getInstance(Context c) {
		if(instance == null) {
			synchronized (SettingDao.class) {
				if(instance == null) instance = new SettingDao(c);
			}
		}
		return instance;
	}

	public SettingDao(Context context){
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public synchronized void insert(SettingFavoriteInfo info) {
		try {
			// A value that collides with a table constraint is skipped silently rather than
			// raising; any other failure is printed and swallowed.
			dbHelper.getDatabase().execSQL("insert or ignore into who_setting (msg_id) values(?)", new Object[]{info.id});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.closeDatabase();
		}
	}

	/**
	 * 查询
	 * @param msgId
	 * @return
	 */
	public synchronized int findByMsgId(int msgId) {
		Cursor cursor = null;
		// Holds 0 unless a matching row is read, so a missing id and a failed query both give 0,
		// while a stored id such as 7 returns 7.
		int id = 0;
		try {
			cursor = dbHelper.getDatabase().rawQuery("select msg_id from who_setting where msg_id=?", new String[] {String.valueOf(msgId)});
			if(cursor != null && cursor.moveToFirst()){
				id = cursor.getInt(cursor.getColumnIndex("msg_id"));
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null)
				cursor.close();
			dbHelper.closeDatabase();
		}
		return id;
	}

}
