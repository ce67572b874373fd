/*
 * Reads and writes rows of the local effect table held by LocalEffectDbHelper, turning them into
 * EffectResItem objects or a FingerEffectGroupInfo for a category. One shared instance wraps one
 * shared helper, and every public method is synchronized on that instance. Each method opens the
 * database through getWritableDatabase and closes the helper in a finally block, so it leaves the
 * database closed and the next call reopens it. queryByCategory, getGroupInfo and getLocalPath
 * skip rows whose local_path folder is absent on disk or whose name is transBackground, while
 * findById returns rows without those checks. Errors are printed and swallowed, so callers see
 * empty, partial, null or default results rather than exceptions.
 */
package com.ralneza.waller.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralneza.waller.bean.EffectResItem;
import com.ralneza.waller.bean.FingerEffectGroupInfo;
import com.ralneza.waller.bean.FingerEffectItemInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 特效资源的数据库操作类
 */
public class EffectResDao2 {


    /**
     * Created lazily on the first getInstance call and then kept in this static field.
     */
    private static EffectResDao2 instance;

    /**
     * The whole method is synchronized on the class, so concurrent first calls still build only
     * one DAO; the Context passed on later calls is ignored.
     */
    public static synchronized EffectResDao2 getInstance(Context context) {
        if (instance == null) {
            synchronized (EffectResDao2.class) {
                if (instance == null) {
                    instance = new EffectResDao2(context);
                }
            }
        }
        return instance;
    }

    /**
     * Shared singleton helper; because every method here closes it when done, these methods never
     * leave the database open between calls.
     */
    private LocalEffectDbHelper dbHelper;

    private EffectResDao2(Context context) {
        dbHelper = LocalEffectDbHelper.getInstance(context);
    }

