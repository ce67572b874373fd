/*
 * Shows a two-column grid of popular online wallpapers, with pull-to-refresh, paged load-more, and
 * optional native and xf ad slots. Network calls run on the application's shared executor. Their
 * results come back as messages to the handler, which is where the list, adapter and views are
 * changed after a fetch. onActivityCreated starts the first load, and MSG_INITIAL_LOAD builds the
 * adapter over the shared wallpapers list. Later refreshes and load-mores change that same list
 * and notify the view. The ad callbacks either switch ad slots on the adapter or keep the ads in
 * pendingGdtAds until the adapter exists.
 */
package com.ralneza.waller.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralneza.waller.R;
import com.ralneza.waller.adapter2.WallpaperListAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.bean.OnlineWallpaperResult;
import com.ralneza.waller.bean.XfAdItem;
import com.ralneza.waller.net.InvisibleUserRequest;
import com.ralneza.waller.net.ad.XfAdsFetcher;
import com.ralneza.waller.request.wallpaper.WallpaperListClient;
import com.ralneza.waller.utils.AppConfig;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.GridSpacingItemDecoration;
import com.ralneza.waller.view.LoadMoreRecyclerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

public class HomePopularFragment extends BaseFragment implements NativeAD.NativeAdListener {

    /**
     * Message codes read by the handler below. MSG_SEARCH_RESULT is also passed to
     * InvisibleUserRequest as the code for its reply.
     */
    private static final int MSG_INITIAL_LOAD = 0;
    private static final int MSG_REFRESH = 1;
    private static final int MSG_LOAD_MORE = 2;
    private static final int MSG_LIST_EMPTY = 3;
    private static final int MSG_XF_AD_LOADED = 4;
    private static final int MSG_XF_AD_FAILED = 5;
    private static final int MSG_SEARCH = 32;
    private static final int MSG_SEARCH_RESULT = 48;

    /**
     * The tab ids are set in the constructor. Only TAB_POPULAR is passed to WallpaperListClient.
     */
    private final int TAB_ALL;
    private final int TAB_POPULAR;
    private final int TAB_NEW;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreRecyclerView recyclerView;

