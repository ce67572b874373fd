/*
 * Reads and writes effect resource rows in the shop_res_detial table through one shared
 * DatabaseHelper. It turns EffectResItem beans into row values, and rows back into EffectResItem
 * lists, single items or a FingerEffectGroupInfo. Callers get the single instance from
 * getInstance; every data method is synchronized on that instance, so calls run one at a time.
 * Each data method opens the database, runs one statement or query, and closes the helper in its
 * finally block, so no cursor or open connection outlives a call. Errors are printed and become
 * empty, null or default results rather than exceptions.
 */
package com.ralneza.waller.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralneza.waller.bean.EffectResItem;
import com.ralneza.waller.bean.FingerEffectGroupInfo;
import com.ralneza.waller.bean.FingerEffectItemInfo;

import java.util.ArrayList;

public class EffectResDao3 {

    /**
     * Helper shared with other DAOs via DatabaseHelper.getInstance; each method reopens it and
     * closes it again before returning.
     */
    private DatabaseHelper dbHelper;
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static EffectResDao3 instance;

    /**
     * The method is already synchronized on the class, so the inner check under the class lock
     * repeats the same guard. Only the first caller's Context reaches DatabaseHelper; contexts
     * passed on later calls are ignored.
     */
    public static synchronized EffectResDao3 getInstance(Context context) {
        if (instance == null) {
            synchronized (EffectResDao3.class) {
                if (instance == null) {
                    instance = new EffectResDao3(context);
                }
            }
        }
        return instance;
    }

