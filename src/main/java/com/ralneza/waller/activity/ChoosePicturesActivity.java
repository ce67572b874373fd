/*
 * Collects up to six background images for an editing session in a horizontal strip held by
 * photoStripAdapter. The images can come from device albums, the camera, generated pure-colour
 * images or an online source. Album changes and picks arrive as messages on uiHandler:
 * MSG_SHOW_ALBUM carries the album type in arg1 (1 to 3 device, 4 pure colour, 5 online) and swaps
 * the fragment in list_pic_container. A picked item then becomes a file in TMP_BG_DIR, either at
 * once or after a crop round trip through onActivityResult. When Next is pressed, the strip either
 * opens MainEditorActivity or, when the activity was opened with from=1, is copied back into
 * SHARED_DIR. inOnlineMode, currentAlbum, albumBeforeOnline and fragmentAlbum are shared state
 * that the back key, the DIY bar and the options menu all read.
 */
package com.ralneza.waller.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.AlbumGridAdapter;
import com.ralneza.waller.adapter.PhotoPickerAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.PhotoAlbum;
import com.ralneza.waller.bean.PhotoItem;
import com.ralneza.waller.bean.PureColorPhoto;
import com.ralneza.waller.decoration.SpaceItemDecoration;
import com.ralneza.waller.fragment.OnlineBgImagesFragment;
import com.ralneza.waller.fragment.OthersAlbumsImagesFragment;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.BitmapUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.ImageUtils;
import com.ralneza.waller.utils.MediaUtils;
import com.ralneza.waller.utils.PureColorPhotoLoader;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.view.BlurringView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * ChoosePictures activity
 */

