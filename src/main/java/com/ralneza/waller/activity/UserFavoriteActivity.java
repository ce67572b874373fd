/*
 * Shows a two-column, paged grid of online wallpapers whose kind comes from the "online_wp_type"
 * intent extra, which also picks the toolbar title. Pages are fetched by WallpaperListClient on
 * the application executor, and each result reaches the UI only as a message to the handler. The
 * first page replaces the list and builds or refreshes the adapter. Later pages are appended, with
 * the page number derived from how many items are already held. The fields wallpapers, hasMore and
 * result are written on the executor thread and read on the main thread.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter2.WallpaperListAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.bean.OnlineWallpaperResult;
import com.ralneza.waller.request.wallpaper.WallpaperListClient;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.GridSpacingItemDecoration;
import com.ralneza.waller.view.LoadMoreRecyclerView;

import java.util.ArrayList;

public class UserFavoriteActivity extends BaseAppCompatActivity {

    /**
     * Handler codes sent by the load methods: a first page with a list, a further page, no further
     * pages, and a first page whose list was null.
     */
    private final static int TYPE_FEEDS_STATE = 0;
    private final static int MSG_LOAD_MORE_DONE = 1;
    private final static int MSG_NO_MORE = 2;
    private final static int MSG_SHOW_EMPTY = 4;

    private OnlineWallpaperResult result;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private WallpaperListAdapter adapter;
    private RelativeLayout loadingView;
    private RelativeLayout emptyView;

    /**
     * Values 0 to 3 choose a title in updateTitle, and the same value is handed to
     * WallpaperListClient to select what it fetches.
     */
    private int wallpaperType;
    /**
     * Copied from the last result's more flag. loadNextPage fetches only while it is true, and
     * updateList uses it to enable auto-loading when the adapter is first made.
     */
    private boolean hasMore;
    private ArrayList<OnlineWallpaperInfo> wallpapers = new ArrayList<>();
    private Point itemSize = new Point();
    private int pageIndex = 0;

    /**
     * Created along with the activity, so handleMessage runs on the main thread and may touch
     * views even though messages come from executor threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case TYPE_FEEDS_STATE:
                    emptyView.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.GONE);
                    // updateList(false) stops the refresh spinner and shows the list that
                    // loadFirstPage just stored in wallpapers.
                    updateList(false);
                    break;
                case MSG_LOAD_MORE_DONE:
                    // The load-more footer is removed first, so a null or empty page still clears
                    // it without adding items.
                    updateList(true);
                    ArrayList<OnlineWallpaperInfo> wallpaperPage = (ArrayList<OnlineWallpaperInfo>) msg.obj;
                    if (wallpaperPage != null && wallpaperPage.size() > 0) {
                        wallpapers.addAll(wallpaperPage);
                        recyclerView.notifyDataChanged();
                    }
                    break;
                case MSG_NO_MORE:
                    recyclerView.removeLoadMoreItem();
                    // Auto-load is switched off here, and updateList switches it on only when it
                    // first creates the adapter, so a later pull-to-refresh leaves it off.
                    recyclerView.setAutoLoadMoreEnable(false);
                    showToast(R.string.hint_list_empty);
                    break;
                case MSG_SHOW_EMPTY:
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_favorite;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // Defaults to 0, the feeds title, when the extra is absent.
        wallpaperType = intent.getIntExtra("online_wp_type", 0);
    }

    @Override
    protected void initData() {
        initToolbar("");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.user_favorite_swiperefresh_layout);
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.user_favorite_wallpaper_list);
        loadingView = (RelativeLayout) findViewById(R.id.user_favorite_wait);
        emptyView = (RelativeLayout) findViewById(R.id.user_favorite_nowork_remind);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // A pull refetches page 0, and its result goes through TYPE_FEEDS_STATE, which
                // replaces the whole list rather than appending.
                loadFirstPage();
            }
        });

        recyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Load the next page after a short delay
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 200);
            }
        });
    }

    @Override
    protected void onViewsReady() {
        updateTitle();
        // itemSize is filled here, before any load starts, so it already holds its values when
        // updateList hands it to the adapter.
        computeItemSize();
        refreshLayout.setColorSchemeResources(R.color.theme_assist_normal_color);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 2, false));
        loadingView.setVisibility(View.VISIBLE);
        loadFirstPage();
    }

    private void updateTitle() {
        switch (wallpaperType){
            case 0:
                setToolbarTitle(R.string.explore_category_feeds);
                break;
            case 1:
                setToolbarTitle(R.string.explore_category_popular);
                break;
            case 2:
                setToolbarTitle(R.string.explore_category_new);
                break;
            case 3:
                setToolbarTitle(R.string.home_me_favorites);
                break;
            default:
                break;
        }

    }

    private void loadFirstPage() {
        // First check is Network connected? If not toast a message
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    WallpaperListClient client = new WallpaperListClient(UserFavoriteActivity.this, wallpaperType);
                    // Page 0 is the first page, and a non-null result overwrites wallpapers and
                    // hasMore outright.
                    result = client.fetchWallpapers(0);
                    if (result != null) {
                        wallpapers = result.wallpaper;
                        hasMore = result.more;
                        if (wallpapers != null) {
                            handler.sendEmptyMessage(TYPE_FEEDS_STATE);
                        } else {
                            // A result whose list is null shows the empty view instead of the
                            // grid.
                            handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                        }
                    }
                    else {
                        DebugLog.logError("explore fragment feeds wp pulldown request result is null!");
                        // The fetch failed, and the UI reset is posted because this code runs on
                        // the executor thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                loadingView.setVisibility(View.GONE);
                                showToast(R.string.hint_loading_failed);
                            }
                        });
                    }
                }
            });
        } else { // No network connection
            refreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            showToast(R.string.network_not_available);
        }
    }

    private void computeItemSize() {
        // Two columns with three 4 dp gaps (both edges and the middle). On a 1080-pixel-wide
        // screen where dpToPx gives 12 for 4 dp, the width is (1080 - 36) / 2 = 522.
        itemSize.x = (DisplayUtils.getScreenSize(MagicApplication.getInstance()).x -
                DisplayUtils.dpToPx(getResources(), 4) * 3) / 2; // Setting the item width
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The height keeps the display's aspect ratio for that width, then subtracts 112 pixels.
        // For a 1080 x 1920 display and width 522, 1920 * 522 / 1080 = 928, giving 816.
        itemSize.y = (int) (dm.heightPixels * itemSize.x * 1.0f / dm.widthPixels - 112);
    }

    private void loadNextPage() {
        // First check is Network connected? If not toast a message
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (wallpapers != null) {
                        int n = wallpapers.size();
                        // Each page is taken as 12 items. With 24 loaded, 24 / 12 = 2 is
                        // requested, and a partial count such as 30 also gives 2.
                        pageIndex = n / 12;
                    } else {
                        pageIndex = 0;
                    }
                    // When hasMore is false nothing is fetched and MSG_NO_MORE ends auto-loading.
                    // A null result sends no message.
                    if (hasMore) {
                        WallpaperListClient client = new WallpaperListClient(UserFavoriteActivity.this, wallpaperType);
                        result = client.fetchWallpapers(pageIndex);
                        if (result != null) {
                            ArrayList<OnlineWallpaperInfo> wallpaperPage = result.wallpaper;
                            hasMore = result.more;
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_MORE_DONE, wallpaperPage));
                        }
                    }
                    else {
                        handler.sendEmptyMessage(MSG_NO_MORE);
                    }
                }
            });
        } else {
            // loadNextPage is called from a runnable posted to the list view, so this branch is on
            // the main thread and can change views directly.
            recyclerView.removeLoadMoreItem();
            showToast(R.string.network_not_available);
        }
    }

    /**
     * true only drops the footer. false is the first-page path, which stops the refresh spinner
     * and either creates the adapter over wallpapers or hands the existing adapter the new list.
     */
    private void updateList(boolean loadMoreDone) {
        if (loadMoreDone) {
            recyclerView.removeLoadMoreItem();
        } else {
            refreshLayout.setRefreshing(false);
            if (adapter == null) {
                adapter = new WallpaperListAdapter(UserFavoriteActivity.this,
                        wallpapers, itemSize, 3, false);
                recyclerView.setAdapter(adapter);
                recyclerView.setAutoLoadMoreEnable(hasMore);
            } else {
                adapter.setWallpapers(wallpapers);
                recyclerView.notifyDataChanged();
            }
        }
    }
}
