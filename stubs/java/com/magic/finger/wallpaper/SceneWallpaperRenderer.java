// Stand-in for the Magic-finger editor renderer: keeps the effect groups the editor loads, tells the editor when its scene has loaded, writes the saved groups' scene entries; draws one colour.
package com.magic.finger.wallpaper;

import android.content.Context;
import android.os.Handler;

import com.ralneza.waller.utils.AppPreferences;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class SceneWallpaperRenderer extends BaseWallpaperRenderer {

    /** What the editor is sent once the scene has loaded: set up the background. */
    private static final int MSG_INIT_BACKGROUND = 0;
    /** What it is sent when the scene loads again after a picture screen changed the background. */
    private static final int MSG_REFRESH_BACKGROUND = 32;
    /** The scene file of a saved work, the one entry of its assets.json. */
    private static final String SCENE_FILE = "scene.xml";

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

    /**
     * Writes a group's scene entry: an Asset in basePath's scene.xml with the id, type and version
     * of params ("id:12;type:1;version:3") and src relativePath, and assets.json naming that file.
     * The editor copies the group's files itself.
     */
    public void saveGroup(int groupId, String relativePath, String basePath, String params) {
        try {
            File scene = new File(basePath, SCENE_FILE);
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc;
            if (scene.exists()) {
                doc = builder.parse(scene);
            } else {
                doc = builder.newDocument();
                doc.appendChild(doc.createElement("scene"));
            }
            Element asset = doc.createElement("Asset");
            for (String pair : params.split(";")) {
                int colon = pair.indexOf(':');
                asset.setAttribute(pair.substring(0, colon), pair.substring(colon + 1));
            }
            asset.setAttribute("src", relativePath);
            doc.getDocumentElement().appendChild(asset);
            try (OutputStream out = new FileOutputStream(scene)) {
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            }
            try (OutputStream out = new FileOutputStream(new File(basePath, "assets.json"))) {
                out.write(("{\"entry\":[\"" + SCENE_FILE + "\"]}").getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