    private EffectResDao3(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Adds one effect row built from the bean's getters and public fields.
     */
    public synchronized void insert(EffectResItem item) {

        String table = "shop_res_detial";
        // With "insert or ignore", SQLite skips a row that would break a unique or primary key
        // constraint instead of failing. The twelve placeholders follow the array order below:
        // local_path takes getLocal_res_path, order_tag takes the parsed weight and version takes
        // getResource_version.
        String sql = "insert or ignore into " + table
                + "(effect_id,package_name,group_name,effect_name,effect_image_url,effect_asset_url,local_path,scene_path,category_id,order_tag,from_apk,version) values(?,?,?,?,?,?,?,?,?,?,?,?)";
        // order_tag is stored as an integer parsed from the string weight. For example, "7" gives
        // 7, while a null weight gives 0. A non-numeric value such as "7a" throws
        // NumberFormatException, which is caught, so weight stays 0 and the insert still runs.
        int weight = 0;
        try {
            if (item.getWeight() != null) {
                weight = Integer.parseInt(item.getWeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dbHelper.getWritableDatabase().execSQL(sql,
                    new Object[]{item.getEffect_id(), item.getPackage_name(),
                            item.groupName, item.getEffect_name(),
                            item.getEffect_image_url(),
                            item.getEffect_asset_url(),
                            item.getLocal_res_path(), item.getScene_path(), item.getCategory_id(),
                            weight, item.fromApk, item.getResource_version()});
        } catch (Exception e) {
            e.printStackTrace();

        }finally {
            // Runs whether execSQL succeeded or threw, so the database is closed after every
            // insert.
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Returns every row whose category_id equals categoryId, sorted by effect_name ascending. The
     * list is empty when nothing matches or the cursor is null.
     */
    public synchronized ArrayList<EffectResItem> getByCategory(String categoryId) {

        ArrayList<EffectResItem> list = new ArrayList<EffectResItem>();
        Cursor query = null;
        try{
            query = dbHelper.getWritableDatabase().query(
                    "shop_res_detial",
                    new String[]{
                            "effect_id",
                            "package_name",
                            "group_name",
                            "effect_name",
                            "effect_image_url",
                            "effect_asset_url",
                            "local_path",
                            "scene_path",
                            "category_id",
                            "order_tag",
                            "from_apk",
                            "version" }, "category_id=?",
                    new String[] { categoryId }, null, null, "effect_name asc");
            if (query == null) {
                Log.e("LocalEffect", "query is null!");
                return list;
            }

            // Each row becomes a new EffectResItem, and column positions are looked up by name, so
            // this code does not depend on column order.
            while (query.moveToNext()) {
                EffectResItem item = new EffectResItem();
                item.setEffect_id(query.getString(query
                        .getColumnIndex("effect_id")));
                item.setPackage_name(query
                        .getString(query
                                .getColumnIndex("package_name")));
                item.groupName = query
                        .getString(query
                                .getColumnIndex("group_name"));
                item.setEffect_name(query.getString(query
                        .getColumnIndex("effect_name")));
                item.setEffect_image_url(query
                        .getString(query
                                .getColumnIndex("effect_image_url")));
                item.setEffect_asset_url(query
                        .getString(query
                                .getColumnIndex("effect_asset_url")));
                item.setLocal_res_path(query.getString(query
                        .getColumnIndex("local_path")));
                item.setScene_path(query.getString(query
                        .getColumnIndex("scene_path")));
                item.setCategory_id(query
                        .getString(query
                                .getColumnIndex("category_id")));
                // order_tag is read back as an int and turned into a string, for example 12
                // becomes "12". This mirrors the parse done in insert.
                item.setWeight(""
                        + query.getInt(query
                        .getColumnIndex("order_tag")));
                item.setResource_version(query
                        .getString(query
                                .getColumnIndex("version")));
                item.fromApk = query.getInt(query.getColumnIndex("from_apk"));
                list.add(item);
            }
        }catch (Exception e){
            // An exception in mid-loop keeps the items already added, so the caller may receive a
            // partial list.
            e.printStackTrace();
        }finally {
            if (query != null) {
                query.close();
            }
            // Closed after the cursor so that the cursor is released before its database.
            dbHelper.close();
        }

        return list;
    }

    /**
     * Looks up one row by effect_id and maps the same twelve columns as getByCategory.
     */
    public synchronized EffectResItem findByEffectId(String effectId) {
        Cursor query = null;
        try{
            query = dbHelper.getWritableDatabase().query(
                    "shop_res_detial",
                    new String[]{
                            "effect_id",
                            "package_name",
                            "group_name",
                            "effect_name",
                            "effect_image_url",
                            "effect_asset_url",
                            "local_path",
                            "scene_path",
                            "category_id",
                            "order_tag",
                            "from_apk",
                            "version"}, "effect_id=?",
                    new String[] { effectId }, null, null, null);
            if (query == null) {
                return null;
            }

            // Only the first matching row is used; any further rows with the same effect_id are
            // ignored.
            if (query.moveToFirst()) {
                EffectResItem item = new EffectResItem();
                item.setEffect_id(query.getString(query
                        .getColumnIndex("effect_id")));
                item.setPackage_name(query
                        .getString(query
                                .getColumnIndex("package_name")));
                item.groupName = query
                        .getString(query
                                .getColumnIndex("group_name"));
                item.setEffect_name(query.getString(query
                        .getColumnIndex("effect_name")));
                item.setEffect_image_url(query
                        .getString(query
                                .getColumnIndex("effect_image_url")));
                item.setEffect_asset_url(query
                        .getString(query
                                .getColumnIndex("effect_asset_url")));
                item.setLocal_res_path(query.getString(query
                        .getColumnIndex("local_path")));
                item.setScene_path(query.getString(query
                        .getColumnIndex("scene_path")));
                item.setCategory_id(query
                        .getString(query
                                .getColumnIndex("category_id")));
                item.setWeight(""
                        + query.getInt(query
                        .getColumnIndex("order_tag")));
                item.fromApk = query.getInt(query.getColumnIndex("from_apk"));
                item.setResource_version(query
                        .getString(query
                                .getColumnIndex("version")));

                return item;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (query != null) {
                query.close();
            }
            dbHelper.close();
        }
        // Reached when no row matched or an exception was caught; both cases give null.
        return null;
    }

    /**
     * Same mapping as getByCategory, but filtered on package_name and sorted by effect_name
     * ascending.
     */
    public synchronized ArrayList<EffectResItem> getByPackageName(String package_name) {

        ArrayList<EffectResItem> list = new ArrayList<EffectResItem>();
        Cursor query = null;
        try{
            query = dbHelper.getWritableDatabase().query(
                    "shop_res_detial",
                    new String[]{
                            "effect_id",
                            "package_name",
                            "group_name",
                            "effect_name",
                            "effect_image_url",
                            "effect_asset_url",
                            "local_path",
                            "scene_path",
                            "category_id",
                            "order_tag",
                            "from_apk",
                            "version" }, "package_name=?",
                    new String[] { package_name }, null, null,
                    "effect_name asc");
            if (query == null) {
                Log.e("LocalEffect", "query is null!");
                return list;
            }

            while (query.moveToNext()) {
                EffectResItem item = new EffectResItem();
                item.setEffect_id(query.getString(query
                        .getColumnIndex("effect_id")));
                item.setPackage_name(query
                        .getString(query
                                .getColumnIndex("package_name")));
                item.groupName = query
                        .getString(query
                                .getColumnIndex("group_name"));
                item.setEffect_name(query.getString(query
                        .getColumnIndex("effect_name")));
                item.setEffect_image_url(query
                        .getString(query
                                .getColumnIndex("effect_image_url")));
                item.setEffect_asset_url(query
                        .getString(query
                                .getColumnIndex("effect_asset_url")));
                item.setLocal_res_path(query.getString(query
                        .getColumnIndex("local_path")));
                item.setScene_path(query.getString(query
                        .getColumnIndex("scene_path")));
                item.setCategory_id(query
                        .getString(query
                                .getColumnIndex("category_id")));
                item.setWeight(""
                        + query.getInt(query
                        .getColumnIndex("order_tag")));
                item.setResource_version(query
                        .getString(query
                                .getColumnIndex("version")));
                item.fromApk = query.getInt(query.getColumnIndex("from_apk"));
                list.add(item);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (query != null) {
                query.close();
            }
            dbHelper.close();
        }

        return list;
    }

    /**
     * Removes every row for the package. It takes the database through getDatabase rather than
     * getWritableDatabase, but still closes the helper afterwards.
     */
    public synchronized void deleteByPackageName(String package_name) {
        try {
            dbHelper.getDatabase().execSQL(
                    "delete from shop_res_detial where package_name=?", new Object[] { package_name });
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Collects a package's effects as FingerEffectItemInfo entries under one group name. It
     * returns null only when the cursor is null. If an exception occurs, the groupInfo created
     * above is returned without the name and list being assigned.
     */
    public synchronized FingerEffectGroupInfo getGroupInfo(String packageName){
        Cursor query = null;
        FingerEffectGroupInfo groupInfo = new FingerEffectGroupInfo();
        ArrayList<FingerEffectItemInfo> list = new ArrayList<FingerEffectItemInfo>();
        // Stays "" when the package has no rows, so the group name is empty.
        String groupName="";
        try{
            query = dbHelper.getWritableDatabase().query(
                    "shop_res_detial",
                    new String[]{
                            "effect_id",
                            "package_name",
                            "group_name",
                            "effect_name",
                            "effect_image_url",
                            "local_path",}, "package_name=?",
                    new String[] { packageName }, null, null,
                    "effect_name asc");
            if (query == null) {
                Log.e("LocalEffect", "query is null!");
                return null;
            }

            while (query.moveToNext()) {
                FingerEffectItemInfo item = new FingerEffectItemInfo();
                // Overwritten on every row, so the group name ends as the last row's value in
                // effect_name order.
                groupName=query.getString(query.getColumnIndex("group_name"));
                item.resPath=query.getString(query.getColumnIndex("local_path"));
                // The thumbnail sits inside the resource folder: a local_path of "/data/fx/snow"
                // gives "/data/fx/snow/thumbnail.jpg".
                item.iconPath=item.resPath+"/thumbnail.jpg";
                item.resName=query.getString(query.getColumnIndex("effect_name"));
                item.resId=query.getString(query.getColumnIndex("effect_id"));
                list.add(item);
            }
            groupInfo.groupName=groupName;
            groupInfo.effectInfo=list;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(query!=null){
                query.close();
            }
            dbHelper.close();
        }

        return groupInfo;
    }

    public synchronized String getLocalPath(String effectId) {
        String localPath = "";
        Cursor query = null;
        try{
            // The filter skips rows flagged from_apk = 1. Under SQL comparison rules, a row whose
            // from_apk is NULL also fails "!= 1" and is skipped.
            query = dbHelper.getWritableDatabase().query(
                    "shop_res_detial", new String[] {"local_path"},
                    "effect_id=? and from_apk != 1", new String[] { effectId }, null, null, null);
            if (query == null) {
                Log.e("LocalEffect", "query is null!");
                return null;
            }

            // If several rows match, the last one read sets the result.
            while (query.moveToNext()) {
                localPath = query.getString(query
                        .getColumnIndex("local_path"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (query != null) {
                query.close();
            }
            dbHelper.close();
        }

        // "" means no matching row or an error; null is returned only when the cursor itself is
        // null.
        return localPath;
    }
}
