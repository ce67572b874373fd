// Stand-in for the Magic-finger editor renderer: keeps the effect groups the editor loads; draws one colour.
package com.magic.finger.wallpaper;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class SceneWallpaperRenderer extends BaseWallpaperRenderer {

    public int sceneWidth;
    public int sceneHeight;

    private final Map<Integer, String> groups = new HashMap<Integer, String>();
    private int nextGroupId;

    public SceneWallpaperRenderer(Context context, Handler handler) {
        super(context, handler);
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
