/*
 * Lists the users who bought from a shop, loading them in pages. The shop id comes from the intent
 * extra "shopid", and onViewsReady shows the loading layout and fetches page 0 on the shared
 * executor. Further pages are fetched when the list asks to load more. Worker threads only write
 * the shared fields (buyUsers, hasMore, result, page) and post messages. The handler then binds or
 * extends the adapter and manages the load-more footer on the main thread. Every fetch checks for
 * a network first and shows a toast when there is none.
 */
package com.ralneza.waller.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter2.UserFollowAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.BuyUsersInfo;
import com.ralneza.waller.bean.BuyUsersResult;
import com.ralneza.waller.i.social.BuyUsersLoader;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.LoadMoreRecyclerView;

import java.util.ArrayList;

public class BuyUsersActivity extends BaseAppCompatActivity {

    /**
     * Message codes 1, 16 and 32; the handler's switch only needs them to differ.
     */
    private static final int MSG_HIDE_LOADING = 1;
    private static final int MSG_APPEND_DATA = 1 << 4;
    private static final int MSG_NO_MORE_DATA = 1 << 5;

    private ArrayList<BuyUsersInfo> buyUsers = new ArrayList<>();

    private UserFollowAdapter adapter;

    /**
     * Page index sent to the loader, recomputed from the list size before each load-more fetch.
     */
    private int page = 0;
    private int shopId;
    /**
     * Taken from the last result's more flag; when false, the next load-more request ends paging
     * instead of fetching.
     */
    private boolean hasMore;

    private LoadMoreRecyclerView listView;
    private View loadingLayout;
    private BuyUsersResult result;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_buyusers;
    }

    @Override
    protected void initViews() {
        // Defaults to 0 when the extra is missing, and that value is still sent to the loader.
        shopId = getIntent().getIntExtra("shopid", 0);
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.shop_buy_users));
        listView = (LoadMoreRecyclerView) findViewById(R.id.shop_buyusers_list);
        loadingLayout = findViewById(R.id.loading_hint_layout);
    }

    @Override
    protected void initListeners() {
        listView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreData();
                    }
                }, 200);
            }
        });
    }

    @Override
    protected void onViewsReady() {
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this));

        loadingLayout.setVisibility(View.VISIBLE);
        loadData();
    }

    private void loadData() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    BuyUsersLoader loader = new BuyUsersLoader(BuyUsersActivity.this);
                    // Always requests page 0, and on success the result's list replaces buyUsers
                    // rather than being merged into it.
                    result = loader.fetch(shopId, 0);

                    if (result != null) {
                        buyUsers = result.buyuser;
                        hasMore = result.more;
                        // Loading is hidden when a result arrives. A null result also hides it and
                        // binds the list held so far.
                        handler.sendEmptyMessage(MSG_HIDE_LOADING);
                    } else {
                        DebugLog.logError("BuyUsersActivity request 0 result is null");
                        handler.sendEmptyMessage(MSG_HIDE_LOADING);
                    }

                }
            });
        } else {
            // When offline, the loading layout is hidden and no adapter is set, so the list stays
            // empty.
            loadingLayout.setVisibility(View.GONE);
            showToast(R.string.network_not_available);
        }
    }

    private void loadMoreData() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (buyUsers != null) {
                        int size = buyUsers.size();
                        // Pages hold 15 users, so the next page follows the count already held: 30
                        // users give 30 / 15 = page 2, and 20 users give 20 / 15 = page 1.
                        page = size / 15;
                    } else {
                        page = 0;
                    }

                    if (hasMore) {
                        BuyUsersLoader loader = new BuyUsersLoader(BuyUsersActivity.this);
                        result = loader.fetch(shopId, page);

                        if (result != null) {
                            ArrayList<BuyUsersInfo> users = result.buyuser;
                            hasMore = result.more;
                            // This message removes the load-more footer and, on the main thread,
                            // appends the new users to buyUsers, the list given to the adapter.
                            handler.sendMessage(handler.obtainMessage(MSG_APPEND_DATA, users));
                        } else {
                            // Only logs; no message is sent, so the load-more footer is left in
                            // place.
                            DebugLog.logError("loadMoreBuyUserData request result is null!");
                        }
                    } else {
                        // Sent without fetching when the last result said there are no more
                        // entries.
                        handler.sendEmptyMessage(MSG_NO_MORE_DATA);
                    }
                }
            });
        } else {
            listView.removeLoadMoreItem();
            showToast(R.string.network_not_available);
        }
    }

    /**
     * With appendData true, only the footer is removed and the caller refreshes the list. With
     * false, the first call builds the adapter on buyUsers and enables auto load-more from
     * hasMore, and later calls hand the adapter the current list.
     */
    private void updateList(boolean appendData) {
        if (appendData)
            listView.removeLoadMoreItem();
        else {
            if (adapter == null) {
                adapter = new UserFollowAdapter(BuyUsersActivity.this, buyUsers);
                listView.setAdapter(adapter);
                listView.setAutoLoadMoreEnable(hasMore);
            } else {
                adapter.setUsers(buyUsers);
                listView.notifyDataChanged();
            }
        }
    }

    /**
     * A Handler built with no Looper binds to the thread that constructs the activity, the main
     * thread, so every case can touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_LOADING:
                    loadingLayout.setVisibility(View.GONE);

                    updateList(false);
                    break;
                case MSG_APPEND_DATA:
                    @SuppressWarnings("unchecked")
                    ArrayList<BuyUsersInfo> users = (ArrayList<BuyUsersInfo>) msg.obj;
                    // A null or empty page adds nothing but still removes the footer below.
                    if (users != null && users.size() > 0)
                        buyUsers.addAll(users);
                    updateList(true);
                    listView.notifyDataChanged();
                    break;
                case MSG_NO_MORE_DATA:
                    listView.removeLoadMoreItem();
                    listView.setAutoLoadMoreEnable(false);
                    showToast(R.string.hint_list_empty);
                    break;
            }
        }
    };
}
