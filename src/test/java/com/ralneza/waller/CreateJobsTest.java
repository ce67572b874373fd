/*
 * Robolectric tests that drive the app's create flow through its real screens: choosing and
 * cropping pictures, editing pages, saving a work, then sharing, uploading and finding it again in
 * the library and in the user's own works. The TestBackend rule supplies the application context,
 * the server's base address and a server whose tables the tests read after each upload. start runs
 * a screen through its lifecycle, and next and nextIntent read the intent that screen launched.
 * openEditor writes coloured pictures and brings the editor up on them; makeWork builds on it to
 * save a work and returns what the share page receives. Tests that upload call logIn first, so the
 * work carries that user's id and token.
 */
package com.ralneza.waller;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import com.ralneza.waller.activity.ImageFilterActivity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import com.ralneza.waller.activity.EditPhotoActivity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import com.ralneza.waller.activity.ChoosePicturesActivity;
import com.ralneza.waller.activity.CropPictureActivity;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralneza.waller.activity.CameraAdvanceActivity;
import com.ralneza.waller.activity.CameraPreviewActivity;
import com.ralneza.waller.camera.CachePaths;
import com.ralneza.waller.fragment.OnlineBgImagesFragment;
import com.ralneza.waller.activity.CameraRecorderActivity;
import com.ralneza.waller.activity.MainEditorActivity;
import com.ralneza.waller.activity.PreviewWallpaperActivity;
import com.ralneza.waller.activity.ShareActivity;
import com.ralneza.waller.activity.VideoSelectorActivity;
import com.ralneza.waller.activity.WallpaperLibActivity;
import com.ralneza.waller.bean.LocalWallpaperInfo;
import com.ralneza.waller.database.LocalWallpaperDao;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.activity.UserSelfWorksActivity;
import com.ralneza.waller.network.LoginSimpleRequest;
import com.ralneza.waller.network.SimpleRegisterRequest;
import com.ralneza.waller.social.ShareDialogFragment;
import com.ralneza.waller.social.ShareInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the "Create" group: make a new work, save it, publish it and find it again. */
@RunWith(RobolectricTestRunner.class)
public class CreateJobsTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own TestBackend,
     * server tables and app.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * setClass points the intent at the given screen, so callers can pass a bare Intent or one
     * captured from another screen; setup() runs the whole create-start-resume sequence before the
     * activity is returned.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(backend.app, screen)).setup().get();
    }

    /**
     * Returns only the class name of the next started activity, or null if none was started;
     * getNextStartedActivity takes the intent off the queue, so a second call sees the following
     * one.
     */
    private static String next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Some screens start their next activity only after background work or delayed messages, so
     * this waits for it instead of reading the queue once.
     */
    private static Intent nextIntent(Activity from) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable; the check stores
        // the intent it finds and reports true once there is one.
        final Intent[] next = new Intent[1];
        TestBackend.settle(() -> {
            // the app also posts delayed messages: let the main looper's clock run on
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /**
     * Writes a zero-filled file of the given size, making its folders first; only the size matters
     * to callers, e.g. 4096 bytes is later compared with the copied video's length. The path must
     * contain a folder, or getParentFile() is null.
     */
    private static File write(String path, int bytes) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * A camera shot and an online background go through the crop into the picture strip, and Next opens
     * the editor; Next with no picture only asks for one.
     */
    @Test
    public void pickedPictureGoesThroughCropToEditor() throws Exception {
        // Registers a camera activity for ACTION_IMAGE_CAPTURE so the capture intent resolves to a
        // handler when the chooser's camera button is pressed.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Shoot";
        shadowOf(backend.app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // "from" 0 is passed on unchanged; the editor intent at the end of the test is checked for
        // the same value.
        ChoosePicturesActivity chooser = start(ChoosePicturesActivity.class, new Intent().putExtra("from", 0));
        // With an empty picture strip, Next does not leave the screen; it only shows the
        // choose-a-picture hint.
        chooser.findViewById(R.id.next_step_main).performClick();
        assertEquals(chooser.getString(R.string.hint_choose_pic), ShadowToast.getTextOfLatestToast());

        chooser.findViewById(R.id.diy_camera).performClick();
        Intent shoot = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // The camera's result comes back with no data, and the chooser answers it by starting the
        // crop screen.
        shadowOf(chooser).receiveResult(shoot, Activity.RESULT_OK, null);
        Intent crop = shadowOf(chooser).getNextStartedActivity();
        assertEquals(CropPictureActivity.class.getName(), crop.getComponent().getClassName());
        // The cropped picture is written into the folder where the chooser keeps its picks, and
        // its path is returned as the crop's "path" result.
        File cropped = write(MagicFingerResources.TMP_BG_DIR + "/cropped.jpg", 1024);
        shadowOf(chooser).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", cropped.getPath()));

        // the online tab lists the server's backgrounds; a picked one goes through the crop into the strip
        chooser.findViewById(R.id.diy_clound).performClick();
        // Waits until the online grid's adapter holds at least two backgrounds, then measures and
        // lays out the RecyclerView at 1080x1920, since it creates child views only during layout;
        // the first child is tapped below.
        TestBackend.settle(() -> {
            RecyclerView grid = chooser.findViewById(R.id.refresh_grid_onlinebg);
            if (grid == null || grid.getAdapter() == null || grid.getAdapter().getItemCount() < 2) return false;
            grid.measure(1080, 1920);
            grid.layout(0, 0, 1080, 1920);
            return grid.getChildCount() >= 2;
        });
        ((RecyclerView) chooser.findViewById(R.id.refresh_grid_onlinebg)).getChildAt(0).findViewById(R.id.iv).performClick();
        // The crop intent for an online picture can follow posted or delayed messages, so it is
        // awaited with nextIntent.
        Intent cropOnline = nextIntent(chooser);
        CropPictureActivity cropScreen = start(CropPictureActivity.class, cropOnline);
        ((Toolbar) cropScreen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.right_top_menu).getActionView().performClick();
        Intent filter = shadowOf(cropScreen).getNextStartedActivity();
        // Stands in for the filter screen by answering with the same path it was handed in
        // "image-path".
        shadowOf(cropScreen).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("path", filter.getStringExtra("image-path")));
        // The crop screen's own result intent becomes the chooser's result for the online crop
        // request.
        shadowOf(chooser).receiveResult(cropOnline, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        RecyclerView strip = chooser.findViewById(R.id.recycler_view);
        // Two photos: the camera shot and the online background.
        assertEquals(2, ((com.ralneza.waller.adapter.PhotoPickerAdapter) strip.getAdapter()).getPhotoCount());

        chooser.findViewById(R.id.next_step_main).performClick();
        Intent editor = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MainEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(0, editor.getIntExtra("from", -1));

        // the screen is left once the online tab has its categories but before it shows them
        ActivityController<ChoosePicturesActivity> left = Robolectric.buildActivity(ChoosePicturesActivity.class,
                new Intent(backend.app, ChoosePicturesActivity.class).putExtra("from", 0)).setup();
        left.get().findViewById(R.id.diy_clound).performClick();
        ShadowLooper.idleMainLooper();
        OnlineBgImagesFragment online = null;
        for (android.support.v4.app.Fragment f : left.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof OnlineBgImagesFragment) online = (OnlineBgImagesFragment) f;
        }
        // Waits up to 1200 × 50 ms = 60 s for the fragment's classifyInfos to be filled, then
        // destroys the screen before the categories are shown; idling the looper afterwards runs
        // any callbacks still posted to a destroyed screen.
        for (int i = 0; i < 1200 && ReflectionHelpers.getField(online, "classifyInfos") == null; i++) {
            Thread.sleep(50);
        }
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The editor's photo tab opens its page; a copied page, the Text button's settings and
     * Done write every page back, and the editor's scene, loading again on return, takes both
     * pages as a transition.
     */
    @Test
    public void editPhotoCopiesPageAndSavesAll() throws Exception {
        // One red picture gives one page.
        MainEditorActivity editor = openEditor(Color.RED);
        editor.findViewById(R.id.tv_editor_photo).performClick();
        // The editor's photo tab starts EditPhotoActivity; that intent is run as a separate
        // screen.
        EditPhotoActivity edit = start(EditPhotoActivity.class, shadowOf(editor).getNextStartedActivity());
        TextView pages = edit.findViewById(R.id.number_promote);
        assertEquals("1 of 1", pages.getText().toString());
        // a picture added and then cancelled leaves the only page undeletable
        edit.findViewById(R.id.tv_editor_add).performClick();
        // The add-picture request is answered with RESULT_CANCELED, so the page count stays at
        // one.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // With a single page, the delete button is not clickable.
        assertFalse(edit.findViewById(R.id.tv_editor_delete).isClickable());
        // Copying the page raises the counter from "1 of 1" to "1 of 2".
        edit.findViewById(R.id.tv_editor_copy).performClick();
        assertEquals("1 of 2", pages.getText().toString());
        edit.findViewById(R.id.tv_editor_text).performClick();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); // the panel's settings sync after 250 ms
        assertEquals(View.VISIBLE, edit.findViewById(R.id.text_setting).getVisibility());

        Toolbar toolbar = edit.findViewById(R.id.toolbar);
        // Done on the toolbar writes every page and finishes the screen; idling the looper lets
        // the posted save steps run.
        toolbar.getMenu().findItem(R.id.right_top_menu).getActionView().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());
        // Each page is written as its index plus ".gpj", 0 and 1 for the two pages, and page 0
        // leaves no .jpg behind.
        assertTrue(new File(MagicFingerResources.SHARED_DIR, "0.gpj").exists());
        assertTrue(new File(MagicFingerResources.SHARED_DIR, "1.gpj").exists());
        assertTrue(!new File(MagicFingerResources.SHARED_DIR, "0.jpg").exists());
        // Back in the editor the scene loads again, so the fake GL thread's part is done once more
        // before waiting for the exhibition button to show.
        surfaceReady(editor.findViewById(R.id.wallpaper_view));
        TestBackend.settle(() -> editor.findViewById(R.id.tv_editor_exhibition).getVisibility() == View.VISIBLE);
    }

    /**
     * Done on the crop screen writes the cropped picture and hands it to the filter
     * screen; the filter's answer becomes the crop's result (the filter's GL capture needs a GPU).
     */
    @Test
    public void cropHandsPictureToFilterAndReturnsItsPath() throws Exception {
        // A real 300x400 JPEG rather than zero bytes from write(), since the crop screen has to
        // decode the picture.
        File photo = new File(MagicFingerResources.SHARED_DIR, "background.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // "picUri" carries a plain file path here, not a content URI.
        CropPictureActivity crop = start(CropPictureActivity.class, new Intent().putExtra("picUri", photo.getPath()));
        Toolbar toolbar = crop.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.right_top_menu).getActionView().performClick();
        Intent filter = shadowOf(crop).getNextStartedActivity();
        assertEquals(ImageFilterActivity.class.getName(), filter.getComponent().getClassName());
        // The filter intent keeps "from" 0 and points at a non-empty written crop, and the source
        // photo has been removed.
        assertEquals(0, filter.getIntExtra("from", -1));
        assertTrue(new File(filter.getStringExtra("image-path")).length() > 0);
        assertTrue(!photo.exists());

        shadowOf(crop).receiveResult(filter, Activity.RESULT_OK,
                new Intent().putExtra("path", filter.getStringExtra("image-path")));
        // The filter's answer ends the crop screen, and its "path" is passed through unchanged as
        // the crop's result.
        assertTrue(crop.isFinishing());
        assertEquals(filter.getStringExtra("image-path"), shadowOf(crop).getResultIntent().getStringExtra("path"));
    }

    /** The recorder and the preview of a recording open; Done before recording warns. */
    @Test
    public void cameraRecorderAndPreviewOpen() {
        // The recorder opens with an empty toolbar title, and Done before any recording only shows
        // the not-started toast.
        CameraRecorderActivity recorder = start(CameraRecorderActivity.class, new Intent().putExtra("from", 0));
        assertEquals("", ((TextView) recorder.findViewById(R.id.toolbar_title)).getText().toString());
        recorder.findViewById(R.id.camera_recorder_done).performClick();
        assertEquals(recorder.getString(R.string.camera_recorder_not_start), ShadowToast.getTextOfLatestToast());
        // importing asks for storage first, and opens the picker once it is granted
        shadowOf(backend.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraRecorderActivity other = start(CameraRecorderActivity.class, new Intent().putExtra("from", 0));
        recorder.findViewById(R.id.import_image).performClick();
        other.findViewById(R.id.import_video).performClick();
        for (Activity screen : new Activity[]{recorder, other}) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        }
        // Once storage is granted, the same import-image button opens the picture chooser
        // directly.
        shadowOf(backend.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        recorder.findViewById(R.id.import_image).performClick();
        assertEquals(ChoosePicturesActivity.class.getName(), next(recorder));

        // the frame editor closes when there is no recording to edit
        new File(CachePaths.getVideoDataPath(backend.app)).delete();
        ActivityController<CameraAdvanceActivity> advance = Robolectric.buildActivity(CameraAdvanceActivity.class,
                new Intent().putExtra("flags", new boolean[]{true})).setup();
        assertTrue(advance.get().isFinishing());
        // The finishing screen is still taken through pause, stop and destroy, so its teardown
        // runs too.
        advance.pause().stop().destroy();

        CameraPreviewActivity preview = start(CameraPreviewActivity.class,
                new Intent().putExtra("from", 0).putExtra("flags", new boolean[]{true, false, true}));
        assertNotNull(((Toolbar) preview.findViewById(R.id.toolbar)).getParent());
        assertEquals("", ((TextView) preview.findViewById(R.id.toolbar_title)).getText().toString());
    }

    /** A short mp4 in the WeChat folder is found, and picking it opens the editor on a copy. */
    @Test
    public void importVideoFromScannedFolder() throws Exception {
        // The clip is placed under the external storage folder the selector scans, as 4096 zero
        // bytes.
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        File clip = write(sdcard + "/tencent/MicroMsg/video/clip.mp4", 4096);
        // The shadow retriever is given a duration of 5000 ms for that path, since the zero-filled
        // file has no real metadata.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");

        VideoSelectorActivity selector = start(VideoSelectorActivity.class, new Intent());
        GridView grid = selector.findViewById(R.id.video_grid);
        // Waits until the background scan has put exactly one video in the grid.
        TestBackend.settle(() -> grid.getAdapter().getCount() == 1);
        // A null view with position 0 and id 0 is enough to fire the grid's item-click listener.
        grid.performItemClick(null, 0, 0);
        Intent editor = nextIntent(selector);
        assertEquals(MainEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The copy in the shared folder has the same 4096 bytes as the scanned clip.
        assertEquals(4096, new File(MagicFingerResources.SHARED_DIR, "bg_video.mp4").length());
    }

    /** Does the GL thread's part for a scene view: the surface is made, sized and drawn once. */
    private static void surfaceReady(GLSurfaceView view) {
        // Reads the renderer from the framework's private GLSurfaceView field so its callbacks can
        // be called without a GL thread.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // A dynamic proxy for GL10 whose every method returns null, so the renderer's GL calls
        // have no effect.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> null);
        // Queues the three callbacks in the order a GL thread makes them: surface created, sized
        // to 720x1280, one frame drawn.
        view.queueEvent(() -> {
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, 720, 1280);
            renderer.onDrawFrame(gl);
        });
    }

    private static void picture(String path, int color) throws Exception {
        // A tiny 30x40 bitmap filled with one colour, so each page's picture is distinct and cheap
        // to encode as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The editor on pictures of one colour each, left where the chooser puts its picks in a fresh
     * session, with its scene's surface made and the pictures taken in as its background.
     */
    private MainEditorActivity openEditor(int... colors) throws Exception {
        // Both folders are wiped first, so only this call's pictures, named 0.jpg, 1.jpg and so on
        // in argument order, are picked up.
        DisplayUtils.deletePath(MagicFingerResources.SHARED_DIR);
        DisplayUtils.deletePath(MagicFingerResources.TMP_BG_DIR);
        for (int i = 0; i < colors.length; i++) {
            picture(MagicFingerResources.TMP_BG_DIR + "/" + i + ".jpg", colors[i]);
        }
        MainEditorActivity editor = start(MainEditorActivity.class, new Intent().putExtra("from", 0));
        surfaceReady(editor.findViewById(R.id.wallpaper_view));
        // The editor is ready once it has written its image config file after taking in the
        // pictures.
        TestBackend.settle(() -> new File(MagicFingerResources.IMAGE_CONFIG_JS_PATH).exists());
        return editor;
    }

    /** Makes a work as a user does: two pictures in the editor, Save under a typed name; returns the work the share page gets. */
    private LocalWallpaperInfo makeWork() throws Exception {
        // Two pictures, red then blue, give a work with two pages.
        MainEditorActivity editor = openEditor(Color.RED, Color.BLUE);
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.right_top_menu).getActionView().performClick();
        // The toolbar's right button opens the save dialog; the name "Sea" is typed into it and
        // confirmed.
        Dialog save = ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.text_input_name)).setText("Sea");
        save.findViewById(R.id.text_input_right).performClick();
        // The share screen is started after the save finishes, so it is awaited.
        Intent share = nextIntent(editor);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The "info" extra is the saved work that ShareActivity receives.
        return share.getParcelableExtra("info");
    }

    /**
     * A work made from two pictures keeps them beside their page list; "sync to
     * popular" asks for a category and an age label, then uploads it as public with both pictures.
     */
    @Test
    public void workFromTwoPicturesUploadsToPopularWithLabels() throws Exception {
        // A logged-in user is needed so the upload carries an account.
        logIn("fay");
        LocalWallpaperInfo work = makeWork();
        // The saved work keeps its pictures and imageConfig.js in a "shared" folder under its
        // local resource path.
        File shared = new File(work.getLocal_res_path(), "shared");
        assertTrue(new File(shared, "imageConfig.js").exists());
        ShareActivity share = start(ShareActivity.class, new Intent().putExtra("info", work));
        share.findViewById(R.id.share_sync_popular).performClick();
        Dialog labels = ShadowDialog.getLatestDialog();
        ListView groups = labels.findViewById(R.id.label_infos);
        // Waits until the label groups have loaded into the dialog's list.
        TestBackend.settle(() -> groups.getAdapter() != null);
        // Cancel with no category chosen only shows the choose-a-category toast and uploads
        // nothing.
        labels.findViewById(R.id.dialog_cancel).performClick();
        assertEquals(share.getString(R.string.label_category), ShadowToast.getTextOfLatestToast());
        // a category label chosen and then deselected leaves none chosen
        GridView categories = groups.getAdapter().getView(0, null, groups).findViewById(R.id.label_detail);
        View category = categories.getAdapter().getView(0, null, categories).findViewById(R.id.item_wp_label);
        category.performClick();
        // A second click on the same label deselects it, so the dialog again shows the category
        // toast.
        category.performClick();
        labels.findViewById(R.id.dialog_cancel).performClick();
        assertEquals(share.getString(R.string.label_category), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.server.table("works").size());
        // Picks the first label of each of the first two groups; with a label chosen, the dialog's
        // cancel button starts the upload.
        for (int group = 0; group < 2; group++) {
            GridView row = groups.getAdapter().getView(group, null, groups).findViewById(R.id.label_detail);
            row.getAdapter().getView(0, null, row).findViewById(R.id.item_wp_label).performClick();
        }
        labels.findViewById(R.id.dialog_cancel).performClick();
        TestBackend.settle(() -> backend.server.table("works").size() == 1);
        JsonObject uploaded = backend.server.table("works").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals(2, uploaded.get("public").getAsInt());
        assertEquals("|1|3|", uploaded.get("label").getAsString());
        // The remark reaches the server without percent escapes.
        assertTrue(!uploaded.get("remark").getAsString().contains("%"));
        String pages = "";
        // Finds the imageConfig.js link among the uploaded files and reads its content back from
        // the server.
        for (JsonElement file : uploaded.getAsJsonArray("downloadfile")) {
            if (file.getAsString().endsWith("/imageConfig.js")) {
                pages = new String(new URL(file.getAsString()).openStream().readAllBytes(), "UTF-8");
            }
        }
        // the page list names each picture by the URL the server stored it under
        for (String name : new String[]{"0.jpg", "1.jpg"}) {
            // %032x on a positive BigInteger prints the MD5 digest as 32 lower-case hex digits,
            // padding any leading zero, so a digest starting with byte 0x0a reads "0a…".
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(shared, name).toPath()));
            assertTrue(pages, pages.contains(String.format("%032x", new BigInteger(1, md5))));
        }
    }

    /** Sharing a saved work uploads it under my account, my works page lists it, and a pin moves it to the top. */
    @Test
    public void shareUploadsWorkThenMyWorksListIt() throws Exception {
        // The user id is kept to check that the upload is recorded under this account.
        String uid = logIn("erin");
        LocalWallpaperInfo work = makeWork();
        ShareActivity page = start(ShareActivity.class, new Intent().putExtra("info", work));
        // Tapping a share target on the page uploads the work first.
        page.findViewById(R.id.tv_share_wechat).performClick();
        TestBackend.settle(() -> backend.server.table("works").size() == 1);
        JsonObject uploaded = backend.server.table("works").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals(uid, uploaded.get("uid").getAsString());
        assertEquals("Sea", uploaded.get("name").getAsString());

        // with a newer work of mine above it, pinning "Sea" from its card menu moves it to the top
        HttpClient.post(backend.base + "magic/uploadshare", "{\"token\":\"" + AppPreferences.getUserToken(backend.app) + "\",\"name\":\"Sky\",\"public\":2}");
        UserSelfWorksActivity mine = start(UserSelfWorksActivity.class, new Intent().putExtra("isfrom", 1));
        RecyclerView list = mine.findViewById(R.id.user_works_wallpaper_list);
        TestBackend.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // The newer "Sky" is listed first, so "Sea" starts at position 1.
        assertEquals("Sea", workName(list, 1));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.online_wpitem_menu).performClick();
        // The popup's click listener is called directly with the set-top item, as a tap on that
        // menu entry would.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_set_top));
        // After the pin the list reloads with "Sea" at position 0, and the server's record gets a
        // positive "top" value.
        TestBackend.settle(() -> "Sea".equals(workName(list, 0)));
        assertTrue(backend.server.table("works").getAsJsonObject(uploaded.get("shareid").getAsString()).get("top").getAsLong() > 0);
    }

    /**
     * Lays the list out on a tall 1080x4000 area so both cards have view holders; without layout
     * findViewHolderForAdapterPosition returns null.
     */
    private static String workName(RecyclerView list, int position) {
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.online_wp_username)).getText().toString();
    }

    /**
     * Registers and then logs in with the same name and password through the app's own request
     * classes; the login state is set explicitly and the stored user id is returned for
     * assertions.
     */
    private String logIn(String name) {
        android.os.Handler ignore = new android.os.Handler(android.os.Looper.getMainLooper());
        new SimpleRegisterRequest(backend.app, ignore, 1).registerSimple(backend.app, name, "pw");
        new LoginSimpleRequest(backend.app, ignore, 2).loginWithPassword(backend.app, name, "pw");
        AppPreferences.setLoginState(backend.app, true);
        return AppPreferences.getUserId(backend.app);
    }

    /** The thumbnail opens the preview alone; "don't sync" keeps the work in the local library. */
    @Test
    public void shareWithoutSyncKeepsWorkLocally() throws Exception {
        LocalWallpaperInfo work = makeWork();
        // The library's size is read before sharing, so the test checks exactly one new entry.
        int before = LocalWallpaperDao.getInstance(backend.app).getLocalWallpapers().size();
        ShareActivity share = start(ShareActivity.class, new Intent().putExtra("info", work));
        // The last dialog is remembered so the test can show that tapping the thumbnail opens no
        // dialog, only the preview.
        Dialog lastDialog = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.wallpaper_thumnail).performClick();
        assertEquals(PreviewWallpaperActivity.class.getName(), next(share));
        assertEquals(lastDialog, ShadowDialog.getLatestDialog());
        // "Don't sync" opens the library with "isfrom" 1, and the work is stored locally, first in
        // the list under its saved name.
        share.findViewById(R.id.share_sync_cancel).performClick();
        Intent lib = shadowOf(share).getNextStartedActivity();
        assertEquals(WallpaperLibActivity.class.getName(), lib.getComponent().getClassName());
        assertEquals(1, lib.getIntExtra("isfrom", 0));
        ArrayList<LocalWallpaperInfo> stored = LocalWallpaperDao.getInstance(share).getLocalWallpapers();
        assertEquals(before + 1, stored.size());
        assertEquals("Sea", stored.get(0).getRes_name());
    }

    /** The library lists the stored work, a tap on it opens the live preview, whose menu shares it. */
    @Test
    public void libraryListsWorkAndOpensPreviewThatSharesIt() throws Exception {
        logIn("gus");
        // The saved work is stored in the local library directly, so the library screen has
        // something to list.
        LocalWallpaperDao.getInstance(backend.app).insertWallpaper(makeWork());
        WallpaperLibActivity lib = start(WallpaperLibActivity.class, new Intent().putExtra("isfrom", 0));
        GridView grid = lib.findViewById(R.id.wplib_grid);
        TestBackend.settle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        View item = grid.getAdapter().getView(0, null, grid);
        // Tapping the card's image opens the live preview.
        item.findViewById(R.id.iv_crop).performClick();
        Intent preview = shadowOf(lib).getNextStartedActivity();
        assertEquals(PreviewWallpaperActivity.class.getName(), preview.getComponent().getClassName());

        PreviewWallpaperActivity shown = start(PreviewWallpaperActivity.class, preview);
        Toolbar toolbar = shown.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.right_top_menu).getActionView().performClick();
        // The share dialog fragment appears only after the work has been uploaded, so the server
        // table can be read then.
        TestBackend.settle(() -> shown.getFragmentManager().findFragmentByTag("sharedialogfragment") != null);
        JsonObject uploaded = backend.server.table("works").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("Sea", uploaded.get("name").getAsString());

        // sharing again finds the uploaded work's own page
        ShareDialogFragment first = (ShareDialogFragment) shown.getFragmentManager().findFragmentByTag("sharedialogfragment");
        // The first dialog is dismissed and its transaction run at once, so the later lookup by
        // tag finds only a new fragment.
        first.dismiss();
        shown.getFragmentManager().executePendingTransactions();
        toolbar.getMenu().findItem(R.id.right_top_menu).getActionView().performClick();
        TestBackend.settle(() -> {
            android.app.Fragment again = shown.getFragmentManager().findFragmentByTag("sharedialogfragment");
            // The new fragment must be a different instance from the dismissed one.
            return again != null && again != first;
        });
        ShareInfo info = shown.getFragmentManager().findFragmentByTag("sharedialogfragment").getArguments()
                .getParcelable(ShareDialogFragment.KEY_SHARE_INFO);
        // The second share reuses the uploaded work's own page URL from the server.
        assertEquals(uploaded.get("url").getAsString(), info.url);

        // refusing overlay access in its settings screen is a plain denial
        ShadowSettings.setCanDrawOverlays(false);
        shown.findViewById(R.id.tv_preview_set_locker).performClick();
        Intent settings = shadowOf(shown).getNextStartedActivityForResult().intent;
        shadowOf(shown).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(shown.getString(R.string.permission_alertwindow_denied), ShadowToast.getTextOfLatestToast());
    }
}