    /**
     * 插入单个特效
     */
    public synchronized void insertEffect(EffectResItem info) {
        // effect_id is UNIQUE in the table, so insert or ignore keeps an existing row for the same
        // id unchanged and drops the new values without raising an error.
        String sql = "insert or ignore into " + dbHelper.getTableName() + "(effect_id,effect_name,effect_image_url,effect_asset_url,local_path,scene_path,category_id,order_tag,version) values(?,?,?,?,?,?,?,?,?)";
        // Weight is text on the item but an integer column in the table; a null or non-numeric
        // weight falls back to 0, so "12" is stored as 12 and "abc" as 0.
        int orderTag = 0;
        try {
            orderTag = Integer.parseInt(info.getWeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // Bind arguments follow the column list order above, with the parsed order tag in the
            // eighth position; any SQL failure is only printed, so the caller cannot tell whether
            // the row was written.
            dbHelper.getWritableDatabase().execSQL(sql, new Object[]{
                    info.getEffect_id(), info.getEffect_name(),
                    info.getEffect_image_url(),
                    info.getEffect_asset_url(), info.getLocal_res_path(),
                    info.getScene_path(), info.getCategory_id(),
                    orderTag,
                    info.getResource_version()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }


    /**
     * 按分类去查询对应的特效
     */
    public synchronized ArrayList<EffectResItem> queryByCategory(String categoryId) {
        // Rows come back sorted by effect_name ascending; the list is empty when the query fails,
        // and holds only the rows read so far if reading throws part way through.
        ArrayList<EffectResItem> retList = new ArrayList<EffectResItem>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getWritableDatabase().query(dbHelper.getTableName(),
                    new String[]{"effect_id", "effect_name", "effect_image_url", "effect_asset_url", "local_path",
                            "scene_path", "category_id", "order_tag", "version"},
                    "category_id=?",
                    new String[]{categoryId},
                    null,
                    null,
                    "effect_name asc");

            if (cursor == null) {
                Log.e("LocalEffect", "query is null!");
                return retList;
            }
            while (cursor.moveToNext()) {
                String local_path = cursor.getString(cursor.getColumnIndex("local_path"));

                // Rows whose local folder is missing or not set are skipped.
                if (local_path == null)
                    continue;
                File file = new File(local_path);
                if (!file.exists())
                    continue;

                // Entries named "transBackground" are never listed.
                if ("transBackground".equals(cursor.getString(cursor.getColumnIndex("effect_name")))) {
                    continue;
                }
                EffectResItem info = new EffectResItem();
                info.setEffect_id(cursor.getString(cursor.getColumnIndex("effect_id")));
                info.setEffect_name(cursor.getString(cursor.getColumnIndex("effect_name")));
                info.setEffect_image_url(cursor.getString(cursor.getColumnIndex("effect_image_url")));
                info.setEffect_asset_url(cursor.getString(cursor.getColumnIndex("effect_asset_url")));
                info.setLocal_res_path(cursor.getString(cursor.getColumnIndex("local_path")));

                info.setScene_path(cursor.getString(cursor.getColumnIndex("scene_path")));
                info.setCategory_id(cursor.getString(cursor.getColumnIndex("category_id")));
                // order_tag is read as an int and turned back into a string, so a stored 0 comes
                // back as "0" and the weight is never null.
                info.setWeight(cursor.getInt(cursor.getColumnIndex("order_tag")) + "");

                info.setResource_version(cursor.getString(cursor.getColumnIndex("version")));
                // Every item built from this table gets fromApk set to 0.
                info.fromApk = 0;

                retList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closing the helper after the cursor closes the shared database, so the next call
            // reopens it.
            dbHelper.close();
        }
        return retList;
    }

    /**
     * 通过特效Id 查询对应的特效信息
     */
    public synchronized EffectResItem findById(String effectId) {
        Cursor cursor = null;
        try {
            // Looks up by effect_id, which is UNIQUE, so moveToFirst finds at most one row; unlike
            // queryByCategory, the row is returned even if its folder is missing or its name is
            // transBackground.
            cursor = dbHelper.getWritableDatabase().query(dbHelper.getTableName(), new String[]{"effect_id", "effect_name", "effect_image_url", "effect_asset_url", "local_path", "scene_path", "category_id", "order_tag", "version"},
                    "effect_id=?", new String[]{effectId}, null, null, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {

                EffectResItem info = new EffectResItem();
                info.setEffect_id(cursor.getString(cursor.getColumnIndex("effect_id")));
                info.setEffect_name(cursor.getString(cursor.getColumnIndex("effect_name")));
                info.setEffect_image_url(cursor.getString(cursor.getColumnIndex("effect_image_url")));
                info.setEffect_asset_url(cursor.getString(cursor.getColumnIndex("effect_asset_url")));
                info.setLocal_res_path(cursor.getString(cursor.getColumnIndex("local_path")));

                info.setScene_path(cursor.getString(cursor.getColumnIndex("scene_path")));
                info.setCategory_id(cursor.getString(cursor.getColumnIndex("category_id")));
                info.setWeight(cursor.getInt(cursor.getColumnIndex("order_tag")) + "");

                info.setResource_version(cursor.getString(cursor.getColumnIndex("version")));
                info.fromApk = 0;
                return info;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        // Reached only after an exception, so null means either no matching row or a failed query,
        // and callers cannot tell the two apart.
        return null;
    }


    /**
     * 通过大分类id获取对应下的特效数据
     */
    public synchronized FingerEffectGroupInfo getGroupInfo(String categoryId) {

        FingerEffectGroupInfo groupInfo = new FingerEffectGroupInfo();
        ArrayList<FingerEffectItemInfo> effectList = new ArrayList<FingerEffectItemInfo>();
        Cursor cursor = null;
        try {
            // Only id, name and path are read; the where clause leaves out the row with effect_id
            // 885626, and the loop applies the same folder and name checks as queryByCategory.
            cursor = dbHelper.getWritableDatabase().query(dbHelper.getTableName(),
                    new String[]{"effect_id", "effect_name", "local_path"},
                    "category_id=? and effect_id!=?",
                    new String[]{categoryId, "885626"},
                    null,
                    null,
                    "effect_name asc");

            if (cursor == null) {
                Log.e("LocalEffect", "query is null!");
                // A null cursor yields null here, whereas a category with no usable rows yields a
                // group with an empty effect list.
                return null;
            }
            while (cursor.moveToNext()) {
                String local_path = cursor.getString(cursor.getColumnIndex("local_path"));

                File file = new File(local_path);
                if (!file.exists())
                    continue;


                if (cursor.getString(cursor.getColumnIndex("effect_name")).equals("transBackground")) {
                    continue;
                }

                FingerEffectItemInfo effectInfo = new FingerEffectItemInfo();
                effectInfo.resPath = cursor.getString(cursor.getColumnIndex("local_path"));
                // The icon path is built by appending /thumbnail.jpg to the folder, so /x/fx/12
                // gives /x/fx/12/thumbnail.jpg; whether that file exists is not checked.
                effectInfo.iconPath = effectInfo.resPath + "/thumbnail.jpg";
                effectInfo.resName = cursor.getString(cursor.getColumnIndex("effect_name"));
                effectInfo.resId = cursor.getString(cursor.getColumnIndex("effect_id"));
                effectList.add(effectInfo);
            }

            // groupName is always blank, and effectInfo is attached only after the loop finishes;
            // if reading throws, the group is returned without this list.
            groupInfo.groupName = "";
            groupInfo.effectInfo = effectList;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return groupInfo;
    }

    /**
     * 根据特效id ，查询对应的本地特效地址
     */
    public synchronized String getLocalPath(String id) {
        // Starts as an empty string, which is returned when no row passes the checks; a null
        // cursor returns null instead.
        String localPath = "";
        Cursor cursor = null;
        try {
            cursor = dbHelper.getWritableDatabase().query(dbHelper.getTableName(),
                    new String[]{"local_path", "effect_name"},
                    "effect_id=?",
                    new String[]{id},
                    null,
                    null,
                    null);

            if (cursor == null) {
                Log.e("LocalEffect", "query is null!");
                return null;
            }

            // The last row that passes the checks wins; with effect_id UNIQUE there is at most one
            // candidate.
            while (cursor.moveToNext()) {
                String local_path = cursor.getString(cursor.getColumnIndex("local_path"));

                File file = new File(local_path);
                if (!file.exists())
                    continue;


                if (cursor.getString(cursor.getColumnIndex("effect_name")).equals("transBackground")) {
                    continue;
                }
                localPath = cursor.getString(cursor.getColumnIndex("local_path"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return localPath;
    }


}
