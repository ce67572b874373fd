package com.ralneza.waller.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralneza.waller.bean.EffectResItem;
import com.ralneza.waller.database.EffectResDao3;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.WallpaperActions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds installed effect plug-in APKs, i.e. packages with a component answering the resource
 * action (MagicFingerResources.RESOURCE_ACTION), and records the effects they carry in their
 * assets. A plug-in keeps each effect under assets/data/&lt;name&gt;/ with an app.xml and a
 * thumbnail.jpg; the effects stay inside the APK and are read through its package context
 * (fromApk 1), so the record's local path is relative to the APK: "/assets/data/&lt;name&gt;".
 */
public class ApkEffectScanner {

    private static final String TAG = ApkEffectScanner.class.getSimpleName();
    private static final String ASSET_DATA_DIR = "data";

    /**
     * Package names of the installed plug-ins for action, each once, in the order the package
     * manager reports them.
     */
    public ArrayList<String> getPackageNames(Context context, String action) {
        ArrayList<String> packageNames = new ArrayList<String>();
        for (ResolveInfo info : queryPlugins(context, action)) {
            String packageName = component(info).packageName;
            if (!packageNames.contains(packageName)) {
                packageNames.add(packageName);
            }
        }
        return packageNames;
    }

    /**
     * Stores one EffectResDao3 record per effect folder of every plug-in. The category is the
     * effect's app.xml resource_type, or else the plug-in's typeKey meta-data. Existing records
     * are kept (the DAO inserts or ignores). A plug-in that cannot be read is skipped.
     */
    public void importAssetEffects(Context context, String action, String typeKey) {
        ArrayList<String> done = new ArrayList<String>();
        for (ResolveInfo info : queryPlugins(context, action)) {
            ComponentInfo component = component(info);
            String packageName = component.packageName;
            if (done.contains(packageName)) {
                continue;
            }
            done.add(packageName);
            try {
                Context pluginContext = context.createPackageContext(packageName, 0);
                String type = getMetaData(component, typeKey);
                String groupName = String.valueOf(component.applicationInfo.loadLabel(context.getPackageManager()));
                String[] effectNames = pluginContext.getAssets().list(ASSET_DATA_DIR);
                if (effectNames == null) {
                    continue;
                }
                for (String effectName : effectNames) {
                    EffectResItem item = readEffect(pluginContext, effectName, type);
                    if (item != null) {
                        item.setPackage_name(packageName);
                        item.groupName = groupName;
                        EffectResDao3.getInstance(context).insert(item);
                    }
                }
            } catch (Exception e) {
                DebugLog.logError(TAG + " ******** cannot import effects of " + packageName + ": " + e);
            }
        }
    }

    /**
     * Null when the folder has no readable app.xml.
     */
    private EffectResItem readEffect(Context pluginContext, String effectName, String type) {
        String assetDir = ASSET_DATA_DIR + "/" + effectName;
        InputStream inputStream = null;
        try {
            inputStream = pluginContext.getAssets().open(assetDir + "/app.xml");
            HashMap<String, String> infoMap = WallpaperActions.parseResourceInfo(inputStream);
            if (infoMap == null) {
                return null;
            }
            EffectResItem item = new EffectResItem();
            item.setEffect_name(effectName);
            item.setEffect_id(infoMap.get("resource_id"));
            String category = infoMap.get("resource_type");
            item.setCategory_id(TextUtils.isEmpty(category) ? type : category);
            item.setResource_version(infoMap.get("resource_version"));
            item.setEffect_image_url(assetDir + "/thumbnail.jpg");
            item.setLocal_res_path("/assets/" + assetDir);
            item.setInsert_time(String.valueOf(System.currentTimeMillis()));
            return item;
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Activities and services that answer action, with their meta-data.
     */
    private List<ResolveInfo> queryPlugins(Context context, String action) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> infos = new ArrayList<ResolveInfo>();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        if (activities != null) {
            infos.addAll(activities);
        }
        List<ResolveInfo> services = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
        if (services != null) {
            infos.addAll(services);
        }
        return infos;
    }

    private ComponentInfo component(ResolveInfo info) {
        return info.activityInfo != null ? info.activityInfo : info.serviceInfo;
    }

    /**
     * The component's meta-data value for key, else the application's, else null.
     */
    private String getMetaData(ComponentInfo component, String key) {
        Bundle metaData = component.metaData;
        if (metaData == null || metaData.get(key) == null) {
            metaData = component.applicationInfo.metaData;
        }
        if (metaData == null || metaData.get(key) == null) {
            return null;
        }
        return String.valueOf(metaData.get(key));
    }
}