    private ArrayList<OnlineWallpaperInfo> wallpapers;
    private Point itemSize;
    private boolean hasMore;
    private WallpaperListAdapter adapter;
    /**
     * Written on the executor thread by loadWallpapers and loadMore. Its more flag is copied into
     * hasMore, which decides whether the next loadMore fetches anything.
     */
    private OnlineWallpaperResult wallpaperResult; // popular result
    private int page;
    private boolean gdtAdEnabled;
    private ArrayList<XfAdItem> xfAds;
    private boolean xfAdEnabled;
    /**
     * Native ads that arrive before the adapter exists. updateList hands them to the adapter and
     * then clears this field.
     */
    private ArrayList<NativeADDataRef> pendingGdtAds;
    private RelativeLayout loadingView;
    /**
     * WallpaperListAdapter is also given this handler, so messages can come from it as well as
     * from the background fetches.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INITIAL_LOAD:
                    // Builds the adapter. When xf ads are enabled and none are held yet, the
                    // loading view stays up until MSG_XF_AD_LOADED or MSG_XF_AD_FAILED hides it.
                    updateList(false, 0);
                    if (xfAdEnabled && (xfAds == null || xfAds.size() == 0)) {
                        //去加载私有广告
                        loadXfAds();
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_REFRESH:
                    if (msg.obj != null) {
                        // A refresh swaps the list contents in place. A null payload keeps the old
                        // rows, but updateList still stops the spinner.
                        wallpapers.clear();
                        wallpapers.addAll((ArrayList<OnlineWallpaperInfo>) msg.obj);
                    }
                    updateList(true, 1);
                    break;
                case MSG_LOAD_MORE:
                    // The footer is removed first, then the new rows are appended. The grid is
                    // only notified if an adapter has been built.
                    updateList(true, 2);
                    if (msg.obj != null) {
                        wallpapers.addAll((ArrayList<OnlineWallpaperInfo>) msg.obj);
                        if (adapter != null) {
                            recyclerView.notifyDataChanged();
                        }
                    }
                    break;
                case MSG_LIST_EMPTY:
                    // Sent by loadMore once hasMore is false. Turning auto load-more off stops
                    // further footers and requests.
                    recyclerView.removeLoadMoreItem();
                    recyclerView.setAutoLoadMoreEnable(false);
                    showResToast(R.string.hint_list_empty);
                    break;
                case MSG_XF_AD_LOADED:
                    loadingView.setVisibility(View.GONE);
                    // The adapter is set to null while a search reload is pending, as below.
                    if (xfAds != null && xfAds.size() > 0 && adapter != null) {
                        // The second flag keeps the current native-ad setting and the third
                        // switches xf slots on, matching how the ad callbacks below pass them.
                        adapter.setAdFlags(false, gdtAdEnabled, true);
                        recyclerView.setXfAdEnable(true);
                        adapter.setXfAds(xfAds);//先设置广告
                        adapter.notifyDataSetChanged();//然后通知变更
                    }
                    break;
                case MSG_XF_AD_FAILED:
                    loadingView.setVisibility(View.GONE);
                    AppPreferences.setGdtAd(activity, 0);//加载失败则不加载。下次
                    if (!(adapter == null)) {
                        adapter.setAdFlags(false, gdtAdEnabled, false);
                        recyclerView.setXfAdEnable(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_SEARCH:
                    search(msg.obj.toString());
                    break;
                case MSG_SEARCH_RESULT:
                    if (msg.arg1 == 0) {//成功执行刷新操作
                        // A successful reply drops the adapter and the rows, and reloads with type
                        // 0. MSG_INITIAL_LOAD then builds a fresh adapter.
                        adapter = null;
                        wallpapers.clear();
                        loadWallpapers(0);
                    } else {
                        // On failure the reply's obj is shown as text, so it must be non-null
                        // here.
                        showToast(msg.obj.toString());
                    }
                    break;
            }
        }
    };

    public HomePopularFragment() {
        TAB_ALL = 0;
        TAB_POPULAR = 1;
        TAB_NEW = 2;
        wallpapers = new ArrayList<>();
        itemSize = new Point();
        page = 0;
        xfAds = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen width minus three 4dp gaps, split over two columns. For example, at 1080px wide
        // with 4dp = 12px: (1080 - 36) / 2 = 522.
        itemSize.x = (DisplayUtils.getScreenSize(MagicApplication.getInstance()).x - DisplayUtils.dpToPx(getResources(), 4) * 3) / 2;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cell height follows the screen aspect ratio, minus 112px. For example, 1920 * 522 /
        // 1080 = 928, and 928 - 112 = 816.
        itemSize.y = (int) (dm.heightPixels * itemSize.x * 1.0f / dm.widthPixels - 112.0f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_popular, container, false);
        initViews(view);
        setupViews(view);
        return view;
    }

    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.wallpaper_list);
        loadingView = (RelativeLayout) view.findViewById(R.id.home_popular_wait);
    }

    private void setupViews(View view) {
        //是否启用广告位
        if (AppPreferences.getGdtAd(activity) == 1) {
            gdtAdEnabled = true;
        } else {
            gdtAdEnabled = false;
        }
        if (AppPreferences.getXdAd(activity) == 1) {
            xfAdEnabled = true;
        } else {
            xfAdEnabled = false;
        }
        if (gdtAdEnabled) {
            // The request count is AppConfig.PREVIEW_COLUMNS, which onADLoaded overwrites with the
            // number received. For example, 3 ads received means the next request asks for 3. This
            // fragment receives the callbacks.
            new NativeAD(activity, "YOUR_GDT_APP_ID", "YOUR_GDT_POSITION_ID", this).loadAD(AppConfig.PREVIEW_COLUMNS);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setTouchEnable(true);
        // Two columns, matching the width split used for itemSize.x.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 2,
                false, false, false, gdtAdEnabled, xfAdEnabled));
        recyclerView.setBackToTopView(view, R.id.popular_backtop_layout);
        recyclerView.initAnimations();
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_assist_normal_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Type 1 replaces the current list with the fetched first page.
                loadWallpapers(1);
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // load-more runs 200ms after the footer callback, on the main thread via
                // postDelayed.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingView.setVisibility(View.VISIBLE);
        loadWallpapers(0);
    }

    /**
     * loadType 0 appends and builds the adapter. loadType 1 replaces the list for pull-to-refresh.
     * The fetch runs on the shared executor and the result is posted to the handler. Offline, the
     * spinner and loading view are cleared and a toast is shown.
     */
    private void loadWallpapers(final int loadType) {
        if (NetworkUtils.isAnyNetworkConnected(activity)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    WallpaperListClient request = new WallpaperListClient(activity, TAB_POPULAR);
                    // Always requests page 0, so both the first load and a refresh start from the
                    // first page.
                    wallpaperResult = request.fetchWallpapers(0);
                    if (wallpaperResult != null) {
                        ArrayList<OnlineWallpaperInfo> onlineWpList = wallpaperResult.wallpaper;
                        hasMore = wallpaperResult.more;
                        // For type 0 the rows are added on the executor thread before the message
                        // is posted, so the adapter built on MSG_INITIAL_LOAD already sees them.
                        if (loadType == 0 && onlineWpList != null) {
                            wallpapers.addAll(onlineWpList);
                            handler.sendEmptyMessage(MSG_INITIAL_LOAD);
                        } else if (loadType == 1) {
                            handler.sendMessage(handler.obtainMessage(MSG_REFRESH, onlineWpList));
                        } else {
                            DebugLog.logError("popular fragment request onlineWpList is null!");
                        }
                    } else {
                        DebugLog.logError("popular fragment request mOnlineWallpaperResult is null!");
                        // Posted to the handler because the spinner and loading view may only be
                        // touched on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                loadingView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        } else {
            swipeRefreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            showResToast(R.string.network_not_available);
        }
    }

    /**
     * 加载私有广告
     */
    private void loadXfAds() {
        if (NetworkUtils.isAnyNetworkConnected(activity)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    XfAdsFetcher xfAdsFetcher = new XfAdsFetcher(activity);
                    // Replaces xfAds with the fetch result, which may be null. The check below and
                    // the handler both test for null.
                    xfAds = xfAdsFetcher.fetchAds();
                    if (xfAds != null && xfAds.size() > 0) {
                        // THUMB_COLUMNS is set to the number of xf ads received.
                        AppConfig.THUMB_COLUMNS = xfAds.size();
                        handler.sendEmptyMessage(MSG_XF_AD_LOADED);
                    } else {
                        handler.sendEmptyMessage(MSG_XF_AD_FAILED);
                        DebugLog.logError("home popular xfad request result is null");
                    }
                }
            });

        } else {
            // Offline, only the loading view is hidden. No ad message is sent, so xf slots stay
            // off.
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * With refresh false, this builds the adapter with only native ads already received switched
     * on, and the ad callbacks switch slots on later. loadType only matters when refresh is true:
     * 1 is a refresh and 2 is a load-more.
     */
    private void updateList(boolean refresh, int loadType) {
        if (refresh) {
            if (loadType == 1) {
                swipeRefreshLayout.setRefreshing(false);
                // The list was replaced, so the whole grid is rebound.
                if (adapter != null) {
                    recyclerView.notifyDataChanged();
                }
            } else if (loadType == 2) {
                // For a load-more only the footer is removed. The handler then adds the new rows to
                // wallpapers.
                recyclerView.removeLoadMoreItem();
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            // The adapter is built over the shared wallpapers list, so later addAll calls plus a
            // notify show new rows without building a new adapter.
            adapter = new WallpaperListAdapter(activity, handler, wallpapers, itemSize, 2, false);
            recyclerView.setAdapter(adapter);
            // Every ad slot starts off. Native ads already received are switched on just below,
            // and xf ads later by MSG_XF_AD_LOADED.
            adapter.setAdFlags(false, false, false);
            recyclerView.setGdtAdEnable(false);
            recyclerView.setXfAdEnable(false);
            recyclerView.setAdEnable(false);
            if (pendingGdtAds != null) {
                adapter.setGdtAds(pendingGdtAds);
                adapter.setAdFlags(false, true, false);
                recyclerView.setGdtAdEnable(true);
                pendingGdtAds = null;
            }
            // Auto load-more follows the more flag of the last fetch.
            recyclerView.setAutoLoadMoreEnable(hasMore);
        }
    }

    private void search(final String name) {
        if (NetworkUtils.isAnyNetworkConnected(activity)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The reply arrives at the handler as MSG_SEARCH_RESULT, and the handler
                    // treats arg1 == 0 as success.
                    InvisibleUserRequest mInvisibleUserRequest = new InvisibleUserRequest(activity, handler, MSG_SEARCH_RESULT);
                    mInvisibleUserRequest.setInvisibleUser(name, 1);
                }
            });
        } else {
            showResToast(R.string.network_not_available);
        }
    }

    private void loadMore() {
        if (NetworkUtils.isAnyNetworkConnected(activity)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (wallpapers != null) {
                        int index = wallpapers.size();
                        // Assumes 12 rows per page. Integer division means 24 rows and 30 rows
                        // both give page 2.
                        page = index / 12;
                    } else {
                        page = 0;
                    }
                    if (hasMore) {
                        WallpaperListClient request = new WallpaperListClient(activity, TAB_POPULAR);
                        wallpaperResult = request.fetchWallpapers(page);
                        if (wallpaperResult != null) {
                            ArrayList<OnlineWallpaperInfo> onlineWpList = wallpaperResult.wallpaper;
                            hasMore = wallpaperResult.more;
                            // The payload may be null. The handler then only removes the footer.
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_MORE, onlineWpList));
                        } else {
                            DebugLog.logError("explore fragment popular wp pullup request result is null!");
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_LIST_EMPTY);
                    }
                }
            });
        } else {
            // Offline, the footer is removed at once so the grid doesn't keep showing it.
            recyclerView.removeLoadMoreItem();
            showResToast(R.string.network_not_available);
        }
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        // If ads arrive before the adapter exists, they are kept for updateList. If the list is
        // empty, ads are turned off in preferences, which setupViews reads next time.
        if (adapter != null && list.size() > 0) {
            // Stores the count received, so setupViews asks for that many ads next time.
            AppConfig.PREVIEW_COLUMNS = list.size();
            // The cast assumes the SDK hands over an ArrayList.
            adapter.setGdtAds((ArrayList<NativeADDataRef>) list);
            adapter.setAdFlags(false, true, xfAdEnabled);
            recyclerView.setGdtAdEnable(true);
            adapter.notifyDataSetChanged();
        } else if (list.size() > 0) {
            AppConfig.PREVIEW_COLUMNS = list.size();
            pendingGdtAds = (ArrayList<NativeADDataRef>) list;
        } else {
            Log.e("gdt", "AD_DEMO NOADReturn");
            if (!(adapter == null)) {
                adapter.setAdFlags(false, false, xfAdEnabled);
                recyclerView.setGdtAdEnable(false);
                adapter.notifyDataSetChanged();
            }
            // An empty result turns native ads off in preferences as well.
            AppPreferences.setGdtAd(activity, 0);
        }
    }

    @Override
    public void onNoAD(int i) {
        Log.e("gdt", "AD_DEMO ONNoAD:" + i);
        // Writing 0 makes setupViews skip the native-ad request on the next view creation.
        AppPreferences.setGdtAd(activity, 0);//加载失败则不加载。下次
        // Callbacks can arrive before onCreateView or after a search reload, so both fields are
        // checked.
        if (!(adapter == null || recyclerView == null)) {
            adapter.setAdFlags(false, false, xfAdEnabled);
            recyclerView.setGdtAdEnable(false);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
        if (adapter != null) {
            try {
                // adTitleViews is keyed by ad title. A missing key throws, and the exception is
                // caught and printed, leaving the view unchanged.
                adapter.adTitleViews.get(nativeADDataRef.getTitle()).setText(adapter.getAdButtonText(nativeADDataRef));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, int i) {
        Log.e("gdt", "AD_DEMO onADError:" + i);
    }
}
