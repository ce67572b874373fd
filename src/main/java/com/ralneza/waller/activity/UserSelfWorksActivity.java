/*
 * Shows the signed-in user's own wallpapers in a two-column grid, with pull-to-refresh and paged
 * load-more. loadData fetches page 0 and loadMore fetches the next page. Both call
 * FollowerShareClient.fetchWallpapers on the application executor with userId, stamp each item
 * with the user's nickname, and post handler messages so the views change on the main thread. The
 * worker threads write the shared fields result, wallpapers, hasMore and page, which updateList
 * and the adapter then read. A toolbar action opens MainEditorActivity. The isfrom extra decides
 * whether leaving the screen returns to HomeActivity.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter2.WallpaperListAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.bean.OnlineWallpaperResult;
import com.ralneza.waller.request.wallpaper.FollowerShareClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.BitmapUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.GridSpacingItemDecoration;
import com.ralneza.waller.view.LoadMoreRecyclerView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

/**
 * 用户作品列表
 */
public class UserSelfWorksActivity extends BaseAppCompatActivity implements WallpaperListAdapter.OnListChangeListener {

    private static final String TAG = UserSelfWorksActivity.class.getSimpleName();

    /**
     * MSG_UPDATE_PROGRESS and MSG_LOAD_FINISHED are never sent from this class. handler is also
     * passed to WallpaperListAdapter.
     */
    private static final int MSG_SHOW_LIST = 0;
    private static final int MSG_APPEND_LIST = 1;
    private static final int MSG_NO_MORE = 2;
    private static final int MSG_EMPTY = 3;
    private static final int MSG_UPDATE_PROGRESS = 6;
    private static final int MSG_LOAD_FINISHED = 7;

    /**
     * From the "isfrom" extra, defaulting to 0. On the Up button, 0 just closes the screen and any
     * other value goes home. Back goes home only for 1.
     */
    private int fromType;
    private LoadMoreRecyclerView recyclerView;
    private RelativeLayout waitLayout, noWorkLayout;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The latest server response. Both loadData and loadMore overwrite it on executor threads.
     */
    private OnlineWallpaperResult result;  // 网络返回壁纸列表结果
    private boolean hasMore;  // 服务端是否还有更多数据
    private ArrayList<OnlineWallpaperInfo> wallpapers = new ArrayList<>();
    private Point itemSize = new Point();  // 壁纸项Item大小
    private WallpaperListAdapter adapter;  // 壁纸适配器
    private String userId, userNick;  // 用户id，昵称
    /**
     * loadMore recomputes this from the list size before each fetch.
     */
    private int page = 0;  // 服务端所用的页索引

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_LIST:
                    noWorkLayout.setVisibility(View.INVISIBLE);
                    waitLayout.setVisibility(View.GONE);
                    updateList(false);
                    break;
                case MSG_APPEND_LIST:
                    // When the fetch failed, msg.obj is null because the message was sent empty.
                    // Then nothing is added and only the load-more row is removed.
                    ArrayList<OnlineWallpaperInfo> wps = (ArrayList<OnlineWallpaperInfo>) msg.obj;
                    if (wps != null && wps.size() > 0) {
                        wallpapers.addAll(wps);
                    }
                    updateList(true);
                    // updateList(true) only removes the load-more row. This call redraws the
                    // appended items.
                    recyclerView.notifyDataChanged();
                    break;
                case MSG_NO_MORE:
                    // Auto load-more stays off until the next refresh turns it back on from
                    // hasMore.
                    recyclerView.removeLoadMoreItem();
                    recyclerView.setAutoLoadMoreEnable(false);
                    showToast(R.string.hint_list_empty);
                    break;
                case MSG_EMPTY:
                    // MSG_EMPTY is sent only when the server's wallpaper list is null. A non-null
                    // but empty list goes through MSG_SHOW_LIST instead.
                    refreshLayout.setRefreshing(false);
                    waitLayout.setVisibility(View.GONE);
                    noWorkLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_UPDATE_PROGRESS:
                    // arg1 is the position of the item to redraw.
                    recyclerView.notifyItemChangedAt(msg.arg1);
                    break;
                case MSG_LOAD_FINISHED:
                    // The item at arg1 is removed first, then the remaining count is checked.
                    recyclerView.removeItemAt(msg.arg1);
                    // 列表为空时显示无作品提示
                    if (recyclerView.getAdapter().getItemCount() == 0) {
                        noWorkLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_works;
    }