@RuntimePermissions
public class ChoosePicturesActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * What codes uiHandler accepts: MSG_SHOW_ALBUM takes the album type in arg1 and, for device
     * albums, the PhotoAlbum in obj; every code is read in handleMessage below.
     */
    private static final int MSG_SHOW_ALBUM = 3;
    private static final int MSG_PURE_COLOR = 4;
    /**
     * Posted by PhotoObserver whenever the external images table changes.
     */
    private static final int MSG_CONTENT_CHANGED = 8;
    private static final int MSG_PURE_COLOR_LOADED = 13;//load pure color finish
    /**
     * The code given to PhotoPickerAdapter, so the adapter can ask for the max-count promote
     * button to be hidden.
     */
    private static final int MSG_HIDE_PROMOTE = 14; //max choose promote
    /**
     * Makes the blurring view redraw its blurred copy of the picture list.
     */
    private static final int MSG_REFRESH_VIEW = 100;

    private RecyclerView recyclerView;
    /**
     * Holds the chosen photos; getPhotoCount is compared with 6 throughout to enforce the maximum.
     */
    public PhotoPickerAdapter photoStripAdapter;
    private AlbumGridAdapter albumAdapter;
    private Button nextButton;
    private Button maxChoosePromoteButton; //choose max promote
    public View waitLayout;
    /**
     * Album shown in the picker; it is replaced for device albums and for pure colours but not
     * when switching to online mode.
     */
    private PhotoAlbum currentAlbum;
    /**
     * Type 5 album, built in loadAlbumList and never added to the album list; it is only passed to
     * the online fragment.
     */
    private PhotoAlbum onlineAlbum;
    /**
     * Type 4 album, used by resolveInitialAlbum as the fallback when no device album exists, so it
     * must be set before that method runs.
     */
    private PhotoAlbum pureColorAlbum;
    /**
     * Remembered when online mode starts so that handleBack can re-show the same album and restore
     * the matching radio button.
     */
    private PhotoAlbum albumBeforeOnline; //album before go to online
    /**
     * Album last passed to showFragment; the colour and album buttons check its type to skip
     * reloading what is already shown.
     */
    private PhotoAlbum fragmentAlbum; //album bind to fragment
    /**
     * 0 means a fresh start that wipes the temp folders; 1 means a return from the editor, so the
     * earlier images are restored and Next copies them back.
     */
    private int fromType;
    private View diyBar;
    private RadioButton cameraRadio;
    private RadioButton albumRadio;
    private RadioButton colorRadio;
    private RadioButton cloudRadio;
    private PhotoObserver photoObserver;
    /**
     * True while the online fragment is shown; it hides the DIY bar, adds the camera menu item and
     * makes back return to the previous album.
     */
    private boolean inOnlineMode = false;
    private BlurringView blurringView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_picture;
    }

    @Override
    protected void initViews() {
        // A missing "from" extra yields 0, which is treated as a fresh start.
        fromType = getIntent().getIntExtra("from", 0);
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.title_activity_diy));
        waitLayout = findViewById(R.id.wait_rl_main);
        nextButton = (Button) findViewById(R.id.next_step_main);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        maxChoosePromoteButton = (Button) findViewById(R.id.max_choose_promote_main);
        blurringView = (BlurringView) findViewById(R.id.blurringview);
        diyBar = findViewById(R.id.diy_bar);
        cameraRadio = (RadioButton) findViewById(R.id.diy_camera);
        albumRadio = (RadioButton) findViewById(R.id.diy_album);
        colorRadio = (RadioButton) findViewById(R.id.diy_color);
        cloudRadio = (RadioButton) findViewById(R.id.diy_clound);

        RelativeLayout.LayoutParams blurParam = (RelativeLayout.LayoutParams) blurringView.getLayoutParams();
        // Height is one third of the screen width, e.g. 1080 px wide gives a 360 px tall blur
        // strip, the same size as the DIY bar below.
        blurParam.height = (int) (ScreenUtils.getScreenSize(this).x / 3.0f);

        View pickimages = findViewById(R.id.list_pic_container);
        // The blurring view draws a blurred copy of the picture list container, so it must be
        // bound to that view before any redraw.
        blurringView.setBlurredView(pickimages);

        //DIY bar config
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) diyBar.getLayoutParams();
        params.height = (int) (ScreenUtils.getScreenSize(this).x / 3.0f);
    }


    @Override
    protected void initListeners() {
        cameraRadio.setOnClickListener(this);
        albumRadio.setOnClickListener(this);
        colorRadio.setOnClickListener(this);
        cloudRadio.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {
        // Resets the stored DIY mode to 0 before albums and the strip are built.
        AppPreferences.setDiyMode(this, 0);

        // Albums must come first: setupAlbums fills pureColorAlbum and albumAdapter, which
        // onResume and resolveInitialAlbum read later.
        setupAlbums();
        setupPhotoList();
        registerMediaObserver();
    }

    /**
     * register to mediadb changed
     */
    private void registerMediaObserver() {
        photoObserver = new PhotoObserver(uiHandler);
        // The second argument is false, so only changes to the images URI itself are reported, not
        // to its descendants; the handler makes onChange run on the thread that owns uiHandler.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, photoObserver);
    }

    /**
     * Called from onDestroy; nulling the field makes a second call do nothing.
     */
    private void unregisterMediaObserver() {
        if (photoObserver != null) {
            getContentResolver().unregisterContentObserver(photoObserver);
            photoObserver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        trackScreen("CartPage");

        // Recomputed on every resume from the saved preference, so the DIY bar radio follows that
        // preference rather than currentAlbum.
        PhotoAlbum album = resolveInitialAlbum(albumAdapter.getPhotoAlbums());

        // The DIY bar stays hidden while the online fragment is showing.
        if (inOnlineMode) {
            updateDiyBar(false, null);
        } else {
            updateDiyBar(true, album);
        }
    }

    /**
     * get the albums from resource ,default Albums "show Recents";
     */
    private void setupAlbums() {
        List<PhotoAlbum> photoAlbums = loadAlbumList();
        // Album cells use a third of the screen width, and the adapter posts its selections
        // through uiHandler.
        albumAdapter = new AlbumGridAdapter(this, photoAlbums, uiHandler, (int) (ScreenUtils.getScreenSize(this).x / 3.0f));
        //if exsit the selectAlbum ,show it in fragment. else the recent or pure color album.
        currentAlbum = resolveInitialAlbum(photoAlbums);
        updateDiyBar(true, currentAlbum);
        //show Album by way

        if (currentAlbum.getType() == 4) {
            Message.obtain(uiHandler, MSG_SHOW_ALBUM, 4, 0).sendToTarget();
        } else {
            showFragment(currentAlbum.getType(), currentAlbum, new OthersAlbumsImagesFragment());
        }
    }

    /**
     * resolve initial album,if exsit the selectAlbum ,show it in fragment. else the recent album,
     * or the pure color album when there are no albums.
     *
     * @param photoAlbums photoAlbums
     * @return PhotoAlbum
     */
    private PhotoAlbum resolveInitialAlbum(List<PhotoAlbum> photoAlbums) {
        PhotoAlbum selectAlbum = AppPreferences.getSelectedAlbum(this);
        // With no saved selection but at least one device album, a bare type 2 album with no name
        // or image list is used as the default.
        if (selectAlbum==null && photoAlbums.size() > 0) {
            selectAlbum = new PhotoAlbum();
            selectAlbum.setType(2);
        }
        // With no saved selection and no device albums, the pure colour album is the fallback, so
        // this relies on loadAlbumList having run.
        if (selectAlbum==null) {
            selectAlbum = pureColorAlbum;
        }
        return selectAlbum;
    }


    /**
     * Requires a non-null album when show is true; types 1 to 3 check the album radio, type 4
     * checks the colour radio, and any other type leaves the radios unchanged.
     */
    private void updateDiyBar(boolean show, PhotoAlbum selectAlbum) {
        if (show) {
            int albumType = selectAlbum.getType();
            diyBar.setVisibility(View.VISIBLE);
            if (albumType == 3 || albumType == 1 || albumType == 2) {
                albumRadio.setChecked(true);
            } else if (albumType == 4) {
                colorRadio.setChecked(true);
            }
        } else {
            diyBar.setVisibility(View.GONE);
        }
    }

    private void setTitleAndRefresh(String str) {
        // Rebuilds the menu so that onCreateOptionsMenu runs again and adds or drops the online
        // camera item to match inOnlineMode.
        supportInvalidateOptionsMenu();//ReCreated Menus
        setToolbarTitle(str);
    }

    /**
     * Passes the type as "init_way" and the album as a Serializable "album" argument, then
     * replaces whatever fragment is in list_pic_container.
     */
    private void showFragment(int selectedType, PhotoAlbum selectedAlbum, Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("init_way", selectedType);
        if (selectedAlbum != null) {
            bundle.putSerializable("album", selectedAlbum);
        }
        fragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.list_pic_container, fragment);

        // Messages may reach this after the activity state is saved, and commitAllowingStateLoss
        // avoids the IllegalStateException that commit would throw in that case.
        ft.commitAllowingStateLoss();
        // Records the album now on screen; onClick and openAlbumWithPermission compare its type to
        // avoid reloading it.
        fragmentAlbum = selectedAlbum;
    }

    /**
     * default Album
     *
     * @return album list
     */
    private List<PhotoAlbum> loadAlbumList() {
        //All Albums
        List<PhotoAlbum> photoAlbums = MediaUtils.getPhotoAlbums(this);

        // Online and pure colour albums are kept in fields rather than in the returned list, so
        // the album grid only lists device albums plus Recents.
        onlineAlbum = new PhotoAlbum();
        String name = String.valueOf(getResources().getText(R.string.picture_online));
        onlineAlbum.setName(name);
        onlineAlbum.setType(5);

        PhotoAlbum pureColor = new PhotoAlbum();
        String colorName = getResources().getString(R.string.picture_pure_color);
        pureColor.setName(colorName);
        // Pure colours have no image count, so an empty count string is used.
        pureColor.setCount("");
        pureColor.setType(4);
        pureColorAlbum = pureColor;

        //Recents Image
        PhotoAlbum defaultAlbum = MediaUtils.getRecentAlbum(this);
        defaultAlbum.setType(3);
        // Recents is shown first, and only when it holds at least one image.
        if (defaultAlbum != null && defaultAlbum.getBitList() != null && defaultAlbum.getBitList().size() > 0) {
            photoAlbums.add(0, defaultAlbum);
        }

        return photoAlbums;
    }

    /**
     * Sizes the strip so that five cells fit, builds the adapter, and then either clears the temp
     * folders or restores earlier images, depending on fromType.
     */
    private void setupPhotoList() {
        // Screen width minus 28 px of margins split into five cells, e.g. 1080 gives 1052 / 5 =
        // 210 px per cell and a 218 px tall container.
        int width = (ScreenUtils.getScreenSize(this).x - 2 - 2 - 24);
        int eachLen = width / 5;

        View container = findViewById(R.id.layout_bottom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.height = eachLen + 8;
        container.setLayoutParams(layoutParams);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);

        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(6);
        recyclerView.addItemDecoration(spaceItemDecoration);

        // The adapter is given MSG_HIDE_PROMOTE and uiHandler so it can hide the promote button,
        // and eachLen so its cells match the container height.
        photoStripAdapter = new PhotoPickerAdapter(this, uiHandler, MSG_HIDE_PROMOTE, eachLen);
        recyclerView.setAdapter(photoStripAdapter);

        // A fresh start deletes both folders, so no earlier selection or crop leaks into a new
        // session.
        if (fromType == 0) {
            //Delete all pictures in the picture temp folder
            DisplayUtils.deletePath(MagicFingerResources.SHARED_DIR);
            DisplayUtils.deletePath(MagicFingerResources.TMP_BG_DIR);
        } else {
            //back from edit page, show the images, if has.
            DisplayUtils.deletePath(MagicFingerResources.TMP_BG_DIR);
            // On return from the editor, TMP_BG_DIR is rebuilt from copies of the images left in
            // SHARED_DIR, and the SHARED_DIR originals stay in place.
            File shareFolder = new File(MagicFingerResources.SHARED_DIR);
            if (!shareFolder.exists()) {
                shareFolder.mkdirs();
            }
            File[] shareImages = shareFolder.listFiles();
            if (shareImages != null && shareImages.length > 0) {
                for (File file : shareImages) {
                    String lowName = file.getName().toLowerCase();
                    // Script and video files in the shared folder are not images, so they never
                    // enter the strip.
                    if (lowName.endsWith(".js") || lowName.endsWith(".mp4")
                            || lowName.endsWith(".mpg")) {
                        continue;
                    }
                    try {
                        // A file that fails to copy is only logged and skipped; the rest are still
                        // restored.
                        String filePath = MagicFingerResources.TMP_BG_DIR + File.separator + file.getName();
                        DisplayUtils.copyFile(file.getPath(), filePath);

                        PhotoItem tmpPhotoItem = new PhotoItem(filePath);
                        photoStripAdapter.addPhoto(tmpPhotoItem);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1002 is the crop result, 1000 the camera capture and 1003 an image returned through a
        // "path" extra; the flows that start them pass their own request codes.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                handleCropResult(intent);
            } else {
                showToast(R.string.crop_failed);
            }
        } else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // The captured image is expected at SHARED_DIR/background.jpg and is sent to
                // cropping, so it reaches the strip only after the 1002 result.
                ImageUtils.cropImageDefault(this, Uri.fromFile(new File(MagicFingerResources.SHARED_DIR,
                        "background.jpg")), 1);
            }
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            // The returned path is added as-is, with no copy into TMP_BG_DIR.
            if (intent != null) {
                String savePath = intent.getStringExtra("path");
                PhotoItem onlineBg = new PhotoItem(savePath);
                photoStripAdapter.addPhoto(onlineBg);
                // Scroll to the photo being added if there're too many.
                if (photoStripAdapter.getItemCount() > 4) {
                    int itemPosit = photoStripAdapter.getItemCount() - 1;
                    recyclerView.smoothScrollToPosition(itemPosit);
                }
            }
        }
        //snap when max 6 photos
        if (photoStripAdapter.getPhotoCount() == 6) {
            // This check covers crops and returned images, which are added here after
            // handlePhotoPick has already returned.
            maxChoosePromoteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * arg1 5 enters online mode, arg1 4 loads pure colours on a worker thread, and any other value
     * shows the album in msg.obj.
     */
    private void handleAlbumMessage(Message msg) {
        // currentAlbum is not replaced here, so it is still the album to return to when
        // albumBeforeOnline is read on back.
        if (msg.arg1 == 5) {
            waitLayout.setVisibility(View.VISIBLE);

            updateDiyBar(false, null);

            inOnlineMode = true;
            albumBeforeOnline = currentAlbum;

            setToolbarTitle(R.string.diy_clound);
            supportInvalidateOptionsMenu();//ReCreated Menus

            showFragment(msg.arg1, onlineAlbum, new OnlineBgImagesFragment());
        } else if (msg.arg1 == 4) {
            waitLayout.setVisibility(View.VISIBLE);

            // Loading runs on the application executor; the result comes back through
            // MSG_PURE_COLOR_LOADED so that the views are touched on the handler thread.
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    PureColorPhotoLoader purePhotoLoader = new PureColorPhotoLoader(ChoosePicturesActivity.this);
                    ArrayList<PureColorPhoto> pureColors = purePhotoLoader.loadPureColorPhotos();
                    // Only a non-empty list is posted back, and posting it is what hides
                    // waitLayout in handlePureColorMessage.
                    if (pureColors != null && pureColors.size() > 0) {
                        Message colorMsg = uiHandler.obtainMessage(MSG_PURE_COLOR_LOADED, pureColors);
                        uiHandler.sendMessage(colorMsg);
                    }
                }
            });
        } else {
            // A device album arrives in msg.obj, and arg1 becomes the fragment's "init_way", e.g.
            // 3 from openAlbumWithPermission even though that album's type is 2.
            waitLayout.setVisibility(View.GONE);
            currentAlbum = (PhotoAlbum) msg.obj;
            showFragment(msg.arg1, currentAlbum, new OthersAlbumsImagesFragment());
        }
    }

    /**
     * Turns the loaded colours into PhotoItems; byMediaChange appends them to the current album,
     * otherwise a new type 4 album replaces currentAlbum.
     */
    private void handlePureColorMessage(Message msg, boolean byMediaChange) {
        if (waitLayout != null) {
            waitLayout.setVisibility(View.GONE);
        }

        // msg.obj is the list that the loader thread posted.
        ArrayList<PureColorPhoto> pureColors = (ArrayList<PureColorPhoto>) msg.obj;
        List<PhotoItem> newBitList = new ArrayList<>();
        if (pureColors != null && pureColors.size() > 0) {
            // Items are numbered from 1 in list order, e.g. three colours become items 1, 2 and 3.
            int index = 1;
            for (PureColorPhoto purePhoto : pureColors) {
                PhotoItem photoItem = new PhotoItem(index);
                photoItem.setPureImage(purePhoto);
                newBitList.add(photoItem);
                ++index;
            }
        }

        if (byMediaChange) {
            if (!newBitList.isEmpty()) {
                currentAlbum.getBitList().addAll(newBitList);
            }
        } else {
            // A new album replaces the previous one each time, so fragmentAlbum becomes type 4
            // through showFragment and the colour button will not reload it.
            currentAlbum = new PhotoAlbum();
            currentAlbum.setName(getResources().getString(R.string.picture_pure_color));
            currentAlbum.setCount("");
            currentAlbum.setType(4);
            if (!newBitList.isEmpty()) {
                currentAlbum.setBitList(newBitList);
            }
        }

        showFragment(currentAlbum.getType(), currentAlbum, new OthersAlbumsImagesFragment());
    }

    /**
     * handle the photochoose happen
     *
     * @param msg msg
     */
    private void handlePhotoPick(Message msg) {
        // Picks are ignored once six photos are in the strip.
        if (photoStripAdapter.getPhotoCount() < 6) {
            PhotoItem photoItem = (PhotoItem) msg.obj;
            if (photoItem != null) {
                if (photoItem.getInfo() != null) {
                    // Category "13" images are compressed straight into the strip, while other
                    // info images, Flickr images and gallery paths go through cropping first.
                    if (photoItem.getInfo().getCategory() != null && photoItem.getInfo().getCategory().equals("13")) {
                        useOnlineImage(photoItem.getInfo().getLocal_stand_image());
                    } else {
                        ImageUtils.cropImageDefault(this, Uri.fromFile(new File(photoItem.getInfo()
                                .getLocal_stand_image())), 1);
                    }
                } else if (photoItem.getFlickr() != null) {
                    ImageUtils.cropImageDefault(this, Uri.fromFile(new File(photoItem.getFlickr().local_image_uri)), 1);
                } else if (photoItem.getPureImage() != null) {
                    savePureColorImage(photoItem);
                } else {
                    ImageUtils.cropImageDefault(this, Uri.fromFile(new File(photoItem.getPath())), 1);
                }
            }
            // Only the direct paths (online category 13 and pure colour) have added a photo by
            // now, since crop paths add theirs later in onActivityResult.
            if (photoStripAdapter.getPhotoCount() == 6) {
                maxChoosePromoteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false without changing anything for an empty path, a missing file or a path ending
     * in "/"; otherwise compresses a copy into the strip and returns true.
     */
    private boolean useOnlineImage(String localpath) {
        DebugLog.logError("---useOnlineImage--localpath" + localpath);

        if (TextUtils.isEmpty(localpath) || !new File(localpath).exists()) {
            return false;
        }

        // Takes the text after the last "/", or the whole path when there is no slash.
        String name = localpath.substring(localpath.lastIndexOf("/") + 1, localpath.length());
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        if (!name.endsWith(".jpg")) {
            name = (name + ".jpg");
        }
        // The current photo count is used as a prefix to keep names apart, e.g. "/a/pic.png" with
        // two photos becomes "online_2pic.png.jpg".
        File newfile = new File(MagicFingerResources.TMP_BG_DIR + File.separator + ("online_" + photoStripAdapter.getPhotoCount()) + name);
        if (!newfile.getParentFile().exists()) {
            newfile.getParentFile().mkdirs();
        }
        BitmapUtils.compressFile(localpath, newfile.getAbsolutePath());

        PhotoItem onlineBg = new PhotoItem(newfile.getAbsolutePath());
        photoStripAdapter.addPhoto(onlineBg);

        // Once five or more items exist, the strip scrolls to the newest one at the end.
        if (photoStripAdapter.getItemCount() > 4) {
            int itemPosit = photoStripAdapter.getItemCount() - 1;
            recyclerView.smoothScrollToPosition(itemPosit);
        }

        return true;
    }

    /**
     * Draws a screen-sized bitmap tinted with the item's rgb colours, writes it to TMP_BG_DIR as a
     * JPEG, and always returns true.
     */
    private boolean savePureColorImage(PhotoItem confirmItem) {
        Point screenSize = ScreenUtils.getScreenSize(this);

        // The 14-digit timestamp has second resolution and makes the file name, "pure_" +
        // timestamp + ".gpj".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStr = dateFormat.format(new Date());

        timeStr = timeStr + ".gpj";

        int[] colors = confirmItem.getPureImage().rgb;
        // The bitmap size equals the screen size in pixels, so the background fills the screen.
        Bitmap bgBitmap = BitmapUtils.applyColorTint(screenSize.x, screenSize.y, colors);

        File softFile = new File(MagicFingerResources.TMP_BG_DIR + File.separator + ("pure_" + timeStr));
        if (!softFile.getParentFile().exists()) {
            softFile.getParentFile().mkdirs();
        }

        if (bgBitmap != null) {
            FileOutputStream out;
            try {
                // Quality 100 keeps the flat colour as exact as JPEG allows; the bitmap is
                // recycled only after a successful write.
                out = new FileOutputStream(softFile.toString());
                bgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                bgBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
                // A write that fails partway has its partial file removed.
                if (softFile.exists()) {
                    softFile.delete();
                }
            }
        }

        // The item is added whether or not the write above succeeded.
        PhotoItem photo = new PhotoItem(softFile.getAbsolutePath());
        photoStripAdapter.addPhoto(photo);

        if (photoStripAdapter.getItemCount() > 4) {
            int itemPosit = photoStripAdapter.getItemCount() - 1;
            recyclerView.smoothScrollToPosition(itemPosit);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.diy_camera:
                trackClick("CartPageEvents", "Camera");

                // The permission request, and so the camera, is only started while fewer than six
                // photos are chosen.
                if (photoStripAdapter.getPhotoCount() < 6) {
                    ChoosePicturesPermissions.requestPhotoPermissions(this);//check CAMERA Permission
                }
                break;
            case R.id.diy_album:
                ChoosePicturesPermissions.requestStoragePermissions(this);//check WRITE_EXTERNAL_STORAGE Permission
                break;
            case R.id.diy_color:
                // Pure colours are reloaded only when the shown fragment is not already type 4.
                if (fragmentAlbum.getType() != 4) {
                    Message.obtain(uiHandler, MSG_SHOW_ALBUM, 4, 0).sendToTarget();
                }
                break;
            case R.id.diy_clound:
                Message.obtain(uiHandler, MSG_SHOW_ALBUM, 5, 0).sendToTarget();
                break;

            case R.id.next_step_main: //next
                trackClick("CartPageEvents", "Next");

                List<PhotoItem> bitList = photoStripAdapter.getPhotos();
                if (bitList != null && bitList.size() > 0) {
                    // A fresh session opens the editor with from=0 and closes this screen.
                    if (fromType == 0) {
                        Intent mainEditorIntent = new Intent(ChoosePicturesActivity.this, MainEditorActivity.class);
                        mainEditorIntent.putExtra("from", 0);
                        startActivity(mainEditorIntent);
                        finish();
                    } else if (fromType == 1) {
                        DisplayUtils.deletePath(MagicFingerResources.SHARED_DIR);
                        AppPreferences.setDiyResume(this, true);

                        copySelectedPhotos();

                        finish();
                    }
                } else {
                    showToast(R.string.hint_choose_pic);
                }
                break;

            default:
                break;
        }
    }


    /**
     * camera permission request
     */
    @NeedsPermission("android.permission.CAMERA")
    public void openCamera() {
        // Starts a capture named background.jpg; the result comes back in onActivityResult, and
        // the count check here only reflects photos already in the strip.
        ImageUtils.captureImage("background.jpg", this, 1);

        if (photoStripAdapter.getPhotoCount() == 6) {
            maxChoosePromoteButton.setVisibility(View.VISIBLE);
        }
    }

    @NeedsPermission("android.permission.CAMERA")
    public void openCameraIfRoom() {
        // Same as openCamera, but capture only starts while there is room for another photo.
        if (photoStripAdapter.getPhotoCount() < 6) {
            ImageUtils.captureImage("background.jpg", this, 1);

            if (photoStripAdapter.getPhotoCount() == 6) {
                maxChoosePromoteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnShowRationale("android.permission.CAMERA")
    public void showCameraRationale(PermissionRequest callback) {
        showPermissionDialog(R.string.permission_camera_rationale, callback);
    }

    @OnPermissionDenied("android.permission.CAMERA")
    public void onCameraDenied() {
        Toast.makeText(ChoosePicturesActivity.this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain("android.permission.CAMERA")
    public void onCameraNeverAskAgain() {
        Toast.makeText(ChoosePicturesActivity.this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @NeedsPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    public void openAlbumWithPermission() {
        // Skips the reload when a type 2 album is already shown; otherwise it posts a bare type 2
        // album with arg1 3.
        if (fragmentAlbum.getType() != 2) {
            PhotoAlbum recentAlbum = new PhotoAlbum();
            recentAlbum.setType(2);
            Message.obtain(uiHandler, MSG_SHOW_ALBUM, 3, 0, recentAlbum).sendToTarget();
        }
    }

    @OnShowRationale("android.permission.WRITE_EXTERNAL_STORAGE")
    public void showStorageRationale(PermissionRequest callback) {
        showPermissionDialog(R.string.permission_storage_rationale, callback);
    }

    @OnPermissionDenied("android.permission.WRITE_EXTERNAL_STORAGE")
    public void onStorageDenied() {
        Toast.makeText(ChoosePicturesActivity.this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain("android.permission.WRITE_EXTERNAL_STORAGE")
    public void onStorageNeverAskAgain() {
        Toast.makeText(ChoosePicturesActivity.this, R.string.permission_storage_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the permissions helper, which calls the annotated methods above to
        // match the grant.
        ChoosePicturesPermissions.onPermissionResult(this, requestCode, grantResults);
    }


    /**
     * Copies each strip file into SHARED_DIR under its own file name, so two sources with the same
     * name overwrite each other; a copy failure is logged and the loop goes on.
     */
    private void copySelectedPhotos() {
        List<PhotoItem> photos = photoStripAdapter.getPhotos();
        for (PhotoItem item : photos) {
            String oldPath = item.getPath();
            String filePath = oldPath.substring(oldPath.lastIndexOf("/") + 1);
            String filePath2 = MagicFingerResources.SHARED_DIR + File.separator + filePath;
            try {
                DisplayUtils.copyFile(oldPath, filePath2);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the diy-resume flag and deletes every .js file in SHARED_DIR, creating the folder first
     * if needed.
     */
    public void clearCachedJs() {
        AppPreferences.setDiyResume(this, true);

        String sharedFolder = MagicFingerResources.SHARED_DIR;
        File shareFolder = new File(sharedFolder);
        if (!shareFolder.exists()) {
            shareFolder.mkdirs();
        }

        File[] shareJS = shareFolder.listFiles();
        if (shareJS != null && shareJS.length > 0) {
            for (File file : shareJS) {
                if (file.toString().endsWith(".js")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * handleCrop and save image;
     *
     * @param result result
     */
    private void handleCropResult(Intent result) {

        // The capture flow leaves its file here; when it exists, the crop result is taken from
        // this file rather than from the intent.
        File hor = new File(MagicFingerResources.SHARED_DIR, "background.jpg");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStr = dateFormat.format(new Date());

        timeStr = timeStr + ".jpg";

        File softFile = new File(MagicFingerResources.TMP_BG_DIR + File.separator + timeStr);
        if (!softFile.getParentFile().exists()) {
            softFile.getParentFile().mkdirs();
        }
        // With no file on disk, the bitmap in the "data" extra is saved instead, and a null intent
        // ends the method with nothing added.
        if (!hor.exists()) {
            if (!hor.getParentFile().exists()) {
                hor.getParentFile().mkdirs();
            }
            if (result != null) {
                Bundle extras = result.getExtras();
                if (extras != null) {
                    String path = softFile.getAbsolutePath();
                    BitmapUtils.saveJpeg((Bitmap) extras.get("data"), path);
                } else {
                    showToast(R.string.crop_failed);
                }
            } else {
                return;
            }
        } else {
            // The compressed copy goes to TMP_BG_DIR as a timestamped .jpg, and the source is
            // deleted so the next crop does not find a stale file.
            BitmapUtils.compressFile(hor.getAbsolutePath(), softFile.getAbsolutePath());
            hor.delete();
        }
        try {
            // Blocks the calling thread for 150 ms before checking that the output file exists.
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A photo is added only if a file was actually written.
        if (softFile.exists()) {
            PhotoItem photo = new PhotoItem(softFile.getAbsolutePath());
            photoStripAdapter.addPhoto(photo);

            if (photoStripAdapter.getItemCount() > 4) {
                int itemPosit = photoStripAdapter.getItemCount() - 1;
                recyclerView.smoothScrollToPosition(itemPosit);
            }
        }
    }

    /**
     * Stops media-change callbacks once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMediaObserver();
    }


//////////////////////////////////////////////////////////////////////////
    //////////Toolbar right menu
    //////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu toolbarMenu) {
        // The camera action item is added only in online mode; outside it the menu stays empty,
        // and true is still returned so the menu is shown.
        if (inOnlineMode) {
            getMenuInflater().inflate(R.menu.menu_toolbar_main, toolbarMenu);
            MenuItem menuItem = toolbarMenu.findItem(R.id.right_top_menu);//Gets the menu item
            menuItem.setActionView(R.layout.toolbar_menu_view);//Sets the item's action view

            View itemView = menuItem.getActionView();//Obtaining layout
            if (itemView != null) {

                TextView textView = (TextView) itemView.findViewById(R.id.toolbar_option);
                Drawable drawable = getResources().getDrawable(R.drawable.menu_ico_camera);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                textView.setCompoundDrawables(null, null, drawable, null);
                textView.setText("");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The menu camera is routed through the video permission request.
                        ChoosePicturesPermissions.requestVideoPermissions(ChoosePicturesActivity.this);
                    }
                });
            }
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsume;
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBack();
                isConsume = true;
                break;
            default:
                isConsume = super.onOptionsItemSelected(item);
                break;
        }
        return isConsume;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * In online mode, back restores the album seen before going online instead of leaving the
     * screen.
     */
    private void handleBack() {
        if (inOnlineMode) {
            inOnlineMode = false;

            updateDiyBar(true, albumBeforeOnline);
            setTitleAndRefresh(getResources().getString(R.string.title_activity_diy));

            // Re-posts the saved album with its own type as arg1, so a type 4 album reloads
            // colours and any other type shows its fragment again.
            Message.obtain(uiHandler, MSG_SHOW_ALBUM, albumBeforeOnline.getType(), 0, albumBeforeOnline).sendToTarget();
        } else {
            // Leaving also clears cached .js files from SHARED_DIR and sets the diy-resume flag.
            super.onBackPressed();
            clearCachedJs();
            finish();
        }
    }

    /**
     * refresh the preview blurview
     */
    private void refreshPreview() {
        // Invalidating makes the blurring view redraw over the current contents of the picture
        // list.
        blurringView.invalidate();
    }

    /**
     * Exposes the handler so other components can post the message codes above.
     */
    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to that thread's looper and all its handlers run there.
     */
    public Handler uiHandler = new Handler() {//ui handler
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //SHOW ALBUM
                case MSG_SHOW_ALBUM:
                    handleAlbumMessage(msg);
                    break;
                //Photograph click
                case MSG_PURE_COLOR:
                    // MSG_PURE_COLOR carries any picked PhotoItem, not only pure colours.
                    handlePhotoPick(msg);
                    break;
                case MSG_PURE_COLOR_LOADED:
                    handlePureColorMessage(msg, false);
                    break;
                case MSG_HIDE_PROMOTE:
                    // Sent by the strip adapter; the button is hidden only if it is currently on
                    // screen.
                    if (maxChoosePromoteButton.isShown()) {
                        maxChoosePromoteButton.setVisibility(View.GONE);
                    }
                    break;
                case MSG_REFRESH_VIEW:
                    refreshPreview();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Returns the album grid adapter built in setupAlbums, or null before that has run.
     */
    public AlbumGridAdapter getAlbumAdapter() {
        return albumAdapter;
    }

    //Change Meida;
    private class PhotoObserver extends ContentObserver {

        /**
         * onChange is delivered through the given handler, so it runs on that handler's thread.
         */
        public PhotoObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Forwards every change as MSG_CONTENT_CHANGED, ignoring selfChange.
            uiHandler.sendEmptyMessage(MSG_CONTENT_CHANGED);
        }
    }

}
