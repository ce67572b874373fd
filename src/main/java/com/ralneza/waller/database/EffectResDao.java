/*
 * Maps EffectResItem objects to and from effect_item rows, and reads txfiledown into maps keyed by
 * netid. Each method gets the handle through the shared DatabaseHelper, runs one statement or
 * query, and closes the handle before returning, so no connection stays open between calls. The
 * methods are synchronized on the DAO instance. An item's weight string is stored as the integer
 * order_tag and read back as its decimal string.
 */
package com.ralneza.waller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.waller.bean.EffectResItem;
import com.ralneza.waller.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 封装了对effect_item等表的数据库的增删改查
 * 
 */
public class EffectResDao
{
	/**
	 * Single DAO returned by getInstance.
	 */
	private static EffectResDao instance;

	/**
	 * The process-wide helper; any instance of this class wraps the same one.
	 */
	private DatabaseHelper helper;

	/**
	 * The first caller's context is passed to the helper; later calls return the existing DAO.
	 */
	public synchronized static EffectResDao getInstance(Context context) {
		if (instance == null) {
			synchronized (EffectResDao.class) {
				if (instance == null) {
					instance = new EffectResDao(context);
				}
			}
		}
		return instance;
	}

	public EffectResDao(Context context) {
		this.helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 向表effect_item中插入一条数据
	 */
	public synchronized void insertEffectItem(EffectResItem effectResItem) {
		SQLiteDatabase db = helper.getDatabase();
		// Falls back to 0 when the weight is not a decimal integer; e.g. "12" gives 12, while
		// "abc" or null gives 0 because parseInt throws.
		int weight = 0;
		try {
			weight = Integer.parseInt(effectResItem.getWeight());
		} catch (Exception e) {
			e.printStackTrace();
			weight = 0;
		}
		// insert or ignore makes a repeated effect_id leave the stored row unchanged without an
		// error, so a changed local path must go through updateLocalPath.
		db.execSQL(
				"insert or ignore into effect_item(effect_id,effect_name,effect_image_url,effect_asset_url,local_path,category_id,order_tag) values(?,?,?,?,?,?,?)",
				new Object[] { effectResItem.getEffect_id(),
						effectResItem.getEffect_name(),
						effectResItem.getEffect_image_url(),
						effectResItem.getEffect_asset_url(),
						effectResItem.getLocal_res_path(),
						effectResItem.getCategory_id(),
						weight });

		DebugLog.logInfo("======item.getEffect_asset_url():"
				+ effectResItem.getEffect_asset_url());
		// Closes the handle opened at the start of the method.
		helper.closeDatabase();
	}

	/**
	 * 获取某分类下的所有条目，列表第一项为null
	 * 
	 * @param category_id
	 *            分类ID
	 */
	public synchronized ArrayList<EffectResItem> getEffectItemsByCategory(
			String category_id) {
		SQLiteDatabase db = helper.getDatabase();
		ArrayList<EffectResItem> items = new ArrayList<EffectResItem>();
		// Index 0 is always a null placeholder, so real items start at index 1; e.g. three
		// matching rows give a list of size 4.
		items.add(0, null);
		Cursor cursor = db.query("effect_item", new String[] { "effect_id",
				"effect_name", "effect_image_url", "effect_asset_url",
				"local_path", "category_id", "order_tag" }, "category_id=?",
				new String[] { category_id }, null, null, null);
		// A null cursor returns just the placeholder list.
		if (cursor == null)
			return items;

			while (cursor.moveToNext()) {
				EffectResItem item = new EffectResItem();
			item.setEffect_id(cursor.getString(cursor
						.getColumnIndex("effect_id")));
			item.setEffect_name(cursor.getString(cursor
						.getColumnIndex("effect_name")));
			item.setEffect_image_url(cursor.getString(cursor
						.getColumnIndex("effect_image_url")));
			item.setEffect_asset_url(cursor.getString(cursor
						.getColumnIndex("effect_asset_url")));
			item.setLocal_res_path(cursor.getString(cursor
						.getColumnIndex("local_path")));
			item.setCategory_id(cursor.getString(cursor
						.getColumnIndex("category_id")));
			// order_tag comes back as an int and is turned back into a string, so a weight of "07"
			// stored as 7 is returned as "7".
			item.setWeight(""
					+ cursor.getInt(cursor.getColumnIndex("order_tag")));
				items.add(item);
			}
			cursor.close();
		// Both calls close the same handle that getDatabase returned.
		db.close();
		helper.closeDatabase();
		return items;
	}

	/**
	 * 根据EffectId来查找
	 * 
	 * @param effectId
	 */
	public synchronized EffectResItem getEffectItemByEffectId(String effectId) {
		SQLiteDatabase db = helper.getDatabase();
		Cursor cursor = db.query("effect_item", new String[] { "effect_id",
				"effect_name", "effect_image_url", "effect_asset_url",
				"local_path", "category_id", "order_tag" }, "effect_id=?",
				new String[] { effectId }, null, null, null);
		// Stays null when no row matches the effect_id.
		EffectResItem item = null;
		if (cursor == null)
			return item;
		DebugLog.logWarn("----findEffectItemByEffectId.count:"
				+ cursor.getCount());
		try {
			// Only the first row is read; effect_id is UNIQUE, so at most one row can match.
			if (cursor.moveToFirst()) {
				item = new EffectResItem();
				item.setEffect_id(cursor.getString(cursor
						.getColumnIndex("effect_id")));
				item.setEffect_name(cursor.getString(cursor
						.getColumnIndex("effect_name")));
				item.setEffect_image_url(cursor.getString(cursor
						.getColumnIndex("effect_image_url")));
				item.setEffect_asset_url(cursor.getString(cursor
						.getColumnIndex("effect_asset_url")));
				item.setLocal_res_path(cursor.getString(cursor
						.getColumnIndex("local_path")));
				item.setCategory_id(cursor.getString(cursor
						.getColumnIndex("category_id")));
				item.setWeight(""
						+ cursor.getInt(cursor.getColumnIndex("order_tag")));
			}
		} finally {
			// The finally block closes the cursor and database even if reading a column throws.
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
			helper.closeDatabase();
		}
		return item;
	}

	/**
	 * 根据effect_id去更新它的本地下载路径
	 * 
	 * @param item
	 * @return 更新的行数
	 */
	public synchronized int updateLocalPath(EffectResItem item) {
		SQLiteDatabase db = helper.getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("local_path", item.getLocal_res_path());
		// Returns the number of rows changed, 0 when no row has this effect_id; it never inserts a
		// missing row.
		int affectRows = db.update("effect_item", cv, "effect_id=?",
				new String[] { item.getEffect_id() });
		db.close();
		helper.closeDatabase();
		return affectRows;
	}

	/**
	 * 获取所有数据,返回的是netid-local_path的映射表
	 */
	public synchronized HashMap<String, String> getLocalPaths() {
		HashMap<String, String> pathList = new HashMap<String, String>();
		SQLiteDatabase db = helper.getDatabase();
		// Each row becomes one entry keyed by netid; netid is UNIQUE, so no entry is overwritten,
		// and an empty table gives an empty map.
		Cursor cursor = db.rawQuery("select * from txfiledown", null);
		// moveToFirst returns false on an empty result, which skips the do-while.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				pathList.put(
						cursor.getString(cursor.getColumnIndex("netid")),
						cursor.getString(cursor.getColumnIndex("local_path")));
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		db.close();
		helper.closeDatabase();
		return pathList;
	}

	/**
	 * 获取所有数据,返回的是netid-type的映射表
	 */
	public synchronized HashMap<String, String> getDownloadTypes() {
		HashMap<String, String> typeList = new HashMap<String, String>();
		SQLiteDatabase db = helper.getDatabase();
		// Same scan as getLocalPaths, but the values come from the type column.
		Cursor cursor = db.rawQuery("select * from txfiledown", null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				typeList.put(cursor.getString(cursor.getColumnIndex("netid")),
						cursor.getString(cursor.getColumnIndex("type")));
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		db.close();
		helper.closeDatabase();
		return typeList;
	}

	/**
	 * 获取所有数据,返回的是netid-effect_asset_url的映射表
	 */
	public synchronized HashMap<String, String> getAssetUrls() {
		HashMap<String, String> urlList = new HashMap<String, String>();
		SQLiteDatabase db = helper.getDatabase();
		// Same scan again, with the values taken from effect_asset_url.
		Cursor cursor = db.rawQuery("select * from txfiledown", null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				urlList.put(cursor.getString(cursor.getColumnIndex("netid")),
						cursor.getString(cursor
								.getColumnIndex("effect_asset_url")));
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		db.close();
		helper.closeDatabase();
		return urlList;
	}
}
