/*
 * Drives a native 3D renderer for the lock screen. f() chooses the scene source: either the single
 * entry in the app's files "lock" directory or the packaged asset zip. d() loads a locker style
 * folder and falls back to a default cover when none exists. a(int, String) passes every command
 * to the base class first, then turns commands 575 "unlock", 600 and 801 into the package's close
 * broadcast; 600 also opens a link through ACTION_VIEW. The status flag passed at construction
 * switches both f() and d() into preview mode.
 */
package com.ralneza.waller.locker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.easy3d.core.JellyFishNativeWrapper;
import com.easy3d.core.utils.Common;
import com.magic.finger.wallpaper.BaseWallpaperRenderer;
import com.ralneza.waller.locker.keyguard.LockScreenState;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LockWallpaperRenderer extends BaseWallpaperRenderer {

    private static final String TAG = LockWallpaperRenderer.class.getSimpleName();

    private Handler handler;
    /**
     * Holds the absolute path of the single entry found under the lock directory; f() sets it back
     * to null on each call, so a path found by an earlier call is not registered again.
     */
    private String mArchivePath;
    /**
     * Sent as the "isFolat" extra only with the 575 "unlock" broadcast; commands 600 and 801
     * always send true.
     */
    private boolean mIsFolat = true;
    /**
     * True means preview: f() always uses the asset scene and d() reads the preview style instead
     * of the saved one.
     */
    private boolean mIsShowLockStyle = false;

    public LockWallpaperRenderer(Context context, Handler handler, boolean isFolat, boolean status) {
        super(context, handler);
        this.handler = handler;
        mIsFolat = isFolat;
        mIsShowLockStyle = status;
    }

    @Override
    public void f() {
        final File shareDir = new File(D.getFilesDir().getAbsolutePath() + "/lock");
        mArchivePath = null;

        if(!mIsShowLockStyle) {
            if (shareDir.exists()) {
                File[] files = shareDir.listFiles();
                // Exactly one entry is required; an empty directory, two or more entries, or a
                // null result from listFiles all fall back to the asset scene.
                if (files != null && 1 == files.length) {
                    JellyFishNativeWrapper.b scene = new JellyFishNativeWrapper.b();
                    scene.a = "FileSystem";
                    mArchivePath = files[0].getAbsolutePath();
                    scene.b = mArchivePath;
                    // With the FileSystem source, scene.xml.aes is resolved against the archive
                    // path.
                    scene.c = "scene.xml.aes";
                    B = scene;
                    DebugLog.logInfo(TAG +"------ >mArchivePath:"+mArchivePath);
                } else {
                    JellyFishNativeWrapper.b scene = createAssetConfig();
                    B = scene;
                }
            } else {
                JellyFishNativeWrapper.b scene = createAssetConfig();
                B = scene;
            }
        } else {
            JellyFishNativeWrapper.b scene = createAssetConfig();
            B = scene;
        }
        // Only the archive branch sets mArchivePath, so the shared path is registered only then.
        if (mArchivePath != null) {
            // Registers the archive's "shared" subfolder, so with an archive at <files>/lock/x the
            // path is <files>/lock/x/shared.
            a("FileSystem", mArchivePath+"/shared" );
        }
    }


    @Override
    public void a(GL10 gl10, EGLConfig eglConfig) {
        super.a(gl10, eglConfig);
        c();
    }

    // 构建assetConfig
    private JellyFishNativeWrapper.b createAssetConfig() {
        JellyFishNativeWrapper.b scene = new JellyFishNativeWrapper.b();
        scene.a = "Zip";
        scene.b = com.easy3d.core.utils.a_2.a(D) + "/assets/nativeWallpaper";
        // The entry path is built with File.separator, giving assets/nativeWallpaper/scene.xml.aes
        // on Android.
        scene.c = "assets" + File.separator + "nativeWallpaper" + File.separator + "scene.xml.aes";
        return scene;
    }

    @Override
    public String a(int cmd, String pa) {
        // The base class's return value is passed back unchanged for every command, including the
        // ones handled below.
        String mValue = super.a(cmd, pa);
        if (cmd == 575) { //筛选广播
            if ("unlock".equals(pa)) { //广播内容
                Intent mIntent = new Intent(D.getPackageName()+LockScreenState.LOCK_SCREEN_CLOSE_SUFFIX);
                mIntent.putExtra("isFolat", mIsFolat);
                D.sendBroadcast(mIntent);
            }
        } else if (cmd == 600) {
            // Fields are comma separated and the second one is the link, so "a,b" gives routeUrl
            // "b"; a payload of only commas, such as ",", splits to an empty array and is logged.
            String[] commands = pa.split(",");
            if (commands.length < 1) {
                Log.e(TAG, " ****** commands is null ! ");

            } else {
                String routeUrl = "";
                // With a single field, routeUrl stays "" and the intent carries an empty Uri; the
                // launch is still gated by Common.isIntentAvailable.
                if (commands.length >= 2) {
                    routeUrl = commands[1];
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(routeUrl);
                intent.setData(content_url);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Common.isIntentAvailable(D, intent)) {
                    D.startActivity(intent);
                }

                // The close broadcast is sent whether or not an activity was started.
                Intent mIntent = new Intent(D.getPackageName()+LockScreenState.LOCK_SCREEN_CLOSE_SUFFIX);
                mIntent.putExtra("isFolat", true);
                D.sendBroadcast(mIntent);
            }

        } else if (cmd == 801) {
            Intent mIntent = new Intent(D.getPackageName()+LockScreenState.LOCK_SCREEN_CLOSE_SUFFIX);
            mIntent.putExtra("isFolat", true);
            D.sendBroadcast(mIntent);

        }

        return mValue;
    }

    @Override
    public void d() {
        super.d();
        if (D == null)
            Log.d("load", "=================mContext==null");
        else {
            String lockStyle = "";
            if (mIsShowLockStyle) {
                lockStyle = AppPreferences.getPreviewLockerStyle(D);
            } else {
                lockStyle = AppPreferences.getLockerStyle(D);
            }
            boolean hasLock = false;
            // A stored style is used only when it is non-empty and the path exists on disk;
            // otherwise the bundled styledefault folder is loaded.
            if (!TextUtils.isEmpty(lockStyle) && new File(lockStyle).exists()) {
                hasLock = true;
                b(lockStyle);
            }
            if (!hasLock) {
                b(com.easy3d.core.utils.a_2.a(D) + "/assets/nativeLockCover/styledefault");
            }
        }
    }

    @Override
    public void e() {
        super.e();
    }

    @Override
    public void o() {
        super.o();
        // c(false) is queued through a().queueEvent instead of being called directly, and it is
        // skipped when a() returns null.
        if (a() != null) {
            a().queueEvent(new Runnable() {
                @Override
                public void run() {
                    c(false);
                }
            });
        }
    }

    @Override
    public void p() {
        super.p();
    }
}
