/*
 * Keeps ad entries in xf_ad, looks them up by package name and maps them to and from XfAdItem. One
 * instance from getInstance serves all callers, and each method is synchronized on it. insert ends
 * with closeDatabase, while lookup and deletion end with dbHelper.close.
 */
package com.ralneza.waller.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralneza.waller.bean.XfAdItem;

public class XfAdDao {
	private static XfAdDao instance;
	/**
	 * Package-private, so code outside this package gets an instance only through getInstance.
	 */
	XfAdDao(Context context) {
		this.dbHelper = DatabaseHelper.getInstance(context);
	}

	public static synchronized XfAdDao getInstance(Context c) {
		if (instance == null) {
			synchronized (XfAdDao.class) {
				if (instance == null) {
					instance = new XfAdDao(c);
				}
			}
		}
		return instance;
	}

	private DatabaseHelper dbHelper;

	public synchronized void insert(XfAdItem item) {
		try {
			// The five columns map to the item's getters in order; a constraint conflict skips the
			// new row and leaves any stored one unchanged.
			dbHelper.getDatabase().execSQL(
							"insert or ignore into  xf_ad(ad_id,ad_pn,ad_name,ad_token,ad_snum) values(?,?,?,?,?)",
							new Object[] { item.getId(), item.getPn(), item.getNm(),
									 item.getToken(), item.getSnum() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.closeDatabase();
		}
	}

	/**
	 * Always returns a non-null XfAdItem; its fields stay unset when the query gives no cursor or
	 * throws.
	 */
	public synchronized XfAdItem findByPackageName(String apk_pkg_name) {
		XfAdItem item = new XfAdItem();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbHelper.getWritableDatabase();
			c = db.query("xf_ad", new String[] { "ad_id", "ad_pn", "ad_name", "ad_token",
					"ad_snum" }, "ad_pn=?", new String[] { apk_pkg_name },
					null, null, null);
			
			if (c == null) {
				Log.e("xf","getXfAdItemByPackageName query is null!");
				return item;
			}
			
			// With no matching row the cursor has no current row, so the getString calls throw,
			// the catch prints the error and the unfilled item is returned. With several matches,
			// only the first row is read.
			c.moveToFirst();
			item.setId(c.getString(c.getColumnIndex("ad_id")));
			item.setPn(c.getString(c.getColumnIndex("ad_pn")));
			item.setNm(c.getString(c.getColumnIndex("ad_name")));
			item.setToken(c.getString(c.getColumnIndex("ad_token")));
			item.setSnum(c.getString(c.getColumnIndex("ad_snum")));

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			
			if (c != null) {
				c.close();
				c = null;
			}
			dbHelper.close();
		}
		return item;
	}

	public synchronized void deleteAll() {
		try {
			// Removes every row; the finally block closes the helper whether or not the delete
			// succeeds.
			dbHelper.getDatabase().execSQL("delete from xf_ad");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(dbHelper != null)
			dbHelper.close();
		}
	}

}
