/*
 * Shows a paged list of favorite settings for one option type passed in the intent, with
 * pull-to-refresh and load-more at the bottom. Each load runs on the application executor and
 * sends its result to the handler, whose messages then run on the main thread. The handler updates
 * favoriteList, hasMore and lastId, then calls refreshList to bind or refresh the adapter. lastId
 * works as a cursor: the first page is requested with 0 and each later page with the largest id
 * loaded so far.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter2.FavoriteAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.SettingFavoriteInfo;
import com.ralneza.waller.bean.SettingFavoriteInfoResult;
import com.ralneza.waller.net.SettingFavoriteRequest;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.LoadMoreRecyclerView;

import java.util.ArrayList;

public class WhoSettingFavoriteActivity extends BaseAppCompatActivity {

    private static final int MSG_DATA_LOADED = 1;
    private static final int MSG_MORE_LOADED = 1<<4;
    private static final int MSG_NO_MORE_DATA = 1<<5;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private View loadingHintView;
    private FavoriteAdapter adapter;

    private String title;
    private int type;
    /**
     * Cursor for the next page: the largest id among the loaded items. An empty first page leaves
     * it at its previous value.
     */
    private int lastId;
    /**
     * Taken from each page's more flag; when false, loadNextPage sends MSG_NO_MORE_DATA instead of
     * making a request.
     */
    private boolean hasMore;
    private SettingFavoriteInfoResult result;
    private ArrayList<SettingFavoriteInfo> favoriteList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_favorite;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        title = intent.getStringExtra("option_text");
        // Falls back to 0 when the caller passes no option type; it is passed unchanged to every
        // SettingFavoriteRequest.
        type = intent.getIntExtra("option_type", 0);
    }

    @Override
    protected void initData() {
        initToolbar(title);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.setting_favorite_swiperefresh_layout);
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.setting_favorite_list);
        loadingHintView = findViewById(R.id.loading_hint_layout);
    }

    @Override
    protected void onViewsReady() {
        swipeRefreshLayout.setColorSchemeResources(
                R.color.theme_assist_normal_color);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The hint stays visible until MSG_DATA_LOADED is handled, or until the no-network branch
        // of loadFirstPage hides it.
        loadingHintView.setVisibility(View.VISIBLE);
        loadFirstPage();
    }

    @Override
    protected void initListeners() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefreshLayout.setRefreshing(true);
                        loadFirstPage();
                    }
                }
        );
        recyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page request starts 200 ms after the trigger; loadNextPage itself then hands
                // the network work to the executor.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 200L);
            }
        });
    }

    private void loadFirstPage() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            SettingFavoriteRequest request = new SettingFavoriteRequest(WhoSettingFavoriteActivity.this, type);
                            // Offset 0 always fetches the first page, so a pull-to-refresh
                            // replaces the whole list rather than appending to it.
                            result = request.getFavorites(0);
                            if (result != null) {
                                handler.sendMessage(handler.obtainMessage(MSG_DATA_LOADED, result));
                            } else {
                                DebugLog.logError("WhoSettingFavoriteActivity request result is null");
                                // A null result still sends MSG_DATA_LOADED with no object, so the
                                // hint and spinner are cleared and the current list is kept.
                                handler.sendEmptyMessage(MSG_DATA_LOADED);
                            }
                        }
                    }
            );
        } else {
            swipeRefreshLayout.setRefreshing(false);
            loadingHintView.setVisibility(View.GONE);
            showToast(R.string.network_not_available);
        }
    }

    private void loadNextPage() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (favoriteList == null) {
                                lastId=0;
                            }
                            if (hasMore){
                                SettingFavoriteRequest request = new SettingFavoriteRequest(WhoSettingFavoriteActivity.this, type);
                                result = request.getFavorites(lastId);
                                if (result != null) {
                                    handler.sendMessage(handler.obtainMessage(MSG_MORE_LOADED, result));
                                } else {
                                    DebugLog.logError("loadMoreUserData request result is null!");
                                }
                            } else {
                                handler.sendEmptyMessage(MSG_NO_MORE_DATA);
                            }
                        }
                    }
            );
        } else {
            // Without a network the footer is removed here, since no message will arrive to remove
            // it.
            recyclerView.removeLoadMoreItem();
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Needs a non-empty list because it reads element 0 first; for ids 5, 9 and 7 it returns 9.
     */
    private int findMaxId(ArrayList<SettingFavoriteInfo> data) {
        int id = data.get(0).id;
        for (SettingFavoriteInfo item : data) {
            if (item.id >= id){
                id = item.id;
            }
        }
        return id;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA_LOADED:
                    if (msg.obj != null) {
                        SettingFavoriteInfoResult first = (SettingFavoriteInfoResult) msg.obj;
                        // A null info field becomes an empty list, so the isEmpty check and later
                        // addAll calls work on it.
                        favoriteList = first.info != null ? first.info : new ArrayList<SettingFavoriteInfo>();
                        hasMore = first.more;
                        if (!favoriteList.isEmpty()) {
                            lastId = findMaxId(favoriteList);
                        }
                    }
                    loadingHintView.setVisibility(View.GONE);
                    refreshList(false);
                    break;
                case MSG_MORE_LOADED: {
                    // Only sent with a non-null result, so page is never null here; its info may
                    // still be null or empty.
                    SettingFavoriteInfoResult page = (SettingFavoriteInfoResult) msg.obj;
                    ArrayList<SettingFavoriteInfo> data = page.info;
                    hasMore = page.more;
                    if (data != null && data.size() > 0) {
                        // The new cursor comes from this page alone, then its items are appended
                        // to the shown list.
                        lastId = findMaxId(data);
                        favoriteList.addAll(data);
                    }
                    refreshList(true);
                    recyclerView.notifyDataChanged();
                    break;
                }
                case MSG_NO_MORE_DATA:
                    recyclerView.removeLoadMoreItem();
                    // Auto-load is turned off so the list stops asking for pages once the server
                    // reports no more.
                    recyclerView.setAutoLoadMoreEnable(false);
                    showToast(R.string.hint_list_empty);
                default:
                    break;
            }
        }
    };

    /**
     * true is for an appended page and only removes the load-more footer, leaving the caller to
     * notify the list. false is for a first page: it stops the spinner, creates the adapter on
     * first use or swaps in the new list afterwards, and resets auto-load from hasMore.
     */
    private void refreshList(boolean isLoadMore) {
        if (isLoadMore) {
            recyclerView.removeLoadMoreItem();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            if (adapter == null) {
                adapter = new FavoriteAdapter(this, favoriteList);
                recyclerView.setAdapter(adapter);
                // Auto-load follows the first page's hasMore.
                recyclerView.setAutoLoadMoreEnable(hasMore);
            } else {
                adapter.setFavorites(favoriteList);
                recyclerView.notifyDataChanged();
                recyclerView.setAutoLoadMoreEnable(hasMore);
            }
        }
    }
}
