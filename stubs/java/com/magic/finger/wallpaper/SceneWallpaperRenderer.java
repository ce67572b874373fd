// Stand-in for the Magic-finger editor renderer: keeps the effect groups the editor loads and tells the editor when its scene has loaded; draws one colour.
package com.magic.finger.wallpaper;

import android.content.Context;
import android.os.Handler;

import com.ralneza.waller.utils.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneWallpaperRenderer extends BaseWallpaperRenderer {

    /** What the editor is sent once the scene has loaded: set up the background. */
    private static final int MSG_INIT_BACKGROUND = 0;
    /** What it is sent when the scene loads again after a picture screen changed the background. */
    private static final int MSG_REFRESH_BACKGROUND = 32;

    public int sceneWidth;
    public int sceneHeight;

    private final Map<Integer, String> groups = new HashMap<Integer, String>();
    private int nextGroupId;
    private boolean loadedOnce;

    public SceneWallpaperRenderer(Context context, Handler handler) {
        super(context, handler);
    }

    /** Each new surface loads the scene again; the editor is told, or asked to refresh when the DiyResume flag is set. */
    @Override
    public void a(GL10 gl, EGLConfig config) {
        super.a(gl, config);
        if (!loadedOnce) {
            loadedOnce = true;
            handler.sendEmptyMessage(MSG_INIT_BACKGROUND);
        } else if (AppPreferences.getDiyResume(D)) {
            AppPreferences.setDiyResume(D, false);
            handler.sendEmptyMessage(MSG_REFRESH_BACKGROUND);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        sceneWidth = width;
        sceneHeight = height;
    }

    /** Readies the scene for changes; the stand-in scene needs nothing. */
    public void prepareScene() {
    }

    /** Adds the effect group at path to the scene and returns its id. */
    public int loadGroup(String path) {
        int id = nextGroupId++;
        groups.put(id, path);
        return id;
    }

    public void removeGroup(int groupId) {
        groups.remove(groupId);
    }

    public void refreshScene() {
        requestRender();
    }

    /** Writes a group's scene entry; the stand-in keeps no scene file, the editor copies the group's files itself. */
    public void saveGroup(int groupId, String relativePath, String basePath, String params) {
    }
}
