/*
 * Shows a two-column grid of online wallpapers with pull-to-refresh, paged load-more, a banner ad
 * and two kinds of in-list ads: gdt native ads and Xf ads. Network work runs on the application
 * executor. Worker threads store their results in fields, then post a code to messageHandler,
 * which updates the views and the adapter. A full load always fetches page 0, rebuilds the adapter
 * through refreshAdapter(false) and, when Xf ads are enabled but none are held, goes on to
 * loadXfAds; load-more appends pages to the existing list. Ads that arrive before the adapter
 * exists are kept in fields and applied when refreshAdapter builds it, and ad failures write 0
 * back to the gdt preference.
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

import com.easy3d.mini.AdListener;
import com.easy3d.mini.AdView;
import com.ralneza.waller.R;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.adapter2.WallpaperListAdapter;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.bean.OnlineWallpaperResult;
import com.ralneza.waller.bean.XfAdItem;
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

public class HomeFeedsFragment extends BaseFragment implements View.OnClickListener, NativeAD.NativeAdListener{

    /**
     * Message codes for messageHandler. MSG_REFRESH carries the new page in msg.obj; the other
     * codes carry nothing.
     */
    private static final int MSG_WALLPAPER_LOADED = 0;
    private static final int MSG_REFRESH = 1;
    private static final int MSG_EMPTY = 2;
    private static final int MSG_XF_ADS_LOADED = 3;
    private static final int MSG_XF_ADS_FAILED = 4;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private RelativeLayout loadingLayout;
    private AdView bannerAdView;

    /**
     * The list shared with the adapter built in refreshAdapter. A full load replaces this
     * reference with the server's list, while load-more appends to it in place and then notifies
     * the recycler view.
     */
    private ArrayList<OnlineWallpaperInfo> wallpapers = new ArrayList<>();
    /**
     * Last server result, written by whichever worker ran last; only its wallpaper list and more
     * flag are read.
     */
    private OnlineWallpaperResult wallpaperResult;
    /**
     * Native ads kept so that refreshAdapter can hand them to each newly built adapter; null until
     * onADLoaded receives a non-empty list.
     */
    private ArrayList<NativeADDataRef> gdtAds;
    private WallpaperListAdapter feedsAdapter;
    /**
     * Server's flag for further pages. refreshAdapter reads it to enable auto load-more, and
     * loadMoreWallpapers reads it to choose between fetching and sending MSG_EMPTY.
     */
    private boolean hasMore;
    /**
     * Page index for the next load-more request, recomputed from the list size each time.
     */
    private int page = 0;
    /**
     * Read from AppPreferences in initListeners: a stored value of 1 enables an ad kind, and any
     * other value disables it.
     */
    private boolean gdtAdEnabled;
    private boolean xfAdEnabled;
    /**
     * Cell size in pixels, computed by initItemSize and passed to every adapter.
     */
    private Point itemSize = new Point();

    private ArrayList<XfAdItem> xfAds = new ArrayList<>();
    /**
     * Created without a Looper argument, so the handler is bound to the thread that constructs the
     * fragment and handleMessage runs there; workers use it to reach that thread before they touch
     * views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_WALLPAPER_LOADED:
                    // A full load builds a fresh adapter. While Xf ads are fetched the loading
                    // layout stays visible, and MSG_XF_ADS_LOADED or MSG_XF_ADS_FAILED hides it;
                    // otherwise it is hidden here.
                    refreshAdapter(false);
                    if (xfAdEnabled && (xfAds == null || xfAds.size() == 0)) {
                        loadXfAds();
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    break;
                case MSG_REFRESH:
                    // Removes the load-more footer first, then appends the page to the same list
                    // the adapter holds.
                    refreshAdapter(true);
                    if (msg.obj != null && ((ArrayList<OnlineWallpaperInfo>) msg.obj).size() > 0) {
                        wallpapers.addAll((ArrayList<OnlineWallpaperInfo>) msg.obj);
                        recyclerView.notifyDataChanged();
                    }
                    break;
                case MSG_EMPTY:
                    // No more pages: the footer is removed and auto load-more is turned off; a
                    // later full load sets it again from hasMore.
                    recyclerView.removeLoadMoreItem();
                    recyclerView.setAutoLoadMoreEnable(false);
                    showResToast(R.string.hint_list_empty);
                    break;
                case MSG_XF_ADS_LOADED:
                    loadingLayout.setVisibility(View.GONE);
                    // feedsAdapter exists here because only loadXfAds sends this code, and
                    // loadXfAds is only called from the MSG_WALLPAPER_LOADED case after
                    // refreshAdapter(false) has built the adapter.
                    if (xfAds != null && xfAds.size() > 0) {
                        feedsAdapter.setXfAds(xfAds);
                        feedsAdapter.setAdFlags(true, gdtAdEnabled, true);
                        recyclerView.setXfAdEnable(true);
                        feedsAdapter.notifyDataSetChanged();
                    }
                    break;

                case MSG_XF_ADS_FAILED:
                    loadingLayout.setVisibility(View.GONE);
                    // Writes 0 to the gdt preference, so the next initListeners reads gdtAdEnabled
                    // as false and requests no native ads; the current field is unchanged and is
                    // still passed below.
                    AppPreferences.setGdtAd(activity, 0);
                    if (feedsAdapter != null) {
                        feedsAdapter.setAdFlags(true, gdtAdEnabled, false);
                        recyclerView.setXfAdEnable(false);
                        feedsAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound before initListeners, which configures them and reads the ad
        // preferences.
        View view = inflater.inflate(R.layout.fragment_home_feeds, null);
        bindViews(view);
        initListeners(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading layout is shown before the first fetch and hidden by the handler, or by
        // loadWallpapers itself if the result is null.
        loadingLayout.setVisibility(View.VISIBLE);
        loadWallpapers();
    }

    private void bindViews(View parentView) {
        swipeRefreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.home_feeds_swiperefresh_layout);
        recyclerView = (LoadMoreRecyclerView) parentView.findViewById(R.id.home_feeds_wallpaper_list);
        loadingLayout = (RelativeLayout)parentView.findViewById(R.id.home_feeds_wait);
        bannerAdView = (AdView) parentView.findViewById(R.id.banner_adview);
    }

    private void initListeners(View parentView) {

        // Both ad flags are read once per view creation, so later preference writes take effect
        // only on the next onCreateView.
        int gdtAd = AppPreferences.getGdtAd(activity);
        if (gdtAd == 1) {
            gdtAdEnabled = true;
        } else {
            gdtAdEnabled = false;
        }

        int xfAd = AppPreferences.getXdAd(activity);
        if (xfAd == 1) {
            xfAdEnabled = true;
        } else {
            xfAdEnabled = false;
        }

        if (gdtAdEnabled) {
            // Results arrive asynchronously through this fragment's NativeAdListener methods. The
            // requested count is AppConfig.PREVIEW_COLUMNS, which onADLoaded later overwrites with
            // the number of ads received.
            new NativeAD(activity,  "YOUR_GDT_APP_ID",
                    "YOUR_GDT_NATIVE_POS_ID", this).loadAD(AppConfig.PREVIEW_COLUMNS);
        }

        // itemSize must be set before any adapter is built, because refreshAdapter passes it to
        // the adapter.
        initItemSize();
        recyclerView.setHasFixedSize(true);
        recyclerView.setTouchEnable(true);
        // The grid has two columns. refreshAdapter installs a new two-column layout manager on
        // each full load.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 2, false,
                true, true, false, false));
        recyclerView.setBackToTopView(parentView, R.id.feeds_backtop_layout);
        recyclerView.initAnimations();

        // 设置下拉刷新
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_assist_normal_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 0 and discards appended pages. The indicator
                // is cleared by refreshAdapter(false) or by the failure paths in loadWallpapers.
                swipeRefreshLayout.setRefreshing(true);
                loadWallpapers();
            }
        });
        // 设置上拉加载
        recyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more is deferred 200 ms on the view's message queue before the worker
                // starts.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreWallpapers();
                    }
                }, 200);
            }
        });
        bannerAdView.setAdPosition(64);
        // The banner stays hidden until it reports a loaded ad, and is hidden again when it is
        // closed.
        bannerAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                bannerAdView.setVisibility(View.GONE);
            }
        });
        bannerAdView.loadAd();
    }

    private void initItemSize() {
        // screen width = 2 * x + 3 * spacing
        itemSize.x = (DisplayUtils.getScreenSize(MagicApplication.getInstance()).x - DisplayUtils.dpToPx(getResources(), 4) * 3) / 2;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Height scales x by the display's height-to-width ratio, then subtracts 112 px: on a 1920
        // x 1080 display with x = 522, y = 1920 * 522 / 1080 - 112 = 928 - 112 = 816, truncated to
        // int.
        itemSize.y = (int)(metrics.heightPixels * itemSize.x * 1.0f / metrics.widthPixels - 112.0f);
    }

    /**
     * true follows a load-more and only removes the footer; false follows a full load and rebuilds
     * everything. On a rebuild every ad flag starts off, then any gdt and Xf ads already held are
     * reapplied, so ads fetched before this adapter existed still show.
     */
    private void refreshAdapter(boolean isLoadMoreWp) {
        if (isLoadMoreWp) {
            recyclerView.removeLoadMoreItem();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            // The new adapter wraps the current wallpapers reference, which a full load has just
            // replaced; the old adapter is dropped.
            feedsAdapter = new WallpaperListAdapter(activity, wallpapers, itemSize, 1, true);
            recyclerView.setAdapter(feedsAdapter);
            feedsAdapter.setAdFlags(true, false, false);
            recyclerView.setGdtAdEnable(false);
            recyclerView.setXfAdEnable(false);
            recyclerView.setHeaderEnable(true);
            recyclerView.setAdEnable(true);
            recyclerView.setHeaderLayoutId(R.layout.layout_banner_view);
            // Auto load-more follows the more flag from the page-0 result.
            recyclerView.setAutoLoadMoreEnable(hasMore);
            if (gdtAds != null && gdtAds.size() > 0) {
                feedsAdapter.setGdtAds(gdtAds);
                // The third argument keeps the Xf setting from preferences; the Xf block below
                // sets it to true when Xf ads are held.
                feedsAdapter.setAdFlags(true, true, xfAdEnabled);
                recyclerView.setGdtAdEnable(true);
                feedsAdapter.notifyDataSetChanged();
            }
            if (xfAds != null && xfAds.size() > 0) {
                feedsAdapter.setXfAds(xfAds);
                feedsAdapter.setAdFlags(true, gdtAdEnabled, true);
                recyclerView.setXfAdEnable(true);
                feedsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Always requests page 0 and replaces the whole list. A null result is logged, and the
     * refresh indicator and loading layout are cleared.
     */
    private void loadWallpapers() {
        if (NetworkUtils.isAnyNetworkConnected(activity)) {
            // The fetch runs on the application executor, and results reach the views only through
            // messageHandler.
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Always page 0; loadMoreWallpapers requests later pages with the same client
                    // arguments.
                    WallpaperListClient wallpaperClient = new WallpaperListClient(activity, 0);
                    wallpaperResult = wallpaperClient.fetchWallpapers(0);
                    if (wallpaperResult != null) {
                        // These fields are written on the worker before the message is sent, and
                        // the handler reads them when it runs.
                        wallpapers = wallpaperResult.wallpaper;
                        hasMore = wallpaperResult.more;
                        messageHandler.sendEmptyMessage(MSG_WALLPAPER_LOADED);
                    } else {
                        DebugLog.logError("home feeds wp request result is null");
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        } else {
            // Offline: both indicators are cleared at once, a toast is shown, and no request is
            // made.
            swipeRefreshLayout.setRefreshing(false);
            loadingLayout.setVisibility(View.GONE);
            showResToast(R.string.network_not_available);
        }
    }

    /**
     * Fetches Xf ads on the executor and reports with MSG_XF_ADS_LOADED or MSG_XF_ADS_FAILED. When
     * offline it sends nothing.
     */
    private void loadXfAds() {
        if (NetworkUtils.isAnyNetworkConnected(activity)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    XfAdsFetcher xfAdsFetcher = new XfAdsFetcher(activity);
                    // The result replaces the xfAds list, so a null result leaves xfAds null; both
                    // handler cases check for null before use.
                    xfAds = xfAdsFetcher.fetchAds();
                    if (xfAds != null && xfAds.size() > 0) {
                        // The ad count is stored in the global AppConfig.THUMB_COLUMNS before the
                        // handler is told.
                        AppConfig.THUMB_COLUMNS = xfAds.size();
                        messageHandler.sendEmptyMessage(MSG_XF_ADS_LOADED);
                    } else {
                        messageHandler.sendEmptyMessage(MSG_XF_ADS_FAILED);
                        DebugLog.logError("home feeds xfad request result is null");
                    }
                }
            });
        }
    }

    /**
     * Requests the page after those already shown and appends it through MSG_REFRESH; when hasMore
     * is false it sends MSG_EMPTY instead. When offline, the footer is removed and a toast is
     * shown.
     */
    private void loadMoreWallpapers() {
        if (NetworkUtils.isAnyNetworkConnected(activity)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // 传入参数: 页数
                    if (wallpapers != null) {
                        // 每页12张
                        int count = wallpapers.size();
                        // Integer division: 24 items give page 2, and 30 items also give page 2.
                        page = count / 12;
                    } else {
                        page = 0;
                    }

                    if (hasMore) {
                        WallpaperListClient wallpaperClient = new WallpaperListClient(activity, 0);
                        wallpaperResult = wallpaperClient.fetchWallpapers(page);
                        if (wallpaperResult != null) {
                            ArrayList<OnlineWallpaperInfo> pwallpapers = wallpaperResult.wallpaper;
                            hasMore = wallpaperResult.more;
                            // The handler appends only a non-empty page, and hasMore is taken
                            // from the server either way.
                            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_REFRESH, pwallpapers));
                        } else {
                            // On a null result only an error is logged, and no message is sent.
                            DebugLog.logError("explore fragment popular wp pullup request result is null!");
                        }
                    } else {
                        messageHandler.sendEmptyMessage(MSG_EMPTY);
                    }
                }
            });
        } else {
            recyclerView.removeLoadMoreItem();
            showResToast(R.string.network_not_available);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment's lifecycle to the banner view, as onPause and onDestroy also do.
        bannerAdView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerAdView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bannerAdView.onDestroy();
    }

    /**
     * Ads are kept in gdtAds so refreshAdapter can reapply them. If no adapter exists yet, they
     * are only kept, and refreshAdapter applies them when it builds the adapter.
     */
    @Override
    public void onADLoaded(List<NativeADDataRef> adList) {
        // The list is cast to ArrayList, so the SDK must pass an ArrayList, or a
        // ClassCastException is thrown.
        if (feedsAdapter != null && adList.size() > 0) {
            gdtAds = (ArrayList<NativeADDataRef>) adList;
            // The received count replaces the global PREVIEW_COLUMNS, which initListeners passes
            // to loadAD on the next view creation.
            AppConfig.PREVIEW_COLUMNS = gdtAds.size();
            feedsAdapter.setGdtAds((ArrayList<NativeADDataRef>)adList);
            feedsAdapter.setAdFlags(true, true, xfAdEnabled);
            recyclerView.setGdtAdEnable(true);
            feedsAdapter.notifyDataSetChanged();
        } else if (adList.size() > 0) {
            gdtAds = (ArrayList<NativeADDataRef>) adList;
            AppConfig.PREVIEW_COLUMNS = gdtAds.size();
        } else {
            // An empty list counts as no ads: the adapter's flags are cleared, and the gdt
            // preference is set to 0 for the next view creation.
            Log.e("gdt", "AD_DEMO NOADReturn");
            if (feedsAdapter != null) {
                feedsAdapter.setAdFlags(false, false, xfAdEnabled);
                recyclerView.setGdtAdEnable(false);
                feedsAdapter.notifyDataSetChanged();
            }
            AppPreferences.setGdtAd(activity, 0);
        }
    }

    @Override
    public void onNoAD(int errorCode) {
        Log.e("gdt", "AD_DEMO ONNoAD:" + errorCode);
        // Same effect as an empty list in onADLoaded, except that the first adapter flag stays
        // true.
        AppPreferences.setGdtAd(activity, 0);
        if (feedsAdapter != null && recyclerView != null) {
            feedsAdapter.setAdFlags(true, false, xfAdEnabled);
            recyclerView.setGdtAdEnable(false);
            feedsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onADStatusChanged(NativeADDataRef adData) {
        if (feedsAdapter != null) {
            try {
                // Updates a shown ad's button text by finding its view by ad title in the
                // adapter's adTitleViews. A missing view or any other exception is caught and
                // printed, so that status change is dropped.
                feedsAdapter.adTitleViews.get(adData.getTitle()).setText(feedsAdapter.getAdButtonText(adData));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onADError(NativeADDataRef adData, int errorCode) {
        Log.e("gdt", "AD_DEMO onADError:" + errorCode);
    }
}
