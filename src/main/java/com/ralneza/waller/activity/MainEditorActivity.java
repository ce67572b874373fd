/*
 * Drives the wallpaper editor screen. A GL surface shows a scene through the renderer, and a
 * horizontal list under it offers effects by category that can be loaded into the scene or removed
 * from it. Effect groups are read from the package and resource databases on the application
 * executor, and every result returns to the main thread through the handler's message codes, which
 * also order the save flow: show wait, then save, then done or failed. Scene changes are posted to
 * the GL thread with queueEvent. Applied effects live in exclusiveInfos, one per category key, and
 * in effectInfos, keyed by resource path. Saving copies the base scene, every tracked effect and
 * the shared folder into a timestamped directory, captures a bitmap and passes the resulting
 * LocalWallpaperInfo to ShareActivity.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easy3d.core.JellyFishNativeWrapper;
import com.easy3d.core.wallpaper.E3dGLSurfaceView;
import com.easy3d.core.wallpaper.E3dLiveWallpaperService;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.magic.finger.wallpaper.SceneWallpaperRenderer;
import com.ralneza.waller.R;
import com.ralneza.waller.adapter2.EffectAdapter;
import com.ralneza.waller.database.EffectResDao2;
import com.ralneza.waller.database.EffectResDao3;
import com.ralneza.waller.database.ShopResDao;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.EffectInfo;
import com.ralneza.waller.bean.EffectResItem;
import com.ralneza.waller.bean.EffectStroeInfo;
import com.ralneza.waller.bean.ExclusiveInfo;
import com.ralneza.waller.bean.LocalWallpaperInfo;
import com.ralneza.waller.net.LogReporter;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.BitmapUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.FileHelper;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.utils.WallpaperActions;
import com.ralneza.waller.view.ConfirmDialog;
import com.ralneza.waller.view.TextInputDialog;
import com.melnykov.fab.FloatingActionButton;
import com.myshare.finger.view.FingerEffectHelper;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// ################################ Main of activity_editor ###############################

@RuntimePermissions
public class MainEditorActivity extends BaseAppCompatActivity implements OnClickListener {
    private static final String TAG = MainEditorActivity.class.getSimpleName();

    /**
     * What codes handled by the handler below, so each value must differ from the others. This
     * class never sends the two background codes itself; they arrive through the handler, which is
     * also given to the renderer when it is built in initData.
     */
    public static final int MSG_INIT_BACKGROUND = 0;
    public static final int MSG_SHOW_WAIT = 5;
    public static final int MSG_LOAD_SCENE = 6;
    public static final int MSG_SAVE_DONE = 9;
    public static final int MSG_SAVE_FAILED = 10;
    public static final int MSG_LOAD_EFFECTS = 256;
    public static final int MSG_REFRESH_BACKGROUND = 32;
    public static final int MSG_REFRESH_DONE = 33;
    public static final int MSG_INIT_COMPLETE = 34;
    public static final int MSG_SHOW_LIST = 4096;

    /**
     * The renderer is attached to glView in initData. Every loadGroup, removeGroup and
     * prepareScene call is wrapped in glView.queueEvent so that it runs on the GL thread rather
     * than the main thread.
     */
    private E3dGLSurfaceView glView;
    private SceneWallpaperRenderer effectRenderer;

    private RecyclerView effectListView;
    private EffectAdapter effectAdapter;
    /**
     * Backing list for the adapter. refreshEffectList swaps this reference for a cached group list
     * or a fresh query and passes it on with setEffects. For every category except 4 it puts two
     * null entries at the front, so positions 0 and 1 hold no effect item in those lists.
     */
    private ArrayList<EffectResItem> effectResList = new ArrayList<EffectResItem>();
    /**
     * Category whose items effectResList holds. It starts at 1 and changes only when
     * refreshEffectList sees a category from 1 to 4, so any other category value reuses the
     * previous type.
     */
    private int currentType = 1;

    private LinearLayout categoryGroup;
    private TextView tvExhibition;
    private TextView tvFingerEffect;
    private TextView tvMagicParticle;
    private TextView tvSprite;
    private TextView tvPaster;
    private TextView tvPhoto;
    private View loadingView;
    private TextView loadingText;
    private ProgressBar loadingProgress;
    private RelativeLayout waitLayout;

    /**
     * Set by the save dialog before MSG_SHOW_WAIT is sent, then read by saveWallpaper and its
     * bitmap callback. saveName names app.xml and the gallery files. saveNameType is 1 for the
     * timestamp default name and 0 for a typed name. saveToGallery adds the album copies.
     */
    private String saveName;
    private int saveNameType;
    private boolean saveToGallery;

    /**
     * Intent extra "from": 1 preselects the tab from the "category" extra once loading completes,
     * and 2 keeps the temporary image folder when the toolbar home button leaves without changes.
     */
    private int fromSource;
    private File videoFile;
    /**
     * Cleared on the first global layout with a non-zero size, so the GL view is resized exactly
     * once.
     */
    private boolean waitForLayout = true;

    /**
     * Category chosen by the latest initBackground call (4, -2 or -1). clearCurrentEffect drops
     * the exclusive entry stored under this key.
     */
    public int currentCategory;

    /**
     * exclusiveInfos holds effects that replace each other within a category key; initBackground
     * stores its background or transition here, and saveWallpaper writes every entry. When more
     * than one image exists, defaultExclusiveInfos keeps that entry, and the next initBackground
     * reuses and removes it. effectInfos holds the other applied effects keyed by resource path,
     * and its insertion order is the order saveWallpaper writes them.
     */
    public HashMap<Integer, ExclusiveInfo> exclusiveInfos = new HashMap<Integer, ExclusiveInfo>();
    public HashMap<Integer, ExclusiveInfo> defaultExclusiveInfos = new HashMap<Integer, ExclusiveInfo>();
    public LinkedHashMap<String, EffectInfo> effectInfos = new LinkedHashMap<String, EffectInfo>();

    /**
     * Category whose list is shown, or -1 when none is. It is set by the launch extra,
     * toggleCategory, onActivityResult and showSaveDialog, and read by refreshEffectList.
     */
    public int category = -1;
    /**
     * Items per category loaded on the executor. A true groupLoaded flag marks a freshly loaded
     * group, so the next refreshEffectList appends EffectResDao2 rows and the leading nulls to it
     * once and then clears the flag.
     */
    private HashMap<Integer, List<EffectResItem>> effectGroups = new HashMap<Integer, List<EffectResItem>>();
    private HashMap<Integer, Boolean> groupLoaded = new HashMap<Integer, Boolean>();
    /**
     * Paths relative to the save directory for every group written by the current save. They are
     * serialized into the wallpaper info as its scene path.
     */
    private ArrayList<String> savedPaths = new ArrayList<String>();
    /**
     * Set only by MSG_INIT_COMPLETE. Until then refreshEffectList ignores effectGroups and queries
     * EffectResDao2 directly.
     */
    private boolean backgroundReady = false;

    /**
     * Rotation of the main button in degrees. ZERO_ANGLE also serves as the zero translation of
     * the two side buttons.
     */
    private static final float ZERO_ANGLE = 0.0F, OPEN_ANGLE = 135.0F;
    private static final int ANIM_DURATION = 500;

    // ########################## Camera FAB #################################
    private RelativeLayout fabLayout;
    /**
     * The main button opens and closes the menu. The video button leads to the camera recorder and
     * the picture button to the picture chooser, each behind a permission request.
     */
    private FloatingActionButton fabMain, fabVideo, fabPic;
    private ObjectAnimator rotateOpenAnimator, rotateCloseAnimator;
    private ObjectAnimator videoUpAnimator, videoDownAnimator;
    private ObjectAnimator picUpAnimator, picDownAnimator;
    /**
     * Each set is given its animator in expandFabMenu or collapseFabMenu every time the menu
     * toggles, and every set runs for 500 ms.
     */
    private AnimatorSet showAnimSet = new AnimatorSet().setDuration(ANIM_DURATION);
    private AnimatorSet videoAnimSet = new AnimatorSet().setDuration(ANIM_DURATION);
    private AnimatorSet picAnimSet = new AnimatorSet().setDuration(ANIM_DURATION);
    private AnimatorSet hideAnimSet = new AnimatorSet().setDuration(ANIM_DURATION);
    private AnimatorSet hideVideoAnimSet = new AnimatorSet().setDuration(ANIM_DURATION);
    private AnimatorSet hidePicAnimSet = new AnimatorSet().setDuration(ANIM_DURATION);
    private OvershootInterpolator overshoot = new OvershootInterpolator();
    /**
     * Despite the name, true means the menu is closed: a click while it is true calls
     * expandFabMenu, which sets it to false, and collapseFabMenu sets it back to true.
     */
    private boolean fabExpanded = true; // 先让收缩起来显示出来



    /**
     * Records that onResume switched the finger effect off, so onPause can switch it back on.
     */
    private boolean resumeRefresh = false;

    /**
     * Built as a field of the activity, so it is bound to the main looper and every case runs on
     * the main thread. Worker Runnables, the timer task and the bitmap callback all post here
     * before they touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) { // ---*** Handler Messages ***---
                case MSG_INIT_BACKGROUND:
                    initBackground(false);
                    break;
                // Reached 50 ms after MSG_SHOW_WAIT. The delay gives the wait layout a chance to
                // draw before saveWallpaper blocks this thread with file copies.
                case MSG_LOAD_SCENE:
                    saveWallpaper();
                    LogReporter.getInstance(MainEditorActivity.this).report(MainEditorActivity.this, 2);
                    break;
                // The wait layout is hidden in both branches. A null obj comes from a failed
                // app.xml write, and a non-null info opens the share screen.
                case MSG_SAVE_DONE:
                    waitLayout.setVisibility(View.GONE);
                    final LocalWallpaperInfo info = (LocalWallpaperInfo) msg.obj;
                    if (info == null) {
                        showToast(R.string.hint_save_scene_failed);
                        break;
                    }
                    Intent msgIntent = new Intent(MainEditorActivity.this, ShareActivity.class);
                    msgIntent.putExtra("info", info);
                    startActivity(msgIntent);
                    break;
                case MSG_SAVE_FAILED:
                    showToast(R.string.hint_save_scene_failed);
                    break;
                case MSG_REFRESH_BACKGROUND:
                    initBackground(true);
                    break;
                // Setting the sort flag to -3 marks nothing pending, so the next onResume does not
                // run the same reload again.
                case MSG_REFRESH_DONE:
                    refreshEffectList();
                    AppPreferences.setNeddSort(MainEditorActivity.this, -3);
                    break;
                case MSG_INIT_COMPLETE:  //加载表情已经完成
                    backgroundReady = true;
                    // Only a from=1 launch selects the tab that matches the category extra and
                    // opens the list. The 80 dp bottom margin lifts the FAB above the list, and
                    // refreshEffectList then fills the list from the groups just loaded.
                    if (fromSource == 1) {
                        if (MainEditorActivity.this.category == 1) {
                            tvSprite.setSelected(true);
                        } else if (MainEditorActivity.this.category == 3) {
                            tvMagicParticle.setSelected(true);
                        } else if (MainEditorActivity.this.category == 2) {
                            tvFingerEffect.setSelected(true);
                        }
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fabLayout
                                .getLayoutParams();
                        layoutParams.bottomMargin = ScreenUtils.dipToPx(getResources(), 80);
                        effectListView.setVisibility(View.VISIBLE);
                    }
                    refreshEffectList();
                    break;
                case MSG_SHOW_WAIT:
                    waitLayout.setVisibility(View.VISIBLE);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_LOAD_SCENE), 50);
                    break;
                // Items are appended only while the list holds at most one entry, so a late
                // delivery cannot double a list that is already filled. The loading views are
                // hidden in that case even if no items arrive.
                case MSG_LOAD_EFFECTS:
                    ArrayList<EffectResItem> tempList = (ArrayList<EffectResItem>) msg.obj;
                    if (effectResList != null && effectResList.size() <= 1) {
                        hideLoading();
                        if (tempList != null && tempList.size() > 0) {
                            effectResList.addAll(tempList);
                            effectAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // ShowListTask posts this 700 ms after the first pointer lifts. It does nothing
                // unless a touch-down has hidden the list in the meantime.
                case MSG_SHOW_LIST:
                    if (listHidden) {
                        showEffectList();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_editor;
    }

    /**
     * Reads the launch extras. The category is read only for from=1; otherwise it stays -1 and no
     * tab starts selected.
     */
    @Override
    protected void initViews() {
        fromSource = getIntent().getIntExtra("from", 0);
        if (fromSource == 1) {
            category = getIntent().getIntExtra("category", -1);
        }
    }

    /**
     * Binds the renderer to the GL view before any effect can be queued, since loadEffect and
     * queueEffectLoad return early while either one is null.
     */
    @Override
    protected void initData() {
        initToolbar(getString(R.string.title_activity_editor));
        glView = (E3dGLSurfaceView) findViewById(R.id.wallpaper_view);
        effectRenderer = new SceneWallpaperRenderer(this, handler);
        glView.setRendererWrapper(effectRenderer);

        categoryGroup = (LinearLayout) findViewById(R.id.hsv_category_group_parent);
        tvExhibition = (TextView) findViewById(R.id.tv_editor_exhibition);
        tvFingerEffect = (TextView) findViewById(R.id.tv_editor_finger_effect);
        tvMagicParticle = (TextView) findViewById(R.id.tv_editor_magic_particle);
        tvSprite = (TextView) findViewById(R.id.tv_editor_sprite);
        tvPaster = (TextView) findViewById(R.id.tv_editor_paster);
        tvPhoto = (TextView) findViewById(R.id.tv_editor_photo);
        loadingView = findViewById(R.id.rl_txload);
        loadingText = (TextView) findViewById(R.id.tv_pb_txload);
        loadingProgress = (ProgressBar) findViewById(R.id.pb_txload);
        waitLayout = (RelativeLayout) findViewById(R.id.wait_rl);
        effectListView = (RecyclerView) findViewById(R.id.effect_content_list);

// ############ Camera FAB ################################################
        fabLayout = (RelativeLayout) findViewById(R.id.fab_layout);
        fabMain = (FloatingActionButton) findViewById(R.id.main_editor_fab);
        fabVideo = (FloatingActionButton) findViewById(R.id.fab_video);
        fabPic = (FloatingActionButton) findViewById(R.id.fab_pic);
    }

    /**
     * The exhibition and paster tabs start hidden. initBackground shows the exhibition tab again
     * when two or more images exist.
     */
    @Override
    protected void onViewsReady() {
        tvExhibition.setVisibility(View.GONE);
        tvPaster.setVisibility(View.GONE);

        // Groups load off the main thread. The following MSG_INIT_COMPLETE sets backgroundReady,
        // so any list shown before then comes straight from EffectResDao2.
        MagicApplication.getInstance().executor.execute(new Runnable() { // 加载表情
            @Override
            public void run() {
                loadEffectGroups();
                handler.sendEmptyMessage(MSG_INIT_COMPLETE);
            }
        });

        setupEffectList();
        setupLayoutListener();
        setupFabAnimations();

    }

    @Override
    protected void initListeners() {
        tvExhibition.setOnClickListener(this);
        tvFingerEffect.setOnClickListener(this);
        tvMagicParticle.setOnClickListener(this);
        tvSprite.setOnClickListener(this);
        tvPaster.setOnClickListener(this);
        tvPhoto.setOnClickListener(this);

// ################ Camera FAB ##############################################
        fabMain.setOnClickListener(this);
        fabVideo.setOnClickListener(this);
        fabPic.setOnClickListener(this);
    }

