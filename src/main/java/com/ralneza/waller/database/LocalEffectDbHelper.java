/*
 * Opens the LocalEffect.db SQLite database at schema version 2 and defines its single effect_item
 * table, whose UNIQUE effect_id lets insert or ignore skip duplicate effects. One helper is shared
 * per process through getInstance.
 */
package com.ralneza.waller.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地特效库的数据库操作类
 */
public final class LocalEffectDbHelper extends SQLiteOpenHelper {
    private static LocalEffectDbHelper instance;

    public static synchronized LocalEffectDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalEffectDbHelper.class) {
                if (instance == null) {
                    instance = new LocalEffectDbHelper(context);
                }
            }
        }
        return instance;
    }

    private static final String DB_NAME = "LocalEffect.db";
    private static final String TABLE_NAME = "effect_item";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade when it opens a database created
     * with an older version.
     */
    private static final int DB_VERSION = 2;

    public String getTableName() {
        return TABLE_NAME;
    }

    private LocalEffectDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // effect_id is declared not null and UNIQUE, so each effect id can appear in at most one
        // row.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + " (" +
                "id integer primary key autoincrement," +
                "effect_id text not null UNIQUE," +
                "effect_name text," +
                "effect_image_url text," +
                "effect_asset_url text," +
                "local_path text," +
                "scene_path text," +
                "category_id text," +
                "order_tag integer," +
                "version text" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only a database at version 1 loses its table and all stored effects; from any other old
        // version the table is kept, since onCreate uses CREATE TABLE IF NOT EXISTS.
        switch (oldVersion) {
            case 1:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                break;
        }
        // 重新建表
        onCreate(db);
    }
}
