/*
 * Stores shop resource records in shop_res and reads them back as EffectStroeInfo objects,
 * filtered by category, download state or package name. Callers share one instance from
 * getInstance, and every instance method is synchronized on it, so calls through that instance run
 * one at a time. Reads and inserts take the database from getDatabase and end with closeDatabase.
 * The update methods open a writable database, wrap their single statement in a transaction and
 * end with dbHelper.close. Read methods print and swallow errors and return a default or a partial
 * list, while update methods let exceptions reach the caller.
 */
package com.ralneza.waller.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.waller.bean.EffectStroeInfo;

import java.util.ArrayList;

public class ShopResDao {

	private final DatabaseHelper dbHelper;
	private static ShopResDao instance;
	/**
	 * Builds the shared instance from the first Context passed; later calls return it and ignore
	 * their argument. The method already holds the class lock, so the inner check repeats the
	 * outer one under that same lock.
	 */
	public static synchronized ShopResDao getInstance(Context c) {
		if (instance == null) {
			synchronized (ShopResDao.class) {
				if (instance == null) {
					instance = new ShopResDao(c);
				}
			}
		}
		return instance;
	}

	public ShopResDao(Context context) {
		this.dbHelper = DatabaseHelper.getInstance(context);
	}

	public synchronized void insert(EffectStroeInfo res) {
		try {
			// The fourteen column names, the fourteen placeholders and the values array must stay
			// in the same order. An insert that hits a constraint conflict leaves the stored row
			// as it was, so inserting a record again does not refresh its fields.
			dbHelper.getDatabase().execSQL(
							"insert or ignore into  shop_res(res_id,zwname,ywname,apkname,apkurl,bigicon,smallicon,zwapkdesc,ywapkdesc,category,downloaded,isnew,type,weight) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { res.id, res.zwname, res.ywname,
									res.apkname,res.apkurl, res.bigicon, res.smallicon,
									res.zwapkdesc,res.ywapkdesc, res.category,res.downloaded,res.isnew,res.type,res.weight });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.closeDatabase();
		}
	}

	/**
	 * Counts every row in shop_res through the cou alias; returns 0 when the query throws or
	 * yields no row.
	 */
	public synchronized int count3() {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = dbHelper.getDatabase().rawQuery("select count(*) cou from shop_res", null);
			if(cursor != null && cursor.moveToFirst()){
				 count = cursor.getInt(cursor.getColumnIndex("cou"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
			dbHelper.closeDatabase();
		}
		return count;
	}

	/**
	 * Returns the rows of one category, with higher isnew values first. It returns null only when
	 * rawQuery gives no cursor, and an exception partway through leaves the rows read so far in
	 * the list.
	 */
	public synchronized ArrayList<EffectStroeInfo> queryByCategory(int category) {
		ArrayList<EffectStroeInfo> list = new ArrayList<EffectStroeInfo>();
		Cursor cursor = null;
		try {
			cursor = dbHelper.getDatabase().rawQuery("select res_id,zwname,ywname,apkname,apkurl,bigicon,smallicon,zwapkdesc,ywapkdesc,downloaded,isnew,type,weight from shop_res where category=? order by isnew desc",
					new String[] { String.valueOf(category) });
			// Returning from inside try still runs finally, so closeDatabase is called on this
			// path as well.
			if(cursor==null)
				return null;
			while (cursor.moveToNext()) {
				EffectStroeInfo res = new EffectStroeInfo();
				// Each column index is looked up by name, so the mapping does not depend on the
				// order of the SELECT list.
				res.id = cursor.getString(cursor.getColumnIndex("res_id"));
				res.zwname = cursor.getString(cursor.getColumnIndex("zwname"));
				res.ywname = cursor.getString(cursor.getColumnIndex("ywname"));
				res.apkname = cursor.getString(cursor.getColumnIndex("apkname"));
				res.apkurl = cursor.getString(cursor.getColumnIndex("apkurl"));
				res.bigicon = cursor.getString(cursor.getColumnIndex("bigicon"));
				res.smallicon = cursor.getString(cursor.getColumnIndex("smallicon"));
				res.zwapkdesc = cursor.getString(cursor.getColumnIndex("zwapkdesc"));
				res.ywapkdesc = cursor.getString(cursor.getColumnIndex("ywapkdesc"));
				// category is not among the selected columns; every returned row matched the
				// argument, so the value is copied from there.
				res.category = category;
				res.downloaded = cursor.getInt(cursor.getColumnIndex("downloaded"));
				res.isnew = cursor.getInt(cursor.getColumnIndex("isnew"));
				res.type = cursor.getInt(cursor.getColumnIndex("type"));
				res.weight = cursor.getInt(cursor.getColumnIndex("weight"));
				list.add(res);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null)
				cursor.close();
			dbHelper.closeDatabase();
		}
		return list;
	}

	/**
	 * 查询所有
	 * @return
	 */
	public synchronized ArrayList<EffectStroeInfo> queryAll() {
		// Uses the same mapping as queryByCategory but covers the whole table with no ORDER BY, so
		// rows come back in whatever order SQLite returns them. Here category is read from each
		// row.
		ArrayList<EffectStroeInfo> list = new ArrayList<EffectStroeInfo>();
		Cursor cursor = null;
		try {
			cursor = dbHelper.getDatabase().rawQuery("select res_id,zwname,ywname,apkname,apkurl,bigicon,smallicon,zwapkdesc,ywapkdesc,category,downloaded,isnew,type,weight from shop_res", null);
			if(cursor==null)
				return null;
			while (cursor.moveToNext()) {
				EffectStroeInfo res = new EffectStroeInfo();
				res.id = cursor.getString(cursor.getColumnIndex("res_id"));
				res.zwname = cursor.getString(cursor.getColumnIndex("zwname"));
				res.ywname = cursor.getString(cursor.getColumnIndex("ywname"));
				res.apkname = cursor.getString(cursor.getColumnIndex("apkname"));
				res.apkurl = cursor.getString(cursor.getColumnIndex("apkurl"));
				res.bigicon = cursor.getString(cursor.getColumnIndex("bigicon"));
				res.smallicon = cursor.getString(cursor.getColumnIndex("smallicon"));
				res.zwapkdesc = cursor.getString(cursor.getColumnIndex("zwapkdesc"));
				res.ywapkdesc = cursor.getString(cursor.getColumnIndex("ywapkdesc"));
				res.category = cursor.getInt(cursor.getColumnIndex("category"));
				res.downloaded = cursor.getInt(cursor.getColumnIndex("downloaded"));
				res.isnew = cursor.getInt(cursor.getColumnIndex("isnew"));
				res.type = cursor.getInt(cursor.getColumnIndex("type"));
				res.weight = cursor.getInt(cursor.getColumnIndex("weight"));
				list.add(res);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null)
				cursor.close();
			dbHelper.closeDatabase();
		}
		return list;
	}

	/**
	 * Only rows with downloaded=1 are returned, lowest weight first. incrementWeight raises every
	 * such weight in the category by one, which keeps their relative order, while updateWeight
	 * sets one row's value.
	 */
	public synchronized ArrayList<EffectStroeInfo> queryDownloadedByCategory(int category) {
		ArrayList<EffectStroeInfo> list = new ArrayList<EffectStroeInfo>();
		Cursor cursor = null;
		try {
			cursor = dbHelper.getDatabase().rawQuery("select res_id,zwname,ywname,apkname,apkurl,bigicon,smallicon,zwapkdesc,ywapkdesc,downloaded,isnew,type,weight from shop_res where category=? and downloaded=1 order by weight asc", new String[] { String.valueOf(category) });
			if(cursor==null)
				return null;
			while (cursor.moveToNext()) {
				EffectStroeInfo res = new EffectStroeInfo();
				res.id = cursor.getString(cursor.getColumnIndex("res_id"));
				res.zwname = cursor.getString(cursor.getColumnIndex("zwname"));
				res.ywname = cursor.getString(cursor.getColumnIndex("ywname"));
				res.apkname = cursor.getString(cursor.getColumnIndex("apkname"));
				res.apkurl = cursor.getString(cursor.getColumnIndex("apkurl"));
				res.bigicon = cursor.getString(cursor.getColumnIndex("bigicon"));
				res.smallicon = cursor.getString(cursor.getColumnIndex("smallicon"));
				res.zwapkdesc = cursor.getString(cursor.getColumnIndex("zwapkdesc"));
				res.ywapkdesc = cursor.getString(cursor.getColumnIndex("ywapkdesc"));
				res.category = category;
				res.downloaded = cursor.getInt(cursor.getColumnIndex("downloaded"));
				res.isnew = cursor.getInt(cursor.getColumnIndex("isnew"));
				res.type = cursor.getInt(cursor.getColumnIndex("type"));
				res.weight = cursor.getInt(cursor.getColumnIndex("weight"));
				list.add(res);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null)
				cursor.close();
			dbHelper.closeDatabase();
		}
		return list;
	}

	/**
	 * 获取isNew字段
	 * @param apkName
	 * @return
	 */
	public synchronized int getIsnew(String apkName) {
		Cursor cursor = null;
		// -1 stands for no matching row or a failed query.
		int isnew = -1;
		try {
			cursor = dbHelper.getDatabase().rawQuery("select isnew from shop_res where apkname=?",new String[] {apkName});
			if(cursor==null)
				return isnew;
			// If several rows share apkName, the loop keeps the value from the last row read, in
			// the order SQLite returns them.
			while (cursor.moveToNext()) {
				isnew = cursor.getInt(cursor.getColumnIndex("isnew"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null)
				cursor.close();
			dbHelper.closeDatabase();
		}
		return isnew;
	}

	public synchronized void updateWeight(String resId, int weight) {
		// Locks the helper as well as this object, so no other method that synchronizes on
		// dbHelper can run between opening the database and closing it.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// There is no catch. If execSQL throws, setTransactionSuccessful is skipped,
			// endTransaction rolls the update back, the helper is closed and the exception reaches
			// the caller.
			db.beginTransaction();
			try {
				// Matches on res_id; when no row matches, nothing changes and no error is raised.
				db.execSQL("update shop_res set weight=? where res_id=? ",
						new Object[] { weight, resId });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				dbHelper.close();
			}
		}
	}

	/**
	 * Follows the transaction pattern of updateWeight but sets type by res_id; updateTypeByPackage
	 * does the same by apkname.
	 */
	public synchronized void updateType(String resId, int type) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("update shop_res set type=? where res_id=? ",
						new Object[] { type, resId });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				dbHelper.close();
			}
		}
	}

	/**
	 * Adds one to weight for every downloaded row in the category, so weights 0 and 3 become 1 and
	 * 4.
	 */
	public synchronized void incrementWeight(int category) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("update shop_res set weight=weight+1 where category=? and  downloaded = 1",
					new Object[] {category });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbHelper.close();
		}
	}

	/**
	 * 修改isnew字段
	 * @param apkName
	 * @param isnew
	 */
	public synchronized void updateIsnew(String apkName, int isnew) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("update shop_res set isnew=? where apkname=? ",
					new Object[] {isnew,apkName });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbHelper.close();
		}
	}

	/**
	 * 修改downloaded字段
	 * @param apkName
	 * @param downloaded
	 */
	public synchronized void updateDownloaded(String apkName, int downloaded) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("update shop_res set downloaded=? where apkname=? ",
						new Object[] {downloaded,apkName  });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				dbHelper.close();
			}
		}
	}

	/**
	 * Changes both fields in one UPDATE, so they are committed or rolled back together instead of
	 * through two separate transactions.
	 */
	public synchronized void updateDownloadedAndIsnew(String apkName, int downloaded, int isnew) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("update shop_res set downloaded=?, isnew=? where apkname=? ",
						new Object[] {downloaded, isnew, apkName  });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				dbHelper.close();
			}
		}
	}

	public synchronized void updateTypeByPackage(String apkName, int type) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("update shop_res set type=? where apkname=? ",
						new Object[] { type, apkName });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				dbHelper.close();
			}
		}
	}

	/**
	 * Calls dbHelper.close, the same call each update method makes on its way out.
	 */
	public synchronized void close() {
		dbHelper.close();
	}

	/**
	 * Mirrors getIsnew for the downloaded column: -1 when nothing matches or the query fails,
	 * otherwise the value from the last row read.
	 */
	public synchronized int getDownloaded(String apkName) {
		Cursor cursor = null;
		int downloaded = -1;
		try {
			cursor = dbHelper.getDatabase().rawQuery("select downloaded from shop_res where apkname=?",new String[] {apkName});
			if(cursor==null)
				return downloaded;
			while (cursor.moveToNext()) {
				downloaded = cursor.getInt(cursor.getColumnIndex("downloaded"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null)
				cursor.close();
			dbHelper.closeDatabase();
		}
		return downloaded;
	}

	/**
	 * 查询某分类下已下载且type为1的apkname
	 * @return
	 */
	public synchronized ArrayList<String> queryApkNamesByCategory(int category) {
		// The query also selects downloaded and type, but only apkname is read, because the WHERE
		// clause already fixes both at 1. Returns null only when there is no cursor, and an empty
		// list when nothing matches.
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = dbHelper.getDatabase().rawQuery("select apkname,downloaded,type from shop_res where category=? and downloaded=1 and type =1",
					new String[] { String.valueOf(category) });
			if(cursor==null)
				return null;
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor
						.getColumnIndex("apkname")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null)
				cursor.close();
			dbHelper.closeDatabase();
		}
		return list;
	}
	
	
}