    @Override
    protected void initViews() {
        fromType = getIntent().getIntExtra("isfrom", 0);
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.home_action_bar_work));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.user_works_swiperefresh_layout);
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.user_works_wallpaper_list);
        waitLayout = (RelativeLayout) findViewById(R.id.user_works_wait);
        noWorkLayout = (RelativeLayout) findViewById(R.id.user_works_nowork_remind);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always starts again from page 0 and replaces the whole list.
                refreshLayout.setRefreshing(true);
                loadData();
            }
        });

        recyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // loadMore runs 200 ms after the list asks for more.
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
    protected void onViewsReady() {
        // The adapter created in updateList receives itemSize, so it must be calculated before the
        // first load.
        calculateItemSize();
        // userId and userNick must be set before loadData, because the fetch and
        // setNickForWallpapers read them.
        userId = AppPreferences.getUserId(this);
        userNick = AppPreferences.getUserNick(this);

        refreshLayout.setColorSchemeResources(R.color.theme_assist_normal_color);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 2, false));

        // The wait overlay stays visible until the first response hides it.
        waitLayout.setVisibility(View.VISIBLE);
        loadData();
    }

    //计算壁纸项的大小
    private void calculateItemSize() {
        // 计算列表项尺寸
        Point screenSize = DisplayUtils.getScreenSize(MagicApplication.getInstance());
        // The width is the screen width minus three 4 dp gaps, halved. For example, a 1080 px
        // screen at density 3 has 12 px gaps, giving (1080 - 36) / 2 = 522 px.
        itemSize.x = (screenSize.x - DisplayUtils.dpToPx(getResources(), 4) * 3) / 2;
        // 计算壁纸缩略图尺寸
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The height scales the item width by the screen's height-to-width ratio, then subtracts
        // 112 px. For example, on a 1920 x 1080 screen with x = 522, this gives 1920 × 522 / 1080
        // = 928, minus 112 = 816.
        itemSize.y = (int)(displayMetrics.heightPixels * itemSize.x * 1.0f / displayMetrics.widthPixels
                - 112.0f);
    }

    private void loadData() {
        if(NetworkUtils.isAnyNetworkConnected(UserSelfWorksActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    FollowerShareClient followerShareClient = new FollowerShareClient(UserSelfWorksActivity.this);
                    // Always page 0, so the result replaces the list instead of adding to it.
                    result = followerShareClient.fetchWallpapers(userId, 0);
                    if (result != null) {
                        // The new list is assigned on the worker thread. The existing adapter
                        // keeps its old reference until updateList calls setWallpapers.
                        wallpapers = setNickForWallpapers(result.wallpaper);
                        hasMore = result.more;
                        if (wallpapers != null) {
                            handler.sendEmptyMessage(MSG_SHOW_LIST);
                        } else {
                            handler.sendEmptyMessage(MSG_EMPTY);
                        }
                    } else {
                        DebugLog.logError("explore fragment feeds wp pulldown request result is null!");
                        // A null response leaves the list unchanged. Only the spinner and the wait
                        // overlay are cleared, posted to the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                waitLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        } else {
            // loadData is called from the UI thread, so the views are changed directly here.
            refreshLayout.setRefreshing(false);
            waitLayout.setVisibility(View.GONE);
            showToast(R.string.network_not_available);
        }
    }

    private void loadMore() {
        if(NetworkUtils.isAnyNetworkConnected(UserSelfWorksActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {

                @Override
                public void run() {
                    if (wallpapers != null) {
                        int size = wallpapers.size();
                        // The page is derived from how many items are loaded, assuming pages of
                        // 12. For example, 24 items give page 2, and 30 items also give page 2.
                        page = size / 12;
                    } else {
                        page = 0;
                    }
                    // hasMore comes from the last response, whether it came from loadData or
                    // loadMore.
                    if (hasMore) {
                        FollowerShareClient followerShareClient = new FollowerShareClient(UserSelfWorksActivity.this);
                        result = followerShareClient.fetchWallpapers(userId, page);
                        if (result != null) {
                            ArrayList<OnlineWallpaperInfo> wps = setNickForWallpapers(result.wallpaper);
                            hasMore = result.more;
                            handler.sendMessage(handler.obtainMessage(MSG_APPEND_LIST, wps));
                        } else {
                            DebugLog.logError(TAG + "user works refresh request result is null");
                            // A failed fetch still sends MSG_APPEND_LIST so the load-more row is
                            // removed.
                            handler.sendEmptyMessage(MSG_APPEND_LIST);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_NO_MORE);
                    }

                }
            });
        } else {
            // Without a network, the pending load-more row is removed at once, on the UI thread.
            recyclerView.removeLoadMoreItem();
            showToast(R.string.network_not_available);
        }

    }

    // 更新列表
    private void updateList(boolean isAppend) {
        if(isAppend) {
            // Appending only removes the load-more row. Refreshing creates the adapter once and
            // swaps the list on later refreshes. Auto load-more is set from hasMore on every
            // refresh.
            recyclerView.removeLoadMoreItem();
        } else {
            refreshLayout.setRefreshing(false);
            if (adapter == null) {
                // The adapter is built once, with the current list and itemSize. Later refreshes
                // swap in the new list through setWallpapers.
                adapter = new WallpaperListAdapter(this, handler, wallpapers, itemSize, 4, false);
                adapter.setListChangeListener(this);
                recyclerView.setAdapter(adapter);
                recyclerView.setAutoLoadMoreEnable(hasMore);
            } else {
                adapter.setWallpapers(wallpapers);
                recyclerView.notifyDataChanged();
                recyclerView.setAutoLoadMoreEnable(hasMore);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to UMShareAPI so a share flow started from this screen receives its
        // result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        // The menu item is replaced by a custom view. Its clicks go to the view's listener, not to
        // onOptionsItemSelected.
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView option = (TextView) view.findViewById(R.id.toolbar_option);
            Drawable drawable = getResources().getDrawable(R.drawable.friend_add);
            if (drawable != null) {
                // setCompoundDrawables draws using the drawable's own bounds, so they must be set
                // here or the icon is not sized.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            option.setCompoundDrawables(null, null, drawable, null);
            option.setText("");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The editor opens only if createDefaultBackground returns true. SHARED_DIR is
                    // cleared before the editor starts with "from" set to 0.
                    if (BitmapUtils.createDefaultBackground(UserSelfWorksActivity.this)) {
                        DisplayUtils.deletePath(MagicFingerResources.SHARED_DIR);
                        Intent intent = new Intent(UserSelfWorksActivity.this, MainEditorActivity.class);
                        intent.putExtra("from", 0);
                        startActivity(intent);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (fromType == 0) {
                    finish();
                } else {
                    backToHome();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // HomeActivity is started first, then super.onBackPressed closes this screen.
        if (fromType == 1) {
            backToHome();
        }
        super.onBackPressed();
    }

    private void backToHome() {
        // Sets the home-me preference to true before HomeActivity starts. The flags bring an
        // existing HomeActivity to the top and clear the activities above it.
        AppPreferences.setHomeMe(UserSelfWorksActivity.this, true);
        Intent intent = new Intent(UserSelfWorksActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    //为壁纸设置昵称
    private ArrayList<OnlineWallpaperInfo> setNickForWallpapers(ArrayList<OnlineWallpaperInfo> wps) {
        // Returns null for null input, which loadData treats as no list. The same info objects are
        // changed in place and then added to the new list.
        ArrayList<OnlineWallpaperInfo> result = null;
        if(wps != null) {
            result = new ArrayList<>();
            if(wps != null) {
                for(OnlineWallpaperInfo info : wps) {
                    info.setNick(userNick);
                    result.add(info);
                }
            }
        }
        return result;
    }

    @Override
    public void onListChanged() {
        // Called by the adapter through OnListChangeListener, so changes the adapter makes itself
        // are redrawn through the recycler view.
        recyclerView.notifyDataChanged();
    }
}
