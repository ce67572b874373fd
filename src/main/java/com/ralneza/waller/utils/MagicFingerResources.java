/*
 * Holds a process-wide singleton with two switches, many constant codes, file names and directory
 * paths under external storage, and static helpers that build EffectResItem records from resource
 * folders. On setup, createFolders unpacks the bundled source archive when any effect directory is
 * missing, then walks each effect directory and hands each subfolder carrying an app.xml to
 * EffectResDao2. Package imports read app.xml the same way but store through EffectResDao3, with
 * the package and group names attached. The single-folder loaders read one folder's assets.json or
 * app.xml and return the record to the caller instead of storing it.
 */
package com.ralneza.waller.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.waller.bean.EffectResItem;
import com.ralneza.waller.database.EffectResDao2;
import com.ralneza.waller.database.EffectResDao3;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MagicFingerResources {
    /**
     * Set once, under the class lock, in getInstance; volatile makes the fully built object
     * visible to threads that read it without taking the lock.
     */
    private static volatile MagicFingerResources instance;
    private boolean reloadEnabled = false;
    private boolean autoSaveEnabled = false;
    /**
     * Values repeat across these constants (several equal 0, 1 or 2), so a bare number cannot show
     * which constant produced it; compare only against a constant of the same group.
     */
    public final static int STATUS_CODE_1 = 0;
    public final static int STATUS_CODE_2 = 1;
    public final static int STATUS_CODE_3 = 2;
    public final static int STATUS_CODE_4 = 4;
    public final static int STATUS_CODE_5 = 5;
    public final static int STATUS_CODE_6 = 0;
    public final static int STATUS_CODE_7 = 1;
    public final static int STATUS_CODE_8 = 2;
    public final static int STATUS_CODE_9 = 3;
    public final static int STATUS_CODE_10 = 4;
    public final static int STATUS_CODE_11 = 0;
    public final static int STATUS_CODE_12 = 1;
    public final static int STATUS_CODE_13 = 2;
    public final static int STATUS_CODE_14 = 0;
    public final static int STATUS_CODE_15 = 1;
    public final static int STATUS_CODE_16 = 0;
    public final static int STATUS_CODE_17 = 1;
    public final static int STATUS_CODE_18 = 0;
    public final static int STATUS_CODE_19 = 1;
    public final static int STATUS_CODE_20 = 0;
    public final static int STATUS_CODE_21 = 1;
    public final static int STATUS_CODE_22 = 2;
    public final static int STATUS_CODE_23 = 3;
    public final static int STATUS_CODE_24 = 1;
    public final static int STATUS_CODE_25 = 2;
    public final static int STATUS_CODE_26 = 0;
    public final static int STATUS_CODE_27 = 0;
    public final static int STATUS_CODE_28 = 1;
    public final static int STATUS_CODE_29 = 2;
    public final static int STATUS_CODE_30 = 3;
    public final static int STATUS_CODE_31 = 4;
    public final static int STATUS_CODE_32 = 10;
    public final static int STATUS_CODE_33 = 100;
    public final static int STATUS_CODE_34 = 998;
    public final static int STATUS_CODE_35 = 999;
    public final static int STATUS_CODE_36 = 1000;
    public final static int STATUS_CODE_37 = 1002;
    public final static int STATUS_CODE_38 = 1003;
    public final static int STATUS_CODE_39 = 1004;
    public final static int STATUS_CODE_40 = 1005;
    public final static int STATUS_CODE_41 = 1;
    public final static int STATUS_CODE_42 = 2;
    public final static int STATUS_CODE_43 = 10;
    public final static int STATUS_CODE_44 = 11;
    public final static int STATUS_CODE_45 = 1;
    public final static int STATUS_CODE_46 = 2;
    public final static int STATUS_CODE_47 = 3;
    public final static int STATUS_CODE_48 = 4;
    public final static int STATUS_CODE_49 = 5;
    public final static int STATUS_CODE_50 = 7;
    public final static int STATUS_CODE_51 = 8;



    public final static boolean FEATURE_FLAG_ON = true;
    public final static boolean FEATURE_FLAG_OFF = false;

    public final static String RESOURCE_ACTION = "com.magic.finger.RESOURCE";
    public final static String RESOURCE_TYPE_KEY = "RESOURCE_TYPE";

    public final static int STATUS_CODE_52 = 1;
    public final static int STATUS_CODE_53 = 0;
    public final static int STATUS_CODE_54 = 1;
    public final static int STATUS_CODE_55 = 0;
    public final static int STATUS_CODE_56 = 1;
    public final static int STATUS_CODE_57 = 3;
    public final static int STATUS_CODE_58 = 0;
    public final static int STATUS_CODE_59 = 1;
    public final static int STATUS_CODE_60 = 0;
    public final static int STATUS_CODE_61 = 1;
    public final static int STATUS_CODE_62 = 0;
    public final static int STATUS_CODE_63 = 1;
    public final static int STATUS_CODE_64 = 3;
    public final static int STATUS_CODE_65 = 1;
    public final static int STATUS_CODE_66 = 2;

    public final static int STATUS_CODE_67 = 6;

    public final static int STATUS_CODE_68 = 4;

    public final static int STATUS_CODE_69 = 16;
    public final static int STATUS_CODE_70 = -4;
    public final static int STATUS_CODE_71 = -3;
    public final static int STATUS_CODE_72 = -2;
    public final static int STATUS_CODE_73 = -1;
    public final static int STATUS_CODE_74 = 1;
    public final static int STATUS_CODE_75 = 2;
    public final static int STATUS_CODE_76 = 3;
    public final static int STATUS_CODE_77 = 4;

    public final static boolean FEATURE_FLAG_ON_2 = true;
    public final static String MAGIC_APP_KEY_NAME = "MAGIC_APPKEY";
    public final static String UMENG_CHANNEL_KEY = "UMENG_CHANNEL";

    public final static String SCENE_XML_AES_NAME = "scene.xml.aes";
    public final static String SCENE_XML_NAME = "scene.xml";

    public final static String SHARED_NAME = "shared";

    public final static String CONFIG_FILE_NAME = "config.cfg";
    public final static String THUMBNAIL_DIR_NAME = "thumbnil";

    public final static String ASSETS_JSON_FILE = "assets.json";
    public final static String APP_XML_FILE = "app.xml";
    public final static String PACKAGE_XML_FILE = "package.xml";
    public final static String WHOLE_SOURCE_ZIP_NAME = "wholesource.zip";

    public final static String PIC_CHOOSE_CONFIG_KEY = "picChooseConfig";
    public final static String CAMERA_PIC_KEY = "camera_pic_key";
    public final static String PIC_CHOOSE_KEY = "pic_choose_key";



	/* 文件夹路径 */
    public final static String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getPath();
    /**
     * Every path is fixed when the class loads, from the external storage directory the platform
     * reports at that moment. Constants ending in a slash take a bare name appended; those without
     * one need a separator. For example, BASE_SCENE_DIR resolves to
     * <storage>/magicfinger/wholesource/baseScene.
     */
    public final static String MAGIC_FINGER_DIR = EXTERNAL_STORAGE_DIR + "/magicfinger/";
    public final static String WHOLE_SOURCE_DIR = MAGIC_FINGER_DIR + "wholesource/";
    public final static String BASE_SCENE_DIR = WHOLE_SOURCE_DIR + "baseScene";
    public final static String TRANS_BACKGROUND_DIR = WHOLE_SOURCE_DIR + "transition/transBackground";
    public final static String TRANS_CURL_DIR = WHOLE_SOURCE_DIR + "transition/transCurl";
    public final static String CONFIG_DIR = MAGIC_FINGER_DIR + "config/";
    public final static String DAZI_DIR = MAGIC_FINGER_DIR + "dazi/";

    public final static String TMP_BG_DIR = CONFIG_DIR + "tmp_bg";
    public final static String DOWNLOAD_DIR = CONFIG_DIR + "download/";;
    public final static String USER_ICON_DIR = CONFIG_DIR + "userIcon";
    public final static String UPLOAD_DIR = CONFIG_DIR + "upload";
    public final static String SHARED_DIR = CONFIG_DIR + SHARED_NAME;
    public final static String ALBUM_DIR = MAGIC_FINGER_DIR + "mangicfingerAlbum";
    /**
     * Nests inside SHARED_DIR, which is CONFIG_DIR plus SHARED_NAME, giving
     * <storage>/magicfinger/config/shared/imageConfig.lua.aes.
     */
    public final static String IMAGE_CONFIG_LUA_PATH = SHARED_DIR + "/imageConfig.lua.aes";
    public final static String IMAGE_CONFIG_JS_PATH = SHARED_DIR + "/imageConfig.js";
    public final static String WALLPAPER_DIR = MAGIC_FINGER_DIR + "wallper/";
    public final static String ONLINE_WALLPAPER_DIR = MAGIC_FINGER_DIR + "onlinewallpaper/";
    public final static String ONLINE_SHOP_RES_DIR = MAGIC_FINGER_DIR + "onlineshopres/";
    public final static String XFAD_DIR = MAGIC_FINGER_DIR + "xfad/";
    public final static String WALLPAPER_BG_DIR = MAGIC_FINGER_DIR + "wallper/bg/";
    public final static String SHARE_IMAGE_PATH = CONFIG_DIR + "share.jpg";
    public final static String CACHE_DIR = MAGIC_FINGER_DIR + "cache/";
    public final static String PARTICLE_DIR = WHOLE_SOURCE_DIR + "particle/";
    public final static String TOUCH_DIR = WHOLE_SOURCE_DIR + "touch/";
    public final static String STICKER_DIR = WHOLE_SOURCE_DIR + "sticker/";
    public final static String TRANSITION_DIR = WHOLE_SOURCE_DIR + "transition/";
    public final static String LOCKER_DIR = MAGIC_FINGER_DIR + "locker/";
    public final static String SETTINGS_SHARE_EVENTS = "SettingsShareEvents";
    public final static String SAVE_PAGE_SHARE_EVENTS = "SavePageShareEvents";
    public final static String PREVIEW_PAGE_SHARE_EVENTS = "PreviewPageShareEvents";
    public final static String THUMB_SHARE_EVENTS = "ThumbShareEvents";
    public final static String SHARE_PAGE_SHARE_EVENTS = "SharePageShareEvents";
    public final static String USER_ZONE_SHARE_EVENTS = "UserZoneShareEvents";

    public final static String LOCK_COVER_STYLE_PATH = "nativeLockCover/styledefault";
    /**
     * Public and mutable, so any class may replace these at run time and every reader sees the
     * change.
     */
    public static Drawable DEFAULT_DRAWABLE = null;
    public static int displayQuality = 7;
    public static int defaultQuality = 6;
    /**
     * Built once at class load. The final replace strips every space from the joined text, so a
     * model reported as "AB 12" appears as "AB12".
     */
    public final static String DEVICE_INFO = ("os_manufacturer:" + Build.MANUFACTURER
            + ",os_device:" + Build.DEVICE + ",os_model:" + Build.MODEL + ",id:"
            + Build.ID + ",os_sdk:" + Build.VERSION.SDK_INT + ",os_ver:"
            + Build.VERSION.RELEASE).replace(" ", "");

    private MagicFingerResources(){

    }

    /**
     * Double-checked locking: the unlocked test skips the lock after creation, and the second test
     * inside the lock stops two racing threads from each building an instance.
     */
    public static MagicFingerResources getInstance(){
        if (instance == null){
            synchronized (MagicFingerResources.class){
                if (instance == null) instance = new MagicFingerResources();
            }
        }
        return instance;
    }

    /**
     * Returns the shared instance so calls chain, e.g.
     * getInstance().setReloadEnabled(true).setAutoSaveEnabled(false). That instance is the
     * receiver, because the private constructor is called only from getInstance.
     */
    public MagicFingerResources setReloadEnabled(boolean reloadEnabled){
        this.reloadEnabled = reloadEnabled;
        return instance;
    }

    public boolean isReloadEnabled(){
        return reloadEnabled;
    }

    public MagicFingerResources setAutoSaveEnabled(boolean autoSaveEnabled){
        this.autoSaveEnabled = autoSaveEnabled;
        return instance;
    }

    public boolean isAutoSaveEnabled(){
        return autoSaveEnabled;
    }

    /**
     * 獲取存儲的路徑
     */
    public static String[] getStorageVolumePaths(final Context mAc) {
        // mAc must be non-null. The volume list is fetched by name through reflection. If the
        // method is absent, inaccessible or throws, the trace is printed and null comes back, so
        // callers must check for null.
        StorageManager sm = (StorageManager) mAc.getSystemService(Context.STORAGE_SERVICE);
        String[] paths = null;
        try {
            Class<?>[] paramTypes = new Class<?>[]{};
            java.lang.reflect.Method getVolumePaths =
                    sm.getClass().getMethod("getVolumePaths", paramTypes);
            Object[] params = new Object[]{};
            paths = (String[]) getVolumePaths.invoke(sm, params);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * 檢查SDCard是否存在並可以讀寫
     */
    public static boolean isExternalStorageMounted() {
        // True only for the MEDIA_MOUNTED state; a read-only mount reports a different state and
        // yields false.
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    /**
     * 創建相應的文件夾
     */
    public static void createFolders(Context context) {
        try {
            // 是否可以创建
            if (isExternalStorageMounted()) {

                File particleDir = new File(PARTICLE_DIR);
                File touchDir    = new File(TOUCH_DIR);
                File stickerDir  = new File(STICKER_DIR);
                File transDir = new File(TRANSITION_DIR);
                // 放入wholesource.zip，自动解压缩
                if (!touchDir.exists() || !particleDir.exists() || !stickerDir.exists() || !transDir.exists() ) {
                    DebugLog.logInfo("unzip------------------------begin");
                    DisplayUtils.unzipWholeSource(context);
                    DebugLog.logInfo("unzip------------------------ok");
                    // Runs after the unpack, so each listing sees the freshly extracted
                    // subfolders.
                    importEffectsFromDir(context,particleDir);
                    importEffectsFromDir(context,touchDir);
                    importEffectsFromDir(context,stickerDir);
                    importEffectsFromDir(context,transDir);
                }

                File f = new File(TMP_BG_DIR);

                // mkdirs also creates any missing parents, such as the config folder itself.
                if (!f.exists())
                    f.mkdirs();


                // 拷貝baseScene文件夾
                File baseScene = new File(BASE_SCENE_DIR);

                // The folder's existence is the only check, so the asset copy runs on the first
                // call only. The folder is made before the copy starts, so a copy that stops
                // partway is not repeated on later calls.
                if (!baseScene.exists()) {
                    baseScene.mkdirs();
                    DisplayUtils.copyAssetsDir(context, "baseScene", BASE_SCENE_DIR);
                }
            } else {
                Log.e("EditorConfig", "==== External Storage Disable!");
            }
        } catch (Exception e) {
            Log.e("EditorConfig", "==== Create Folder Failed!");
            e.printStackTrace();
        }
    }

    /**
     * dir.listFiles() gives null when dir is not a readable directory, and importEffectsFromDirs
     * then does nothing. An exception from any entry ends the scan of this directory, is printed,
     * and is not rethrown.
     */
    public static void importEffectsFromDir(Context ctx,File dir) {
        if (dir != null) {
            File[] dirList = dir.listFiles();
            try {
                DebugLog.logInfo("FileHelper.upZipFile, 111111 files:" + dir.getName());

                if (dirList != null) {

                    DebugLog.logInfo("FileHelper.upZipFile, 111111 length=" + dirList.length);
                }

                importEffectsFromDirs(ctx,dirList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same shape as importEffectsFromDir, but records are stored through EffectResDao3 with
     * packname and groupName attached. Failures are printed and swallowed.
     */
    public static void importPackageEffectsFromDir(Context ctx,File dir,String packname,String groupName) {
        if (dir != null) {
            File[] dirList = dir.listFiles();
            try {
                importPackageEffectsFromDirs(ctx,dirList,packname,groupName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when path is empty, when the folder has no assets.json, or when parsing fails.
     * Otherwise the record is named after the folder and points at it.
     */
    public static EffectResItem loadEffectFromAssetsJson(Context ctx,String path) {
        EffectResItem effect=null;
        if ( !TextUtils.isEmpty(path)) {
            String jsonPath = path + "/" + MagicFingerResources.ASSETS_JSON_FILE;
            File jsonFile = new File(jsonPath);
            if (jsonFile.exists()) {
                // The file text goes straight to the parser, which also returns null for empty
                // text.
                String json = FileHelper.readFileToString(jsonPath);
                effect = parseAssetsJsonEffect(json, new File(path));
            }
        }
        return effect;
    }

    /**
     * Once app.xml exists, the result is never null. The item is made before the stream opens, so
     * an open or parse failure returns a record holding only the fields set before the error.
     */
    public static EffectResItem loadEffectFromAppXml(Context ctx,String path) {
        EffectResItem effect=null;
        if ( !TextUtils.isEmpty(path)) {
            String appXmlPath = path + "/" + MagicFingerResources.APP_XML_FILE;
            File appXmlFile = new File(appXmlPath);
            if (appXmlFile.exists()) {
                InputStream inputStream = null;
                try {
                    effect=new EffectResItem();
                    inputStream = new FileInputStream(appXmlFile);
                    HashMap<String,String> infoMap = WallpaperActions.parseResourceInfo(inputStream);
                    // The name is the folder's last path segment. Id, category and version come
                    // from the map keys resource_id, resource_type and resource_version, and a key
                    // missing from the map leaves that field null.
                    effect.setEffect_name(new File(path).getName());
                    effect.setEffect_id(infoMap.get("resource_id"));
                    effect.setCategory_id(infoMap.get("resource_type"));
                    effect.setResource_version(infoMap.get("resource_version"));
                    effect.setLocal_res_path(path);
                    effect.setInsert_time(String.valueOf(System.currentTimeMillis()));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally, so the file handle is released whether or not parsing
                    // succeeded; a failure to close is only printed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        return effect;
    }


    /**
     * One item is built and inserted per entry in dirList that holds an app.xml. Its name is the
     * entry's own name, and its local path is the entry's absolute path. Exceptions propagate to
     * the caller and end the loop.
     */
    private static void importEffectsFromDirs(Context ctx,File[] dirList)throws Exception {

        // A null or empty listing inserts nothing.
        if (dirList != null && dirList.length > 0) {
            for (int i = 0; i < dirList.length; i++) {
                File file = dirList[i];
                EffectResItem effect=new EffectResItem();
                String path = file.getAbsolutePath();
                String appXmlPath=file.getAbsolutePath()+"/"+MagicFingerResources.APP_XML_FILE;
                File appXmlFile = new File(appXmlPath);
                // A plain file entry yields a path like name/app.xml that does not exist, so that
                // entry is skipped.
                if (appXmlFile.exists()) {
                    // Opened outside the try, so a failure to open propagates before the finally
                    // runs and leaves no stream to close.
                    InputStream inputStream=new FileInputStream(appXmlPath);
                    try {
                        HashMap<String,String> infoMap = WallpaperActions.parseResourceInfo(inputStream);
                        effect.setEffect_name(file.getName());
                        effect.setEffect_id(infoMap.get("resource_id"));
                        effect.setCategory_id(infoMap.get("resource_type"));
                        effect.setResource_version(infoMap.get("resource_version"));
                        effect.setLocal_res_path(path);
                        effect.setInsert_time(String.valueOf(System.currentTimeMillis()));
                    } finally {
                        inputStream.close();
                    }
                }

                if (effect != null && appXmlFile.exists()) {

                    EffectResDao2.getInstance(ctx).insertEffect(effect);
                }
            }
        }
    }

    /**
     * Unlike importEffectsFromDirs, each entry's parent folder supplies app.xml, the name and the
     * local path, not the entry itself. fromApk is set to 2, and exceptions propagate to
     * importPackageEffectsFromDir.
     */
    private static void importPackageEffectsFromDirs(Context ctx,File[] dirList,String packname,String groupName)throws Exception {

        if (dirList != null && dirList.length > 0) {
            for (int i = 0; i < dirList.length; i++) {
                File file = dirList[i];
                EffectResItem effect=new EffectResItem();
                String path = file.getParent();
                File dir = new File(path);

                String appXmlPath=path+"/"+MagicFingerResources.APP_XML_FILE;
                File appXmlFile = new File(appXmlPath);
                if (appXmlFile.exists()) {
                    // As in importEffectsFromDirs, a failure to open propagates before the try is
                    // entered.
                    InputStream inputStream=new FileInputStream(appXmlPath);
                    try {
                        HashMap<String,String> infoMap = WallpaperActions.parseResourceInfo(inputStream);
                        effect.setEffect_name(dir.getName());
                        effect.setPackage_name(packname);
                        effect.groupName=groupName;
                        effect.setEffect_id(infoMap.get("resource_id"));
                        effect.setCategory_id(infoMap.get("resource_type"));
                        effect.setResource_version(infoMap.get("resource_version"));
                        effect.setLocal_res_path(path);
                        effect.fromApk = 2;
                        effect.setInsert_time(String.valueOf(System.currentTimeMillis()));
                    } finally {
                        inputStream.close();
                    }
                }

                if (effect != null) {

                    EffectResDao3.getInstance(ctx).insert(effect);
                }
            }
        }
    }


    /**
     * A missing "entry", "resource_id" or "resource_type" throws before any setter runs. The
     * caller then gets null. Null also comes back for empty json or a null directory.
     */
    private static EffectResItem parseAssetsJsonEffect(String json, File fileDir) {
        EffectResItem effect = null;
        if (!TextUtils.isEmpty(json) && fileDir != null) {
            try {
                // Created before parsing and reset to null in the catch, so a caller never gets a
                // half-filled record from this method.
                effect = new EffectResItem();

                JSONObject jsonObject = new JSONObject(json);
                // entry becomes the scene path. For example,
                // {"entry":"main","resource_id":"7","resource_type":"2"} in folder fx gives name
                // fx, scene path main, id 7 and category 2.
                String sceneName = jsonObject.getString("entry");
                String effectId = jsonObject.getString("resource_id");
                String categoryId = jsonObject.getString("resource_type");

                effect.setEffect_name(fileDir.getName());
                effect.setScene_path(sceneName);
                effect.setEffect_id(effectId);
                effect.setCategory_id(categoryId);
                effect.setLocal_res_path(fileDir.getAbsolutePath());
                effect.setInsert_time(String.valueOf(System.currentTimeMillis()));
            } catch (Exception e) {
                e.printStackTrace();
                effect = null;
            }
        }
        return effect;
    }

    /**
     * Element i (counting from zero) must hold the key "scene" + (i + 1), so
     * [{"scene1":"a"},{"scene2":"b"}] yields [a, b]. The first element lacking its key, or any
     * parse error, ends the loop, and names gathered before it are kept. Empty or null input gives
     * an empty list, never null.
     */
    public static List<String> parseSceneNames(String jsonStr) {

        ArrayList<String> sceneNames = new ArrayList<String>();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray jsArr = new JSONArray(jsonStr);
                for (int i = 0; i < jsArr.length(); i++) {
                    String sceneName = jsArr.getJSONObject(i).getString("scene" + (i + 1));
                    sceneNames.add(sceneName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sceneNames;
    }
}
