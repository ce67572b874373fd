/*
 * Opens one SQLite database file shared by every DAO, creates all the app's tables on first open,
 * and migrates them when the stored version is lower than DATABASE_VERSION. getInstance hands out
 * a single helper, and callers bracket each operation with getDatabase and closeDatabase. The last
 * handle is kept in a field so closeDatabase can close it. onUpgrade drops some tables, adds
 * columns to others, then calls onCreate. Because every CREATE uses IF NOT EXISTS, kept tables
 * keep their rows while dropped ones come back empty.
 */
package com.ralneza.waller.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralneza.waller.bean.PhotoAlbum;
import com.ralneza.waller.utils.AppPreferences;

/**
 * 实现了SQLiteOpenHelper，封装了获取数据库实例的方法
 * 
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "MagicFinger.db";

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade with
	 * the old value; onUpgrade branches on old versions 1, below 3, 8, 8 to 10 and below 12.
	 */
	private static final int DATABASE_VERSION = 14;

	/**
	 * Created lazily on the first getInstance call and then shared by every DAO.
	 */
	private static DatabaseHelper instance;

	/**
	 * Holds the handle from the latest getDatabase call, shared by all callers, so closeDatabase
	 * closes whatever was opened last.
	 */
	private SQLiteDatabase db;

	/**
	 * Kept so onUpgrade can read and write the saved selected album in preferences.
	 */
	private Context context;

	/**
	 * Table names that the DAOs build into their SQL strings; changing one here renames the table
	 * only for newly created databases.
	 */
	public static final String EFFECT_ITEM_TABLE = "effect_item";
	public static final String ONLINE_BG_TABLE = "online_bg";
	public static final String FLICKR_IMAGE_TABLE = "flickr_image";
	public static final String SHOP_RES_TABLE = "shop_res";
	public static final String ONLINE_WP_TABLE = "online_wp";
	public static final String LOCAL_WALLPAPER_TABLE = "localwallpaper";
	public static final String LOCKER_STYLE_TABLE = "locker_style";
	public static final String NEW_NOTIFICATION_TABLE = "new_notification";
	public static final String WHO_SETTING_TABLE = "who_setting";
	public static final String WHO_FAVORITE_TABLE = "who_favorite";
	public static final String LOCAL_VIDEO_TABLE = "local_video";
	public static final String COMMENT_INFO_TABLE = "comment_info";
	public static final String SHOP_RES_DETAIL_TABLE = "shop_res_detial";
	public static final String XF_AD_TABLE = "xf_ad";
	
	/**
	 * Only the first call's context is used to build the helper; later calls ignore their argument
	 * and return the same object.
	 */
	public synchronized static DatabaseHelper getInstance(final Context context) {
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null) {
					instance = new DatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	private DatabaseHelper(Context context) {
		// A null cursor factory makes queries return the default cursor type.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	public synchronized SQLiteDatabase getDatabase() {
		// getWritableDatabase opens the file if needed, and onCreate or onUpgrade run inside this
		// first open; the handle is stored so closeDatabase can close it later.
		db = instance.getWritableDatabase();
		return db;
	}

	public synchronized void closeDatabase() {
		// Does nothing if getDatabase was never called; otherwise it closes the cached handle, and
		// the next getDatabase reopens it.
		if (db != null)
			db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// effect_id is UNIQUE, which makes the insert-or-ignore in EffectResDao skip an item whose
		// id is already stored.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + EFFECT_ITEM_TABLE + " ("
				+ "id integer primary key autoincrement,"
				+ "effect_id text not null UNIQUE,"
				+ "effect_name text,"
				+ "effect_image_url text,"
				+ "effect_asset_url text,"
				+ "local_path text,"
				+ "category_id text,"
				+ "order_tag integer"
				+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + SHOP_RES_DETAIL_TABLE + " ("
				+ "id integer primary key autoincrement,"
				+ "effect_id text not null UNIQUE,"
				+ "package_name text,"
				+ "group_name text,"
				+ "effect_name text,"
				+ "effect_image_url text,"
				+ "effect_asset_url text,"
				+ "local_path text,"
				+ "scene_path text,"
				+ "category_id text,"
				+ "order_tag integer,"
				+ "from_apk integer,"
				+ "version text"
				+ ");"
				);
		
		// Rows are keyed on the unique netid, which EffectResDao uses as the key of the maps it
		// builds from this table.
		db.execSQL("CREATE TABLE IF NOT EXISTS txfiledown ("
				+ "id integer primary key autoincrement,"
				+ "netid text not null UNIQUE,"
				+ "downstatus text," + "effect_name text,"
				+ "effect_image_url text," + "effect_asset_url text"
				+ "type text" + ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS uploadedWallper ("
				+ "id integer primary key autoincrement,"
				+ "remoteid text not null UNIQUE,"
				+ "remote_image_url text,"
				+ "remote_resource_url text," + "name text," + "path text" + ")");

		// online_bg is dropped on every upgrade, so this recreates it empty afterwards.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ONLINE_BG_TABLE + " ("
				+ "id integer primary key autoincrement,"
				+ "image_id text not null UNIQUE," + "icon_image_url text,"
				+ "standard_image_url text," + "local_stand_image text,"
				+ "album text," + "resmd5 text" + ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ FLICKR_IMAGE_TABLE + " ("
				+ "id integer primary key autoincrement," 
				+ "image_id text not null UNIQUE,"
				+ "owner text," 
				+ "secret text," 
				+ "server text," 
				+ "farm text," 
				+ "title text," 
				+ "ispublic integer," 
				+ "isfriend integer,"
				+ "isfamily integer," 
				+ "thumbnail_url text," 
				+ "image_url text," 
				+ "local_image_uri text," 
				+ "album text" 
				+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + SHOP_RES_TABLE + " ("
				+ "id integer primary key autoincrement,"
				+ "res_id text not null UNIQUE," + "zwname text,"
				+ "ywname text," + "apkname text," + "apkurl text,"
				+ "bigicon text," + "smallicon text," + "zwapkdesc text,"
				+ "ywapkdesc text," + "category integer,"
				+ "downloaded integer," + "isnew integer," + "type integer,"
				+ "weight integer"+ ")");

		// localwallpaper has no UNIQUE column besides id, and it survives upgrades except from
		// version 1, so its columns are also added by ALTER statements in onUpgrade.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + LOCAL_WALLPAPER_TABLE + " (" 
				+ "id integer primary key autoincrement," 
				+ "user_tag text," 
				+ "local_res_path text,"
				+ "res_name text," 
				+ "scene_paths text," 
				+ "order_tag text," 
				+ "create_time integer,"
				+ "isdefault_name integer,"
				+ "sync_type integer," 
				+ "isupload integer,"
				+ "type integer,"
				+ "share_id text,"
				+ "share_url text"
				+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + ONLINE_WP_TABLE + " ("
				+ "id integer primary key autoincrement," 
				+ "avatar text," 
				+ "res1 text," 
				+ "res2 text,"
				+ "res3 text," 
				+ "res4 text," 
				+ "imageurl text," 
				+ "ispraise text," 
				+ "name text,"
				+ "praise_num integer," 
				+ "shareid text," 
				+ "localpath text not null UNIQUE" + ")");
		
		// downloaded defaults to 0 when an insert leaves it out; style_id and localpath are each
		// UNIQUE.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + LOCKER_STYLE_TABLE + " (" 
				+ "id integer primary key autoincrement," 
				+ "style_id integer UNIQUE,"
				+ "version integer," 
				+ "thumbnail text,"
				+ "link text,"
				+ "md5 text,"
				+ "desc text,"
				+ "downloaded integer default 0,"
				+ "localpath text UNIQUE"
				+ ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + NEW_NOTIFICATION_TABLE + " (" 
				+ "id integer primary key autoincrement," 
				+ "msg_id integer UNIQUE,"
				+ "uid text," 
				+ "res1 text,"
				+ "res2 text,"
				+ "res3 text,"
				+ "res4 text,"
				+ "avatar text,"
				+ "nick text,"
				+ "sign text,"
				+ "shareid text,"
				+ "thumbnail text,"
				+ "msg_content text"
				+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + COMMENT_INFO_TABLE + " ("
				+ "id integer primary key autoincrement," 
				+ "post_uid text,"
				+ "post_avatar text," 
				+ "post_nick text," 
				+ "receive_uid text," 
				+ "receive_avatar text,"
				+ "receive_nick text,"
				+ "commentid integer UNIQUE," 
				+ "time text," 
				+ "data text,"
				+ "momentsid text,"
				+ "imageurl text"
				+ ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + WHO_SETTING_TABLE + " (" 
				+ "id integer primary key autoincrement," 
				+ "msg_id integer UNIQUE" 
				+ ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + WHO_FAVORITE_TABLE + " (" 
				+ "id integer primary key autoincrement," 
				+ "msg_id integer UNIQUE"
				+ ")");
		
		// The last two tables are built by helper methods that hold their CREATE statements.
		createLocalVideoTable(db);
		createXfAdTable(db);
	}
	
	private void createLocalVideoTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS " + LOCAL_VIDEO_TABLE + " (" 
				+ "id integer primary key autoincrement," 
				+ "title text," 
				+ "thumbnail text,"
				+ "size integer default 0,"
				+ "duration integer default 0,"
				+ "update_time integer,"
				+ "localpath text,"
				+ "filepath text UNIQUE"
				+ ")");
	}

	private void createXfAdTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS " + XF_AD_TABLE + " (" 
				+ "id integer primary key autoincrement," 
				+ "ad_id text UNIQUE," 
				+ "ad_pn text,"
				+ "ad_name text,"
				+ "ad_token text,"
				+ "ad_snum text"
				+ ")");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//drop the data from the old database
		db.execSQL("DROP TABLE IF EXISTS txfiledown");
		// These drops run on every upgrade regardless of oldVersion, so the rows in these tables
		// are lost and onCreate rebuilds them empty.
		db.execSQL("DROP TABLE IF EXISTS uploadedWallper");
		db.execSQL("DROP TABLE IF EXISTS online_bg");
		//If the old version is lower than version-3 , clear the selected album's images
		if (oldVersion < 3) {
			// Only for databases older than version 3: the saved selected album's image list is
			// emptied and written back; an album that is null or has a null or empty list is left
			// alone.
			PhotoAlbum albumSelected = AppPreferences
					.getSelectedAlbum(context);
			if (albumSelected != null && albumSelected.getBitList() != null
					&& albumSelected.getBitList().size() > 0) {
				albumSelected.getBitList().clear();
				AppPreferences.setSelectedAlbum(context, albumSelected);
			}
		}
		// Also dropped on every upgrade and recreated empty by the final onCreate call.
		db.execSQL("DROP TABLE IF EXISTS flickr_image");
		db.execSQL("DROP TABLE IF EXISTS locker_style");
		db.execSQL("DROP TABLE IF EXISTS local_video");
		db.execSQL("DROP TABLE IF EXISTS xf_ad");
		db.execSQL("DROP TABLE IF EXISTS comment_info");
		if(oldVersion < 12) {
			// shop_res is kept across upgrades; versions before 12 lack type, so it is added with
			// default 1 and existing rows read as 1. Example: upgrading from 11 adds it, from 12
			// or 13 skips it.
			db.execSQL("ALTER TABLE shop_res ADD type integer default 1");
		}
		
		// Only version 8 gets these two columns; 8, 9 and 10 get type below, and 11 gets no
		// localwallpaper change.
		if(oldVersion == 8) {//从8版升级时，加两个字段sync_type和share_id
			// Example: from 8 this adds sync_type (default 5) and share_id, and the next block
			// adds type; from 9 only type is added.
			db.execSQL("ALTER TABLE localwallpaper ADD sync_type integer default 5");
			db.execSQL("ALTER TABLE localwallpaper ADD share_id text");
		}
		if(oldVersion >= 8 && oldVersion < 11) {//从8版、9版或10版升级时，增加一个type字段
			db.execSQL("ALTER TABLE localwallpaper ADD type integer default 0");
		}

		// Dropping localwallpaper here, before onCreate, lets it be rebuilt with its full current
		// column set, at the cost of its rows.
		if(oldVersion == 1){//从1版升级时重建localwallpaper表
			db.execSQL("DROP TABLE IF EXISTS localwallpaper");
		}
		
		// Recreates every table dropped above and any that never existed; IF NOT EXISTS leaves
		// kept tables such as effect_item, shop_res and localwallpaper as they are.
		this.onCreate(db);

	}

}