// ############################### Camera FAB ################################################

    private void setupFabAnimations() {
        // Opening rotates the main button from 0 to 135 degrees with overshoot. Closing rotates it
        // back to 0 with no interpolator set here.
        rotateOpenAnimator = ObjectAnimator.ofFloat(fabMain, "rotation", ZERO_ANGLE, OPEN_ANGLE);
        rotateCloseAnimator = ObjectAnimator.ofFloat(fabMain, "rotation", OPEN_ANGLE, -ZERO_ANGLE);
        rotateOpenAnimator.setInterpolator(overshoot);

        // 72 dp converted to pixels. The video button moves up by this distance on Y and the
        // picture button moves left by it on X, and both return to 0 when the menu closes.
        float finalTranslation = ScreenUtils.dipToPx(getResources(), 72);

        videoUpAnimator = ObjectAnimator.ofFloat(fabVideo, "translationY", ZERO_ANGLE, -finalTranslation);
        videoDownAnimator = ObjectAnimator.ofFloat(fabVideo, "translationY", -finalTranslation, ZERO_ANGLE);
        videoUpAnimator.setInterpolator(overshoot);
        videoDownAnimator.setInterpolator(overshoot);

        picUpAnimator = ObjectAnimator.ofFloat(fabPic, "translationX", ZERO_ANGLE, -finalTranslation);
        picDownAnimator = ObjectAnimator.ofFloat(fabPic, "translationX", -finalTranslation, ZERO_ANGLE);
        picUpAnimator.setInterpolator(overshoot);
        picDownAnimator.setInterpolator(overshoot);

    }

    /**
     * Sizes the GL view to the screen's aspect ratio at the container's height and centres it.
     * Example: on a 1080x1920 screen with a 1500 px tall container, the width is 1080*1500/1920 =
     * 843 px after truncation.
     */
    private void setupLayoutListener() {
        final RelativeLayout layoutView = (RelativeLayout) findViewById(R.id.easy3d_rl_view);
        final Point screenSize = ScreenUtils.getScreenSize(this);
        layoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = layoutView.getWidth();
                int height = layoutView.getHeight();
                // The listener is never removed, so waitForLayout stops later layout passes from
                // resizing the view again. A size of 0 means the container has not been laid out
                // yet.
                if (waitForLayout && width != 0 && height != 0) {
                    waitForLayout = false;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) glView
                            .getLayoutParams();
                    layoutParams.width = (int) (((float) (screenSize.x * height)) / (float) screenSize.y);
                    layoutParams.height = height;
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    glView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Rebuilds effectGroups for categories 4, 1, 2 and 3 in that order. If the shop database lists
     * downloaded packages for a category, items are gathered from EffectResDao3 by each package
     * name; otherwise they are fetched by the category string. Empty groups are left out, and each
     * group kept is flagged in groupLoaded. Synchronized with loadCategoryEffects and
     * refreshEffectList on the activity, so a refresh cannot read the map while it is being
     * rebuilt.
     */
    private synchronized void loadEffectGroups() {
        if (effectGroups != null) effectGroups.clear();
        List<EffectResItem> sfx = new ArrayList<>(); // fx:sfx 特效
        ArrayList<EffectStroeInfo> stores = ShopResDao.getInstance(this).queryDownloadedByCategory(4);
        if (stores != null && !stores.isEmpty()) { // Downloaded packages for category 4
            List<EffectResItem> list = new ArrayList<>();
            for (EffectStroeInfo store : stores) {
                list = EffectResDao3.getInstance(this).getByPackageName(store.apkname);
                if (list != null && !list.isEmpty()) {
                    sfx.addAll(list);
                }
            }
        } else {
            // With no downloaded package in this category, the built-in rows for category 4 are
            // used in place of the gathered list.
            sfx = EffectResDao3.getInstance(this).getByCategory("4");
        }
        if (!sfx.isEmpty()) effectGroups.put(4, sfx);
         //----------> sticker  贴图
        List<EffectResItem> sticker = new ArrayList<>();
        stores = ShopResDao.getInstance(this).queryDownloadedByCategory(1);
        if (stores != null && !stores.isEmpty()) {
            List<EffectResItem> list = new ArrayList<>();
            for (EffectStroeInfo store : stores) {
                list = EffectResDao3.getInstance(this).getByPackageName(store.apkname);
                if (list != null && !list.isEmpty()) {
                    sticker.addAll(list);
                }
            }
        } else {
            sticker = EffectResDao3.getInstance(this).getByCategory("1");
        }
        if (!sticker.isEmpty()) effectGroups.put(1, sticker);
        //---------------->trigger  触屏
        List<EffectResItem> trigger = new ArrayList<>();
        stores = ShopResDao.getInstance(this).queryDownloadedByCategory(2);
        if (stores != null && !stores.isEmpty()) {
            List<EffectResItem> list = new ArrayList<>();
            for (EffectStroeInfo store : stores) {
                list = EffectResDao3.getInstance(this).getByPackageName(store.apkname);
                if (list != null && !list.isEmpty()) {
                    trigger.addAll(list);
                }
            }
        } else {
            trigger = EffectResDao3.getInstance(this).getByCategory("2");
        }
        if (!trigger.isEmpty()) effectGroups.put(2, trigger);
        //-----------------> particle  粒子
        List<EffectResItem> particle = new ArrayList<>();
        stores = ShopResDao.getInstance(this).queryDownloadedByCategory(3);
        if (stores != null && !stores.isEmpty()) {
            List<EffectResItem> list = new ArrayList<>();
            for (EffectStroeInfo store : stores) {
                list = EffectResDao3.getInstance(this).getByPackageName(store.apkname);
                if (list != null && !list.isEmpty()) {
                    particle.addAll(list);
                }
            }
        } else {
            particle = EffectResDao3.getInstance(this).getByCategory("3");
        }
        if (!particle.isEmpty()) effectGroups.put(3, particle);

        if (effectGroups != null && !effectGroups.isEmpty()) {
            Iterator iterator = effectGroups.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                groupLoaded.put((Integer) entry.getKey(), true);
            }
        }
    }

    /**
     * Reloads one category the same way loadEffectGroups does and flags it fresh. Unlike the full
     * load, it stores the group even when it is empty, as long as the query returned a list.
     * onActivityResult and onResume call it on the executor and follow it with MSG_REFRESH_DONE.
     */
    private synchronized void loadCategoryEffects(int categoryId) {
        List<EffectResItem> tempList = new ArrayList<EffectResItem>();
        ArrayList<EffectStroeInfo> stores = ShopResDao.getInstance(MainEditorActivity.this).queryDownloadedByCategory(categoryId);
        if (stores != null && !stores.isEmpty()) {
            List<EffectResItem> list = new ArrayList<EffectResItem>();
            for (EffectStroeInfo store : stores) {
                list = EffectResDao3.getInstance(this).getByPackageName(store.apkname);
                if (list != null && !list.isEmpty()) {
                    tempList.addAll(list);
                }
            }
        } else {
            tempList = EffectResDao3.getInstance(MainEditorActivity.this)
                    .getByCategory("" + categoryId);
        }
        if (tempList != null && effectGroups != null && groupLoaded != null) {
            effectGroups.put(categoryId, tempList);
            groupLoaded.put(categoryId, true);
        }
    }

    /**
     * Only result code 1005 is handled. The returned category, 1 by default, becomes the selected
     * tab. If the sort preference equals that category, the group is reloaded on the executor
     * before the list refreshes; otherwise the list refreshes at once from the cached groups.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1005) {
            final int selectedCategory = data.getIntExtra("category", 1);
            View selectedView = getCategoryView(selectedCategory);
            for (int i = 0; i < categoryGroup.getChildCount(); i++) {
                categoryGroup.getChildAt(i).setSelected(false);
            }
            category = selectedCategory;
            selectedView.setSelected(true);
            if (AppPreferences.getNeddSort(MainEditorActivity.this) == category) {
                MagicApplication.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadCategoryEffects(selectedCategory);
                        handler.sendEmptyMessage(MSG_REFRESH_DONE);
                    }
                });
            } else {
                refreshEffectList();
            }
        }
    }

    /**
     * Maps category ids to their tabs: 4 is exhibition, 1 sprite, 2 finger effect and 3 magic
     * particle. Any other id returns null.
     */
    private View getCategoryView(int category) {
        TextView view = null;
        switch (category) {
            case 4:
                view = tvExhibition;
                break;
            case 1:
                view = tvSprite;
                break;
            case 2:
                view = tvFingerEffect;
                break;
            case 3:
                view = tvMagicParticle;
                break;
        }
        return view;
    }

    /**
     * The adapter starts on effectResList, and refreshEffectList later hands it new lists through
     * setEffects. The list scrolls horizontally.
     */
    private void setupEffectList() {
        effectAdapter = new EffectAdapter(this, effectResList);
        effectListView.setAdapter(effectAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectListView.setLayoutManager(layoutManager);

        final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(effectAdapter);
        effectListView.addItemDecoration(decoration);

        // Each full data change asks the sticky header decoration to rebuild its headers, so
        // headers match the new list.
        effectAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() {
                decoration.invalidateHeaders();
            }
        });
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
    }

    /**
     * All tabs are deselected first. Clicking the selected tab toggles the list: if it is shown,
     * it hides, category becomes -1 and the FAB margin drops to 0; if it is hidden, it shows again
     * with an 80 dp margin and no reload. Clicking another tab selects it, shows the list and
     * reloads its items through refreshEffectList.
     */
    private void toggleCategory(View view, int categoryId) {
        for (int i = 0; i < categoryGroup.getChildCount(); i++) {
            categoryGroup.getChildAt(i).setSelected(false);
        }
        if (category == categoryId) {
            if (!effectListView.isShown()) {
                view.setSelected(true);
                effectListView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fabLayout
                        .getLayoutParams();
                layoutParams.bottomMargin = ScreenUtils.dipToPx(getResources(), 80);
            } else {
                category = -1;
                effectListView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fabLayout
                        .getLayoutParams();
                layoutParams.bottomMargin = ScreenUtils.dipToPx(getResources(), 0);
            }
        } else {
            category = categoryId;
            view.setSelected(true);
            effectListView.setVisibility(View.VISIBLE);
            int bottomMargin = ScreenUtils.dipToPx(getResources(), 80);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fabLayout
                    .getLayoutParams();
            // The margin is changed on the live params object without calling setLayoutParams, so
            // the new value takes effect at the next layout pass.
            if (layoutParams.bottomMargin != bottomMargin) {
                layoutParams.bottomMargin = bottomMargin;
            }
            refreshEffectList();
        }
    }

    /**
     * Chooses the list for category. A cached, non-empty group is used once loading has finished.
     * On its first use after a load, shown by groupLoaded, it gets EffectResDao2 rows and, outside
     * category 4, two leading nulls, and the flag is then cleared so later visits add nothing
     * more. Otherwise EffectResDao2 alone supplies the list. Synchronized with the two loaders.
     */
    private synchronized void refreshEffectList() {
        String lastId = "";
        switch (category) {
            case 4:
                currentType = 4;
                lastId = AppPreferences.getHasExhi(this);
                break;
            case 1:
                currentType = 1;
                lastId = AppPreferences.getHasCw(this);
                break;
            case 2:
                currentType = 2;
                lastId = AppPreferences.getHasFinger(this);
                break;
            case 3:
                currentType = 3;
                lastId = AppPreferences.getHasMagic(this);
                break;
        }
        // An empty stored id shows the loading views first. They are hidden again below as soon as
        // a list exists, so they stay up only when the query returns null.
        if (TextUtils.isEmpty(lastId)) {
            showLoading();
        }
        if (effectGroups != null && effectGroups.containsKey(currentType)
                && !effectGroups.get(currentType).isEmpty() && backgroundReady
                ) {
            // The cached list object itself is used, so the additions below also change the entry
            // held in effectGroups.
            effectResList = (ArrayList<EffectResItem>) effectGroups.get(currentType);
            if (groupLoaded != null && groupLoaded.get(currentType) != null) {
                if (groupLoaded.get(currentType)) {
                    List<EffectResItem> tempList = EffectResDao2.getInstance(this)
                            .queryByCategory("" + currentType);
                    effectResList.addAll(tempList);
                    if (currentType != 4) {
                        effectResList.add(0, null);
                        effectResList.add(0, null);
                    }
                }
                groupLoaded.put(currentType, false);
            }
        } else {
            // This path builds a new list on every call, so the leading nulls are added each time
            // but only to that new list.
            effectResList = EffectResDao2.getInstance(this).queryByCategory("" + currentType);
            if (currentType != 4) {
                effectResList.add(0, null);
                effectResList.add(0, null);
            }
        }
        if (effectResList != null) {
            hideLoading();
        }
        effectAdapter.setEffects(effectResList);
    }

    /**
     * Builds the background or transition effect from imported files. When isCustom is true images
     * come from SHARED_DIR, otherwise from TMP_BG_DIR; videos always come from SHARED_DIR. It
     * writes the pages script, chooses a resource path from the mode and the image count, stores
     * the result in exclusiveInfos under the chosen category and queues its load on the GL thread.
     */
    private void initBackground(boolean isCustom) {
        int diyMode = AppPreferences.getDiyMode(this);
        // Image and video file extensions
        String[] imagePostfix = new String[] { "jpg", "png", "gpj", "gnp" };
        String[] videoPostfix = new String[] { "mpg", "mp4" };

        String thumbsPath = MagicFingerResources.SHARED_DIR;
        File saveFile = new File(thumbsPath);
        if (!saveFile.exists()) saveFile.mkdirs(); // Create folder if not exist

        String tempPath = MagicFingerResources.TMP_BG_DIR;  // Temporary imported & modified pictures
        File tempFile = new File(MagicFingerResources.TMP_BG_DIR);

        if (!tempFile.exists()) tempFile.mkdirs(); // Create folder if not exist

        List<File> images;
        if (isCustom) {
            images = findFiles(thumbsPath, new ArrayList(Arrays.asList(imagePostfix)), false);
        } else {
            images = findFiles(tempPath, new ArrayList(Arrays.asList(imagePostfix)), false);
        }
        List<File> videos = findFiles(thumbsPath, new ArrayList(Arrays.asList(videoPostfix)), false);
        videoFile = null;
        if ((images == null || images.size() <= 0) && videos == null) return;

        if (videos != null && videos.size() > 0) {
            // Only the first matching video is used, both in the pages script and later when
            // copyVideoToGallery copies it.
            videoFile = videos.get(0);
        }
        writePagesConfig(thumbsPath, images, videos);

        String resourcePath = ""; // path of the background resource
        int category = -1;

        // In diyMode 1 the photo tab hides and the fixed bg_video transition is loaded whatever
        // the images are, with the category left at -1.
        if (1 == diyMode) {
            tvPhoto.setVisibility(View.GONE);
            resourcePath = MagicFingerResources.WHOLE_SOURCE_DIR + "transition/bg_video";
        } else {
            tvPhoto.setVisibility(View.VISIBLE);
            // With two or more images the exhibition tab appears and category 4 is used. A stored
            // default entry supplies its path, or an empty path if it has no effect info, and is
            // removed once used; with no stored default the curl transition directory is loaded.
            if (images.size() > 1) { // Curl
                tvExhibition.setVisibility(View.VISIBLE);

                if (defaultExclusiveInfos != null && defaultExclusiveInfos.size() > 0) {
                    category = 4;
                    ExclusiveInfo info = defaultExclusiveInfos.get(category);

                    if (info != null && info.mEffectInfo != null) {
                        resourcePath = info.mEffectInfo.mLocalPath;
                    } else {
                        resourcePath = "";
                    }
                    if (effectListView.isShown()) {
                        effectAdapter.setEffects(effectResList);
                    }
                    defaultExclusiveInfos.remove(category);
                } else{
                    resourcePath = MagicFingerResources.TRANS_CURL_DIR;
                    category = 4;
                }
            } else if (images.size() > 0) {
                // A single image uses the static background resource under category -2, which
                // buildEffectParams saves into the background folder.
                category = -2;
                resourcePath = MagicFingerResources.TRANS_BACKGROUND_DIR;
                tvExhibition.setVisibility(View.GONE);
            } else {
                Log.e("jdoe", "error handleInitBackground images must > 0"); // Error -- empty resources
            }
        }

        currentCategory = category;
        // The resource name is the last path segment: ".../transition/bg_video" gives "bg_video",
        // and an empty path gives an empty name.
        String resName = resourcePath.substring(resourcePath.lastIndexOf("/") + 1,
                resourcePath.length());
        ExclusiveInfo exclusiveInfo = new ExclusiveInfo();

        exclusiveInfo.mEffectInfo = new EffectInfo();
        exclusiveInfo.mEffectInfo.mLocalPath = resourcePath;
        exclusiveInfo.mEffectInfo.mGroupId = -1;
        exclusiveInfo.mEffectInfo.mResGroupName = resName;
        exclusiveInfo.mEffectInfo.mCategory = category;
        exclusiveInfo.mEffectViewHolder = null;

        // The entry counts as a default, not an unsaved change, when it came from the temporary
        // folder or when at most one image exists. hasUnsavedChanges depends on this flag.
        exclusiveInfo.isDefault = !isCustom || images.size() <= 1;
        exclusiveInfo.mEffectInfo.mResItem = MagicFingerResources.loadEffectFromAppXml(MainEditorActivity.this, resourcePath); // load resItem
        exclusiveInfos.put(category, exclusiveInfo); // Map<Type of resource, effect>
        // Kept as the default under the chosen category so the next initBackground for several
        // images reuses this info instead of building a new one.
        if (images.size() > 1) {
            defaultExclusiveInfos.put(category, exclusiveInfo);
        }
        queueEffectLoad(exclusiveInfo.mEffectInfo);
    }

    /**
     * Lists the files in baseDirName whose extension, the lowercased text after the last '.', is
     * in extFilters; for example "/a/IMG.JPG" gives "jpg". A missing or unreadable directory
     * yields an empty list, never null.
     */
    public List<File> findFiles(String baseDirName, ArrayList<String> extFilters,
                                boolean recurse) {
        List<File> list = new ArrayList<File>();
        File baseDir = new File(baseDirName);
        File[] files = baseDir.listFiles();

        if (files == null)
            return list;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                // A path without a dot has lastIndexOf -1, so the whole path, lowercased, is
                // compared against the filters.
                int dix = file.getPath().lastIndexOf(".");
                int diy = file.getPath().length();
                String postfix = file.getPath().substring(dix + 1, diy);
                postfix = postfix.toLowerCase();

                if (extFilters.contains(postfix)) {
                    File found = new File(file.getPath());
                    list.add(found);
                }
            } else if (file.isDirectory()) {
                // Directories whose path contains "/." are skipped before any recursion.
                if (file.getPath().indexOf("/.") > -1) { // 排除隐藏文件夹
                    continue;
                }
                if (recurse) { // 进行递归操作
                    findFiles(file.getPath(), extFilters, recurse);
                }
            }
        }
        return list;
    }

    /**
     * Copies each image from TMP_BG_DIR into basePath and writes a script that lists the image
     * names. For images a.jpg and b.png and video v.mp4 it produces var e3d = e3d || {}; e3d.PAGES
     * = ["a.jpg","b.png"]; e3d.TOTAL_PAGES = 2; e3d.VIDEO_SRC = "v.mp4"; split over three lines.
     * With no images it writes PAGES = [] and TOTAL_PAGES = 0.
     */
    private void writePagesConfig(String basePath, List<File> images, List<File> videos) {
        int totalPages = images != null ? images.size() : 0;
        String scripJs = "var e3d = e3d || {}; \ne3d.PAGES = [";
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                FileHelper.copyFileWithLog(MagicFingerResources.TMP_BG_DIR
                        + "/" + images.get(i).getName(), basePath + "/"
                        + images.get(i).getName());
                scripJs += "\"" + images.get(i).getName() + "\",";
            }
            if (images.size() > 0) {
                // Drops the trailing comma left by the loop, and only when at least one name was
                // added.
                scripJs = scripJs.substring(0, scripJs.length() - 1);
            }
        }
        scripJs += "];\n";
        scripJs += "e3d.TOTAL_PAGES = " + totalPages + ";";
        if (videos != null && videos.size() > 0) {
            scripJs += "\n";
            scripJs += "e3d.VIDEO_SRC = \"" + videos.get(0).getName() + "\";";
        }
        DisplayUtils.writeBytesToPath(scripJs.trim().getBytes(), MagicFingerResources.IMAGE_CONFIG_JS_PATH);
    }

    /**
     * Replaces an effect on the GL thread. It prepares the scene, removes the renderer group whose
     * id equals categoryId unless that is -1, loads the new resource and stores the returned group
     * id on effect. For package effects the path is the package's public source directory joined
     * with mLocalPath; an empty source directory skips the load and leaves mGroupId unchanged.
     */
    public void loadEffect(int categoryId, EffectInfo effect) {
        if (effect == null || glView == null || effectRenderer == null) {
            return;
        }
        final int category = categoryId;
        final String resPath = effect.mLocalPath;
        if (glView != null) {
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (effectRenderer != null) {
                        effectRenderer.prepareScene();
                        if (-1 != category) {
                            effectRenderer.removeGroup(category);
                        }
                        if (effect.fromApk == 1) {
                            String basePath = effect.mOtherContext.getApplicationInfo().publicSourceDir;
                            if (!TextUtils.isEmpty(basePath)) {
                                effect.mGroupId = effectRenderer.loadGroup(basePath + effect.mLocalPath);
                                effectRenderer.refreshScene();
                            }
                        } else {
                            effect.mGroupId = effectRenderer.loadGroup(resPath);
                            effectRenderer.refreshScene();
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads like loadEffect but removes nothing first. The engines lock of the wallpaper service
     * is held only while the task is queued, which is the same lock removeEffectsByCategory holds.
     */
    public void queueEffectLoad(EffectInfo effect) {
        if (effect == null || glView == null || effectRenderer == null) {
            return;
        }
        final String resPath = effect.mLocalPath;
        if (glView != null) {
            synchronized (E3dLiveWallpaperService.engines) {
                glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (effect.fromApk == 1) {
                            String basePath = effect.mOtherContext.getApplicationInfo().publicSourceDir;
                            if (!TextUtils.isEmpty(basePath)) {
                                effect.mGroupId = effectRenderer.loadGroup(basePath + effect.mLocalPath);
                                effectRenderer.refreshScene();
                            }
                        } else {
                            DebugLog.logError(TAG + "-------handle load effect resPath:" + resPath);
                            effect.mGroupId = effectRenderer.loadGroup(resPath);
                            effectRenderer.refreshScene();
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts the removal of a renderer group to the GL thread. For -1, which marks a group that
     * never loaded, only prepareScene runs. Any exception inside is logged and dropped.
     */
    public void removeEffect(final int groupId) {
        if (glView != null) {
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        effectRenderer.prepareScene();
                        if (-1 != groupId) {
                            effectRenderer.removeGroup(groupId);
                        }
                    } catch (Exception e) {
                        DebugLog.logError("handleRemoveEffect have error");
                    }
                }
            });
        }
    }


    /**
     * Runs on the main thread from MSG_LOAD_SCENE. It creates a directory named by the current
     * time as fourteen digits (yyyyMMddHHmmss) and copies the base scene from disk if present,
     * otherwise from assets. It then saves every exclusive and normal effect through
     * buildEffectParams, writes app.xml, copies the shared folder and requests a bitmap; the
     * callback completes the save.
     */
    private void saveWallpaper() {
        // buildEffectParams refills savedPaths during this call, one entry per saved effect.
        savedPaths.clear();
        ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
        String format = "yyyyMMddHHmmss";
        final String saveDir = MagicFingerResources.WALLPAPER_DIR
                + new SimpleDateFormat(format).format(new Date());
        DisplayUtils.ensureDirectory(saveDir);
        if(new File(MagicFingerResources.BASE_SCENE_DIR).exists()) {
            DisplayUtils.copyDirectory(MagicFingerResources.BASE_SCENE_DIR, saveDir);
        } else {
            DisplayUtils.copyAssetsDir(MainEditorActivity.this, "baseScene", saveDir + "/baseScene");
        }

        // Exclusive categories
        Iterator iter = exclusiveInfos.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            ExclusiveInfo exclusiveInfo = (ExclusiveInfo) entry.getValue();
            EffectInfo effectInfo = exclusiveInfo.mEffectInfo;
            String resPath = effectInfo.mLocalPath;
            ArrayList<HashMap<String, String>> temp = buildEffectParams(effectInfo, resPath,
                    saveDir);
            if (temp != null && temp.size() > 0) {
                params.addAll(temp);
            }
        }
        // Normal categories
        iter = effectInfos.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            EffectInfo effectInfo = (EffectInfo) entry.getValue();
            String resPath = (String) entry.getKey();
            ArrayList<HashMap<String, String>> temp = buildEffectParams(effectInfo, resPath,
                    saveDir);
            if (temp != null && temp.size() > 0) {
                params.addAll(temp);
            }
        }
        // save app
        try {
            // app.xml carries saveName. If it cannot be created or written, the save stops here
            // and the handler gets no info.
            File wallpaperXml = new File(saveDir + "/app.xml");
            if (!wallpaperXml.exists()) {
                wallpaperXml.createNewFile();
            }
            FileOutputStream stream = new FileOutputStream(wallpaperXml);
            FileHelper.writeWallpaperXml(saveName, stream);
        } catch (Exception e) {
            e.printStackTrace();
            // A null info is reported as a failed save.
            handler.sendEmptyMessage(MSG_SAVE_DONE);
            return;
        }
        // The shared folder, which holds the images copied by writePagesConfig, is placed in the
        // save under shared/.
        DisplayUtils.copyDirectory(MagicFingerResources.SHARED_DIR, saveDir + "/shared");

        // Captured for the bitmap callback, which may run after this method returns. It is the
        // same list object as savedPaths.
        final ArrayList<String> savedPathList = savedPaths;

        // Capture the scene as a bitmap
        final Point originSize = new Point(effectRenderer.sceneWidth, effectRenderer.sceneHeight);
        // The capture uses the renderer's scene size, and the result arrives in onBitmapReady. A
        // null bitmap sends MSG_SAVE_FAILED instead of a wallpaper info.
        final JellyFishNativeWrapper.BitmapCallback callback = new JellyFishNativeWrapper.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bmp) {
                if (bmp != null) {
                    // ------> Save thumbnail
                    BitmapUtils.saveBitmapInDir(saveDir, "thumbnil", bmp);
                    // With the gallery option the thumbnail is also stored in the album as
                    // saveName.jpg and indexed by the media scanner; in video mode the video is
                    // copied there too.
                    if (saveToGallery) {
                        BitmapUtils.saveBitmapInDir(MagicFingerResources.ALBUM_DIR, saveName + ".jpg", bmp);
                        copyVideoToGallery();
                        String path = MagicFingerResources.ALBUM_DIR + "/" + saveName + ".jpg";
                        DisplayUtils.scanMediaFile(MainEditorActivity.this, path);
                    }
                    // Describe the saved wallpaper
                    LocalWallpaperInfo info = new LocalWallpaperInfo();
                    // The info records the user, the save directory, the serialized relative
                    // paths, the name and its type, and the creation time in milliseconds.
                    info.setUser_tag(AppPreferences.getUserId(MainEditorActivity.this));

                    long current = System.currentTimeMillis();
                    info.setLocal_res_path(saveDir);
                    String scenePath = AppPreferences.serialize(savedPathList);
                    info.setRes_name(saveName);
                    info.setScene_path(scenePath);
                    info.setCreate_time(current);
                    info.setIsdefault_name(saveNameType);
                    info.setSync_type(4);
                    info.setIsupload(0);
                    // config.cfg holds the serialized save directory path.
                    DisplayUtils.writeBytesToPath(AppPreferences.serialize((Object) saveDir).getBytes(),
                            saveDir + "/config.cfg");

                    // Delete temporary directory.
                    DisplayUtils.deletePath(MagicFingerResources.TMP_BG_DIR);
                    // Sent before the bitmap is recycled. The info holds only paths and values
                    // taken from it, not the bitmap.
                    handler.sendMessage(handler.obtainMessage(MSG_SAVE_DONE, info));
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                } else {
                    handler.sendEmptyMessage(MSG_SAVE_FAILED);
                }
            }
        };

        WallpaperActions.setNativeSize(effectRenderer, originSize, callback);
    }

    /**
     * Saves one effect into basePath. Its category picks a folder (1 sticker, 2 touch, 3 particle,
     * 4 transition, -2 background), and the renderer saves the group there with an id, type and
     * version descriptor. The relative path goes into savedPaths and the resource files are
     * copied. Example: category 1, group "star", basePath "/w/X" gives destPath
     * "/w/X/sticker/star", savedPaths entry "/sticker/star", and "sticker/star" passed to
     * saveGroup.
     */
    private ArrayList<HashMap<String, String>> buildEffectParams(EffectInfo effectInfo,
                                                                 String resPath, String basePath) {
        ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
        String catePath = basePath + File.separator;
        switch (effectInfo.mCategory) {
            case 1:
                catePath += "sticker";
                break;
            case 2:
                catePath += "touch";
                break;
            case 3:
                catePath += "particle";
                break;
            case 4:
                catePath += "transition";
                break;
            case -2:
                catePath += "background";
                break;
        }
        String destPath = catePath + File.separator + effectInfo.mResGroupName;

        DebugLog.logWarn("-------resPath:" + resPath);
        DebugLog.logWarn("-------destPath:" + destPath);
        // Removing basePath leaves the path with its leading separator, which the saveGroup call
        // below strips with substring(1).
        String relativePath = destPath.replace(basePath, "");
        DebugLog.logWarn("-------relateivePath:" + relativePath);

        String effectId = "0";
        String type = null, version = "1";
        // Backgrounds read id, type and version from the resource's own app xml. Other categories
        // use the item stored on the info, and their category number becomes the type.
        if (effectInfo.mCategory == -2) {
            EffectResItem resItem = MagicFingerResources
                    .loadEffectFromAppXml(MainEditorActivity.this, resPath);
            if (resItem != null) {
                effectId = resItem.getEffect_id();
                type = resItem.getCategory_id();
                version = resItem.getResource_version();
            }
        } else {
            EffectResItem mResItem = effectInfo.mResItem;
            type = "" + effectInfo.mCategory;
            if (mResItem != null) {
                effectId = mResItem.getEffect_id();
                version = mResItem.getResource_version();
            }
        }
        // An empty id or version defaults to "1". For example, an item with id "12", category 3
        // and an empty version gives "id:12;type:3;version:1".
        if (TextUtils.isEmpty(effectId)) {
            effectId = "1";
        }
        if (TextUtils.isEmpty(version)) {
            version = "1";
        }
        String paramStr = "id:" + effectId + ";" + "type:" + type + ";" + "version:" + version;
        DebugLog.logError("=======params:" + paramStr);
        effectRenderer.saveGroup(effectInfo.mGroupId, relativePath.substring(1,relativePath.length()), basePath, paramStr);
        savedPaths.add(relativePath);
        // Copy resources to the save directory
        if (effectInfo.fromApk == 1) { // From Shop
            // Package effects copy from the package's assets under data/ plus the group name;
            // local effects copy their resource directory as it is.
            FileHelper.ensureNoMediaFile(destPath);
            DisplayUtils.copyAssetsDir(effectInfo.mOtherContext, "data/" + effectInfo.mResGroupName,
                    destPath);
        } else {
            DisplayUtils.copyDirectory(resPath, destPath);
        }

        trackClick("SaveButtonEvents", effectInfo.mResGroupName + "Res");
        return params;
    }

    /**
     * Unselects and removes every applied normal effect of one category. Entries whose group id is
     * still -1, which means the GL thread has not yet stored an id, are set aside and retried by
     * removeEffectsRecursive. The engines lock is held for the whole pass, including the retry
     * sleeps.
     */
    public void removeEffectsByCategory(int category) {
        HashMap<String, EffectInfo> leftList = new HashMap<String, EffectInfo>();
        synchronized (E3dLiveWallpaperService.engines) {
            Iterator iter = effectInfos.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                EffectInfo effectInfo = (EffectInfo) entry.getValue();
                if (category == effectInfo.mCategory) {
                    // The pending entry stays in effectInfos for now; the retry removes it once
                    // its id is set.
                    if (effectInfo.mGroupId == -1) {
                        leftList.put((String) entry.getKey(), (EffectInfo) entry.getValue());
                        continue;
                    }
                    effectAdapter.setEntrySelected(effectInfo.mViewHolder, false);
                    removeEffect(effectInfo.mGroupId);
                    iter.remove();
                }
            }
            removeEffectsRecursive(leftList, 0);
        }
    }

    /**
     * Retries pending entries up to five times, sleeping 100, 200, 300, 400 and then 500 ms (1.5 s
     * in all) on the calling thread before each pass. Each pass removes entries that now have an
     * id from effectInfos and carries the rest forward; entries still at -1 after the fifth pass
     * stay in effectInfos.
     */
    private void removeEffectsRecursive(HashMap<String, EffectInfo> sources, int recursiveDeepth) {
        if (sources.size() >= 1 && recursiveDeepth < 5) { // 最多递归遍历5次，防止死循环
            int deepth = ++recursiveDeepth;
            try {
                Thread.sleep(deepth * 100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            HashMap<String, EffectInfo> leftList = new HashMap<String, EffectInfo>();
            Iterator iter = sources.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                EffectInfo effectInfo = (EffectInfo) entry.getValue();
                if (effectInfo.mGroupId == -1) {
                    leftList.put((String) entry.getKey(), (EffectInfo) entry.getValue());
                    continue;
                }

                effectAdapter.setEntrySelected(effectInfo.mViewHolder, false);

                removeEffect(effectInfo.mGroupId);
                effectInfos.remove((String) entry.getKey());
            }
            removeEffectsRecursive(leftList, deepth);
        }
    }

    /**
     * listHidden is true from the moment a touch hides the list until MSG_SHOW_LIST shows it
     * again. transformation and matrixValues are reused to read the list animation's current
     * offset, where matrix entry 5 is the Y translation. timer runs ShowListTask, and
     * pendingShowTask is the latest one so a new touch can cancel it.
     */
    boolean listHidden = false;
    Transformation transformation = new Transformation();
    float[] matrixValues = new float[9];
    Timer timer = new Timer();
    ShowListTask pendingShowTask;


    /**
     * Switches the finger effect off while editing and remembers that it did. The sort preference
     * then picks a reload: -4 reloads every group, -3 means nothing is pending, and any other
     * value reloads that one category. Both reload paths end in MSG_REFRESH_DONE, which resets the
     * preference to -3. No reload happens while getShopresShouldInit returns true.
     */
    @Override
    protected void onResume() {
        if (FingerEffectHelper.getEffectEnabled(this, false)) {
            FingerEffectHelper.setEffectEnabled(this, false);
            resumeRefresh = true;
        }
        super.onResume();
        // Closes the FAB menu if it was left open when the editor was left.
        if (!fabExpanded) {
            collapseFabMenu();
        }

        if (!AppPreferences.getShopresShouldInit(this)) {
            if (AppPreferences.getNeddSort(this) == -4) {
                MagicApplication.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadEffectGroups();
                        handler.sendEmptyMessage(MSG_REFRESH_DONE);
                    }
                });
            } else if (AppPreferences.getNeddSort(this) != -3) {
                MagicApplication.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadCategoryEffects(AppPreferences.getNeddSort(MainEditorActivity.this));
                        handler.sendEmptyMessage(MSG_REFRESH_DONE);
                    }
                });
            }
        }
        trackScreen("EditPage");

        if (glView != null) {
            glView.onResume();
        }
    }

    /**
     * Switches the finger effect back on only if onResume switched it off.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (resumeRefresh) {
            FingerEffectHelper.setEffectEnabled(this, true);
        }
        if (glView != null) {
            glView.onPause();
        }


    }

    /**
     * Back asks before discarding when changes exist; otherwise the temporary image folder is
     * deleted after the activity starts finishing.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
            DisplayUtils.deletePath(MagicFingerResources.TMP_BG_DIR); // 删除临时图片文件夹
        }
    }

    /**
     * Releases the GL view first, then deletes the shared and temporary folders, so any imported
     * files not saved are lost once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (glView != null) {
            glView.release();
        }

        DisplayUtils.deletePath(MagicFingerResources.SHARED_DIR);
        DisplayUtils.deletePath(MagicFingerResources.TMP_BG_DIR); // 删除临时图片文件夹
        effectInfos.clear();
        category = -1;
        super.onDestroy();
    }

    /**
     * The photo action, and the video and picture actions once permission is granted, first remove
     * the current background or transition from the scene and from exclusiveInfos before the next
     * screen opens. Category tabs pass their id to toggleCategory.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_editor_photo:
                trackClick("EditPageEvents", "EditPhoto");
                clearCurrentEffect();
                Intent intent = new Intent(MainEditorActivity.this, EditPhotoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_editor_exhibition:
                trackClick("EditPageEvents", "TransitionEffects");
                toggleCategory(v, 4);
                break;
            case R.id.tv_editor_finger_effect:
                trackClick("EditPageEvents", "TouchEffects");
                toggleCategory(v, 2);
                break;
            case R.id.tv_editor_magic_particle:
                trackClick("EditPageEvents", "ParticleEffects");
                toggleCategory(v, 3);
                break;
            case R.id.tv_editor_sprite:
                trackClick("EditPageEvents", "Stickers");
                toggleCategory(v, 1);
                break;
            case R.id.fab_video:
                // MainEditorPermissions asks for the permission when
                // needed before calling the annotated method.
                MainEditorPermissions.requestCameraPermission(this);
                break;
            case R.id.fab_pic:
                MainEditorPermissions.requestStoragePermission(this);
                break;
            case R.id.main_editor_fab:
                if (fabExpanded) {
                    expandFabMenu();
                } else {
                    collapseFabMenu();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays the rotation, the upward video move and the leftward picture move at the same time,
     * each in its own 500 ms set, then marks the menu open by clearing fabExpanded.
     */
    private void expandFabMenu() {
        showAnimSet.play(rotateOpenAnimator);
        showAnimSet.start();

        videoAnimSet.play(videoUpAnimator);
        videoAnimSet.start();

        picAnimSet.play(picUpAnimator);
        picAnimSet.start();

        fabExpanded = false;
    }

    /**
     * Runs the three reverse moves at the same time and marks the menu closed. onResume also calls
     * this when the menu was left open.
     */
    private void collapseFabMenu() {
        hideAnimSet.play(rotateCloseAnimator);
        hideAnimSet.start();

        hideVideoAnimSet.play(videoDownAnimator);
        hideVideoAnimSet.start();

        hidePicAnimSet.play(picDownAnimator);
        hidePicAnimSet.start();

        fabExpanded = true;
    }

    /**
     * Runs once camera permission is granted: clears the current exclusive effect and opens the
     * camera recorder with from=1.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void execute2() {
        clearCurrentEffect();
        Intent activityIntent = new Intent(MainEditorActivity.this, CameraRecorderActivity.class);
        activityIntent.putExtra("from", 1);
        startActivity(activityIntent);
    }

    /**
     * Passes the request, together with the camera rationale text, to showPermissionDialog.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    public void showCameraRationale(final PermissionRequest request) {
        showPermissionDialog(R.string.permission_camera_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onCameraDenied() {
        Toast.makeText(MainEditorActivity.this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraNeverAskAgain() {
        Toast.makeText(MainEditorActivity.this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs once storage permission is granted: clears the current exclusive effect and opens the
     * picture chooser with from=1.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStorageGranted() {
        clearCurrentEffect();
        Intent activityIntent = new Intent(MainEditorActivity.this, ChoosePicturesActivity.class);
        activityIntent.putExtra("from", 1);
        startActivity(activityIntent);
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void showStorageRationale(final PermissionRequest request) {
        showPermissionDialog(R.string.permission_storage_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStorageDenied() {
        Toast.makeText(MainEditorActivity.this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStorageNeverAskAgain() {
        Toast.makeText(MainEditorActivity.this, R.string.permission_storage_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainEditorPermissions.onPermissionResult(MainEditorActivity.this, requestCode, grantResults);
    }

    /**
     * Removes the exclusive effect of currentCategory from the renderer if it loaded, that is if
     * its group id is not -1, and drops its entry either way. hasUnsavedChanges then no longer
     * counts it, and saveWallpaper no longer writes it.
     */
    private void clearCurrentEffect() {
        ExclusiveInfo oldInfo = exclusiveInfos.get(currentCategory);
        if (oldInfo != null && oldInfo.mEffectInfo != null) {
            int groupId = oldInfo.mEffectInfo.mGroupId;
            if (groupId != -1) {
                removeEffect(groupId);
            }
        }
        exclusiveInfos.remove(currentCategory);
    }

    // 保存弹出框
    private void showSaveDialog() {
        // The left button saves under a fourteen-digit timestamp name with type 1. The right
        // button uses the typed name with type 0 and keeps the dialog open if the name is empty.
        // Both read the gallery checkbox and send MSG_SHOW_WAIT. Before showing, the list is
        // closed and the window flags are cleared so the soft keyboard appears with the dialog.
        final TextInputDialog dialog = new TextInputDialog(this);
        dialog.setDialogTitle(R.string.dialog_title_save_name);
        dialog.setLeftButton(getString(R.string.dialog_save_default), new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToGallery = dialog.isSaveToGalleryChecked();
                trackClick("EditPageEvents", "No");
                saveNameType = 1;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                saveName = simpleDateFormat.format(System.currentTimeMillis());
                dialog.dismiss();
                handler.sendEmptyMessage(MSG_SHOW_WAIT);
            }
        });
        dialog.setRightButton(getString(R.string.dialog_save_done), new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToGallery = dialog.isSaveToGalleryChecked();
                trackClick("EditPageEvents", "Yes");
                saveNameType = 0;
                saveName = dialog.getInputName();
                if (TextUtils.isEmpty(saveName)) {
                    showToast(R.string.hint_name_magic_work_empty);
                    return;
                }
                dialog.dismiss();
                handler.sendEmptyMessage(MSG_SHOW_WAIT);
            }
        });

        for (int i = 0; i < categoryGroup.getChildCount(); i++) {
            categoryGroup.getChildAt(i).setSelected(false);
        }
        category = -1;
        effectListView.setVisibility(View.GONE);
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * The menu item uses a custom action view, so its clicks are handled on that view and never
     * reach onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);

        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View saveView = item.getActionView();
        if (saveView != null) {
            TextView textView = (TextView) saveView.findViewById(R.id.toolbar_option);
            textView.setText(R.string.action_bar_save);
            saveView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick("EditPageEvents", "Save");
                    showSaveDialog();
                }
            });
        }

        return true;
    }

    /**
     * The toolbar home button mirrors back, except that a from=2 launch keeps the temporary image
     * folder when leaving without changes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                trackClick("EditPageEvents", "Back");
                if (hasUnsavedChanges()) {
                    showDiscardDialog();
                } else {
                    if (fromSource != 2) {
                        DisplayUtils.deletePath(MagicFingerResources.TMP_BG_DIR);
                    }
                    finish();
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item); // base class will handle if we cannot handle it
                break;
        }
        return ret;
    }

    /**
     * Category 4 is the only one treated as exclusive here.
     */
    public boolean isTransitionCategory(int category) {
        boolean isExclusive = category == 4;
        return isExclusive;
    }

    /**
     * Reports changes when any exclusive entry is not a default, or when any normal effect is
     * applied. Example: one default background and an empty effectInfos gives false; applying one
     * sticker makes it true.
     */
    private boolean hasUnsavedChanges() {
        boolean hasChanges = false;
        if (exclusiveInfos != null && exclusiveInfos.size() > 0) {
            Iterator iter = exclusiveInfos.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                ExclusiveInfo info = (ExclusiveInfo) entry.getValue();
                if (!info.isDefault) {
                    hasChanges = true;
                    break;
                }
            }
            if (!hasChanges) {
                hasChanges = effectInfos != null && effectInfos.size() > 0;
            }
        } else {
            hasChanges = effectInfos != null && effectInfos.size() > 0;
        }
        return hasChanges;
    }

    /**
     * Discard deletes the temporary images and finishes the activity; cancel only dismisses the
     * dialog.
     */
    private void showDiscardDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setDialogTitle(R.string.dialog_save_quit_title);
        dialog.setDialogMessage(R.string.dialog_save_quit_content);
        dialog.setLeftButton(getString(R.string.text_discard), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DisplayUtils.deletePath(MagicFingerResources.TMP_BG_DIR); // 删除临时图片文件夹
                finish();
            }
        });
        dialog.setRightButton(getString(R.string.text_cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }




    /**
     * Tests two bands measured up from the bottom of the screen. The lower band is 180 dp tall and
     * sits above the bottom layout height, excluding the rightmost 180 dp; the upper band runs
     * from topToolbarHeight to the lower band's top. Example: on a 1080x1920 screen at density 3
     * (540 px) with height 300, the lower band is y in (1080, 1620) with x < 540, and the upper
     * band is y from the top limit to 1080.
     */
    private boolean isTouchInsideList(float x, float y, int topToolbarHeight,
                                      int effectionLayoutHeight) {
        boolean insideGLView = false;
        boolean insideList = false;

        int fixHeight = ScreenUtils.dipToPx(getResources(), 180);
        int startHeight = ScreenUtils.getScreenSize(this).y - effectionLayoutHeight - fixHeight;
        int screenWidth = ScreenUtils.getScreenSize(this).x - fixHeight;
        int endHeight = ScreenUtils.getScreenSize(this).y - effectionLayoutHeight;

        if (y > startHeight && y < endHeight && x < screenWidth) {
            insideGLView = true;
        }
        if (y > topToolbarHeight && y < startHeight) {
            insideList = true;
        }

        return insideGLView || insideList;
    }

    /**
     * On a touch-down inside the bands while the list is visible, slides the list and the FAB down
     * out of sight, starting from wherever a running list animation has reached, and marks the
     * list hidden. When the first pointer lifts, ShowListTask is scheduled for 700 ms later to
     * bring the list back, and a new touch-down cancels it. The event is always passed on to the
     * normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int pointerId = event.getActionIndex(); // 点触的下标，即多点触控的第N个手指
        final float touchedX = event.getX();
        final float touchedY = event.getY();
        int _o_toolbarHeight = toolbar.getHeight();
        int _o_statusbarHeight = ScreenUtils
                .getStatusBarHeight();
        int _o_topHeight = _o_toolbarHeight + _o_statusbarHeight;

        int _o_screenHeight = ScreenUtils.getScreenSize(this).y;
        int _o_glHeight = glView.getHeight();
        int _o_statusbarHeight2 = ScreenUtils
                .getStatusBarHeight();
        int _o_bottomHeight = categoryGroup.getHeight()
                + effectListView.getHeight();

        // The category bar height cancels out, so this equals screen height minus GL height minus
        // status bar height plus list height. It is passed to isTouchInsideList as the bottom
        // layout height.
        int topLimitY = _o_topHeight;
        int bottomLimitY = _o_screenHeight - _o_glHeight
                - _o_statusbarHeight2 - categoryGroup.getHeight()
                + _o_bottomHeight;
        boolean listVisible = effectListView.isShown();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (pointerId == 0) {
                    if (pendingShowTask != null) {
                        pendingShowTask.cancel();
                    }
                }
                // Touches outside both bands, or made while the list is already hidden, pass
                // straight through without animating.
                if (!listVisible || !isTouchInsideList(touchedX, touchedY, topLimitY, bottomLimitY)) {
                    break;
                }
                // 隐藏List
                float listOldTop = 0;
                // Reading the current Y translation lets a hide that interrupts a running show
                // start from the list's present position instead of jumping.
                Animation animation = effectListView.getAnimation();
                if (animation != null) {
                    animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
                            transformation);
                    Matrix temp = transformation.getMatrix();
                    temp.getValues(matrixValues);
                    listOldTop = matrixValues[5];

                }
                float listYTranlate = effectListView.getHeight();
                float newTopLimitY = listOldTop;
                float listNewTop = listYTranlate;
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                        newTopLimitY, listNewTop);
                // The FAB travels the list height plus its own height and keeps its end position.
                // When its 500 ms animation ends, the list is set to GONE.
                TranslateAnimation translateAnimationFab = new TranslateAnimation(0, 0,
                        newTopLimitY, listNewTop + fabLayout.getHeight()); // 加上FAB的高度

                translateAnimation.setDuration(400);
                translateAnimationFab.setDuration(500);
                translateAnimationFab.setFillAfter(true);

                translateAnimationFab.setAnimationListener(new Animation.AnimationListener() {

                    @Override public void onAnimationStart(Animation animation) {

                    }

                    @Override public void onAnimationRepeat(Animation animation) {

                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        effectListView.setVisibility(View.GONE);
                    }

                });

                categoryGroup.bringToFront(); // 固定到上方
                effectListView.startAnimation(translateAnimation);
                fabLayout.startAnimation(translateAnimationFab);
                // INVISIBLE keeps the list's space during the slide, and the FAB's listener
                // switches it to GONE at the end.
                effectListView.setVisibility(View.INVISIBLE);
                listHidden = true;
                break;
            case MotionEvent.ACTION_UP:
                // Each lift schedules a new task. The Timer runs it on its own thread, which is
                // why ShowListTask only posts a message.
                if (pointerId == 0) {
                    try {
                        pendingShowTask = new ShowListTask();
                        timer.schedule(pendingShowTask, 700);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                }

                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Posts MSG_SHOW_LIST to the handler so that showEffectList runs on the main thread instead of
     * the timer thread.
     */
    private class ShowListTask extends TimerTask { // 直接显示列表

        @Override
        public void run() {
            Message message = Message.obtain(handler, MSG_SHOW_LIST);
            message.sendToTarget();

        }

    }

    /**
     * Slides the list up from its own height to 0 over 800 ms and the FAB up from the list height
     * plus its own height over 700 ms. The list is made visible at once so it animates in place,
     * and the new FAB animation replaces the one that held it down.
     */
    private void showEffectList() {
        // Animation
        float newTopLimitY = effectListView.getHeight(); // 从子列表高度 开始
        float listNewTop = 0;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                newTopLimitY, listNewTop);
        TranslateAnimation translateAnimationFab = new TranslateAnimation(0, 0,
                newTopLimitY + fabLayout.getHeight(), listNewTop); // 加上FAB的高度

        translateAnimationFab.setDuration(700);
        translateAnimation.setDuration(800);

        categoryGroup.bringToFront(); // 固定到上方
        effectListView.startAnimation(translateAnimation);
        fabLayout.startAnimation(translateAnimationFab);


        effectListView.setVisibility(View.VISIBLE);
        listHidden = false;

    }

    /**
     * Works only in video mode and only when a video was found. It copies the video into the album
     * as saveName plus the original extension, so ".../clip.mp4" saved as "Sea" becomes "Sea.mp4",
     * then asks the media scanner to index it. A failed copy is printed and the save goes on.
     */
    private void copyVideoToGallery() {
        int diyMode = AppPreferences.getDiyMode(this);
        if (1 != diyMode || videoFile == null) {
            return;
        }

        String videoPath = videoFile.getAbsolutePath();
        String suffix = "";
        int diax = videoPath.lastIndexOf(".");
        if (diax > 0) {
            suffix = videoPath.substring(diax);
        }
        String toFilePath = MagicFingerResources.ALBUM_DIR + File.separator + saveName + suffix;
        try {
            DisplayUtils.copyFile(videoFile.getAbsolutePath(), toFilePath);
            DisplayUtils.scanMediaFile(this, toFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
