/*
 * Shows a paged feed of communication entries in a LoadMoreRecyclerView, with pull-to-refresh,
 * load-more and praise toggling. Worker tasks on the MagicApplication executor fetch pages with
 * CommunicationRequest.getCommunicationInfo and pass results to handler, which changes views on
 * the main thread. Three fields carry state between these paths: communications is the list the
 * adapter is built on, pageIndex is the next page to request, and hasMore says whether load-more
 * should keep fetching. A first page with fewer than 12 entries counts as the last page. The
 * toolbar's camera item opens a dialog that leads to the image selector (after a
 * storage-permission check), the user's works or DaziActivity, the last two only when logged in.
 */
package com.ralneza.waller.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter2.CommunicationAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.CommunicationInfo;
import com.ralneza.waller.multiimage.MultiImageSelector;
import com.ralneza.waller.net.CommunicationRequest;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.NetworkTaskRunner;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.CommunicationOptionDialog;
import com.ralneza.waller.view.LoadMoreRecyclerView;

import java.util.ArrayList;

public class UserCommunicationActivity extends BaseAppCompatActivity implements CommunicationAdapter.OnPraiseListener{


    /**
     * Passed with the READ_EXTERNAL_STORAGE request and matched again in
     * onRequestPermissionsResult.
     */
    protected static final int REQUEST_STORAGE_PERMISSION = 101;

    /**
     * Message codes posted by the worker tasks and by NetworkTaskRunner; handler switches on them.
     */
    private static final int MSG_HIDE_WAIT = 1;
    private static final int MSG_LOAD_MORE_START = 2;
    private static final int MSG_LOAD_FAILED = 3;
    private static final int MSG_LIST_EMPTY = 4;
    private static final int MSG_REFRESH_DONE = 5;
    private static final int MSG_REFRESH_NO_NEW = 6;
    private static final int MSG_OP_RESULT = 7;
    private static final int MSG_SERVER_ERROR = 8;
    private static final int MSG_NOOP = 0;
    private static final int MSG_RESERVED_ONE = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_communication;
    }

    @Override
    protected void initViews() {

    }

    private LoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CommunicationAdapter adapter;
    private View waitView;
    /**
     * Index of the next page to fetch. It starts at 0 and advances only after a page that signals
     * more data.
     */
    private int pageIndex = 0;
    private ArrayList<CommunicationInfo> communications;
    /**
     * Row of the most recent praise or cancel tap, read when MSG_OP_RESULT arrives.
     */
    private int pendingPosition;

    @Override
    protected void initData() {
        initToolbar(getString(R.string.home_discovery_communication));

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.communication_swiperefresh_layout);
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.communication_info_list);
        waitView = findViewById(R.id.communication_wait);

    }

    @Override
    protected void initListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                refreshCommunications();
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loading is delayed by 200 ms after the load-more callback before the next page
                // is requested.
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

        // The wait view stays up until the first load reports success or failure through handler.
        waitView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_assist_normal_color);  //设置swipelayout的刷新颜色

        recyclerView.setHasFixedSize(true);
        recyclerView.setTouchEnable(true);

        loadFirstPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent restarts paging from page 0. The MSG_HIDE_WAIT that follows rebuilds the
        // adapter on the freshly loaded list.
        pageIndex = 0;
        loadFirstPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);

        MenuItem item = menu.findItem(R.id.right_top_menu);
        // The menu item shows only an icon: its text is cleared and the camera drawable is placed
        // on the right.
        item.setActionView(R.layout.toolbar_menu_view);
        final View actionView = item.getActionView();
        if (actionView != null) {
            TextView textView = (TextView) actionView.findViewById(R.id.toolbar_option);
            //只要图片即可
            Drawable mDrawable = getResources().getDrawable(R.drawable.menu_ico_camera);
            if (mDrawable != null) {
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set from its minimum size.
                mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
            }
            textView.setCompoundDrawables(null, null, mDrawable, null);
            textView.setText("");
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommunicationOptionDialog optionDialog = new CommunicationOptionDialog();
                    optionDialog.show(getFragmentManager(), "communicationDialog");
                    optionDialog.setOptionListener(new CommunicationOptionDialog.OptionListener() {
                        @Override
                        public void onLocalAlbumSelected() {
                            // The local album choice goes through the permission check before the
                            // selector opens.
                            execute2();
                        }

                        @Override
                        public void onWorkSpaceSelected() {
                            openUserWorks();
                        }

                        @Override
                        public void onDaZiSelected() {
                            openDazi();
                        }
                    });
                }
            });
        }
        return true;
    }

    private void execute2() {
        // READ_EXTERNAL_STORAGE is checked only from JELLY_BEAN on. Below that, or once it is
        // granted, the multi-image selector opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale), REQUEST_STORAGE_PERMISSION); //运行时权限
        } else {
            MultiImageSelector.create().start(this);
        }
    }

    private void openUserWorks() {
        // Both destinations need a logged-in user; otherwise the login screen opens instead.
        if (AppPreferences.getLoginState(this)) {
            Intent intent = new Intent(this, OnlineUserWorksActivity.class);
            Bundle bundle = new Bundle();
            // The user's id, nick, avatar and signature come from AppPreferences, and for_publish
            // is set to true.
            bundle.putString("uid", AppPreferences.getUserId(UserCommunicationActivity.this));
            bundle.putString("nick", AppPreferences.getUserNick(UserCommunicationActivity.this));
            bundle.putString("avatar", AppPreferences.getAvatarUrl(UserCommunicationActivity.this));
            bundle.putString("sign", AppPreferences.getUserSignature(UserCommunicationActivity.this));
            intent.putExtras(bundle);
            intent.putExtra("for_publish", true);
            this.startActivity(intent);
        } else {
            this.startActivity(new Intent(this, UserLoginActivity.class));
        }
    }

    private void openDazi() {
        if (AppPreferences.getLoginState(this)) {
            this.startActivity(new Intent(this, DaziActivity.class));
        } else {
            this.startActivity(new Intent(this, UserLoginActivity.class));
        }
    }

    /**
     * 运行时权限处理
     */
    private void requestPermissionWithRationale(final String permission, String rationale, final int requestCode) {
        // When the system asks for a rationale, a dialog explains it first: OK sends the request,
        // and Cancel just closes.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(UserCommunicationActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel,null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // On a grant execute2 runs again, and its check now passes and opens the selector. A
            // denial or an empty result does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                execute2();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Written by the worker tasks and read by loadNextPage and refreshList.
     */
    boolean hasMore;



    /**
     * With loadMore true only existing rows are refreshed and the load-more footer is removed.
     * Otherwise the layout manager, the adapter over communications, the header and the auto-load
     * flag are all set up again. The adapter holds the same list object, so entries added to
     * communications later show up after a notify.
     */
    private void refreshList(final boolean loadMore) {
        if (loadMore) {
            recyclerView.notifyDataChanged();
            recyclerView.removeLoadMoreItem();
        } else {
            swipeRefreshLayout.setRefreshing(false);

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new CommunicationAdapter(this, communications);

            recyclerView.setAdapter(adapter);
            recyclerView.setHeaderEnable(true);
            recyclerView.setModifyBgEnable(true);
            recyclerView.setHeaderLayoutId(R.layout.layout_communication_head);
            // The auto-load flag reflects hasMore at the moment the list is rebuilt.
            recyclerView.setAutoLoadMoreEnable(hasMore);
            adapter.setListener(this);
        }
    }


    private void loadFirstPage() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {

            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommunicationRequest request = new CommunicationRequest(UserCommunicationActivity.this);
                    // The fetched page replaces communications on the worker thread before
                    // MSG_HIDE_WAIT rebuilds the adapter.
                    communications = request.getCommunicationInfo(pageIndex);
                    if (communications != null) {
                        // Example: 12 entries on page 0 set hasMore and move pageIndex from 0 to
                        // 1. With 11 entries, hasMore is false and pageIndex stays at 0.
                        if (communications.size() < 12) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                            pageIndex++;
                        }
                        handler.sendEmptyMessage(MSG_HIDE_WAIT);
                    } else {
                        hasMore = false;
                        // A failed load also rebuilds the list through MSG_LOAD_FAILED, which
                        // hides the wait view.
                        handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    }
                }
            });
        } else {
            waitView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Description: 下拉刷新的数据请求
     **/
    private void refreshCommunications() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {

            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommunicationRequest request = new CommunicationRequest(UserCommunicationActivity.this);
                    // A pull refresh always re-reads page 0. It changes pageIndex only when it
                    // stands in for a failed first load.
                    final ArrayList<CommunicationInfo> infos = request.getCommunicationInfo(0);
                    if (infos != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the first load failed, the refreshed page becomes the list
                                // under the same 12-entry rule, and MSG_HIDE_WAIT builds the
                                // adapter.
                                if (communications == null) {
                                    communications = infos;
                                    hasMore = infos.size() >= 12;
                                    if (hasMore) {
                                        pageIndex++;
                                    }
                                    handler.sendEmptyMessage(MSG_HIDE_WAIT);
                                    return;
                                }
                                boolean hasNew = false;
                                int index = 0;
                                // Entries not already in the list, by contains, are inserted at
                                // the top in server order, and index keeps them in order. Example:
                                // with list [C, D] and page [A, B, C], the result is [A, B, C, D].
                                for (CommunicationInfo info : infos) {
                                    if (!communications.contains(info)) {
                                        hasNew = true;
                                        communications.add(index, info);
                                        index++;
                                    }
                                }
                                if (hasNew) {
                                    handler.sendEmptyMessage(MSG_REFRESH_DONE);
                                } else {
                                    handler.sendEmptyMessage(MSG_REFRESH_NO_NEW);
                                }
                            }
                        });
                    } else {
                        // A failed refresh only stops the spinner and leaves the list as it was.
                        handler.sendEmptyMessage(MSG_REFRESH_NO_NEW);
                    }
                }
            });
        } else {
            waitView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Description: 上拉加载的数据请求
     **/
    private void loadNextPage() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {

            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // hasMore is read on the worker thread; when it is false the task does
                    // nothing.
                    if (hasMore) {
                        CommunicationRequest request = new CommunicationRequest(UserCommunicationActivity.this);
                        final ArrayList<CommunicationInfo> infos = request.getCommunicationInfo(pageIndex);
                        if (infos != null && infos.size() > 0) {
                            // This appends, on the main thread, to the same list the adapter was
                            // built with. The handler then refreshes the list and removes the
                            // load-more item.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    communications.addAll(infos);
                                    handler.sendEmptyMessage(MSG_LOAD_MORE_START);
                                }
                            });
                            // After the first page, any non-empty page keeps hasMore true, so the
                            // 12-entry rule does not apply here. Example: page 1 returns 5
                            // entries, and the next load still asks for page 2.
                            hasMore = true;
                            pageIndex++;
                        } else {
                            hasMore = false;
                            // A null or empty page ends paging: MSG_LIST_EMPTY shows a hint,
                            // removes the footer and turns off auto-load.
                            handler.sendEmptyMessage(MSG_LIST_EMPTY);
                        }
                    }
                }
            });

        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Created on the main thread, so every view change requested by the worker tasks happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_WAIT:
                    waitView.setVisibility(View.GONE);
                    refreshList(false);
                    break;

                case MSG_LOAD_MORE_START:
                    refreshList(true);
                    break;

                case MSG_LOAD_FAILED:
                    waitView.setVisibility(View.GONE);
                    refreshList(false);
                    break;

                case MSG_REFRESH_DONE:
                    swipeRefreshLayout.setRefreshing(false);
                    recyclerView.notifyDataChanged();
                    break;

                case MSG_REFRESH_NO_NEW:
                    swipeRefreshLayout.setRefreshing(false);
                    break;

                case MSG_LIST_EMPTY:
                    showToast(R.string.hint_list_empty);
                    recyclerView.removeLoadMoreItem();
                    recyclerView.setAutoLoadMoreEnable(false);
                    break;

                case MSG_OP_RESULT:
                    // arg1: 0 点赞, 1 取消点赞
                    if (msg.arg1 == 0) {
                        // Uses the row saved by the latest onPraise or onCancelPraise; arg1 values
                        // other than 0 and 1 change nothing.
                        adapter.addPraise(pendingPosition);
                        recyclerView.notifyItemChangedAt(pendingPosition);
                    } else if (msg.arg1 == 1) {
                        adapter.removePraise(pendingPosition);
                        recyclerView.notifyItemChangedAt(pendingPosition);
                    }
                    break;

                case MSG_SERVER_ERROR:
                    Toast.makeText(UserCommunicationActivity.this,"服务器出错！", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onPraise(String communicationId, int position) {
        // The tapped row is saved before the request, so the MSG_OP_RESULT reply knows which item
        // to update.
        pendingPosition = position;
        NetworkTaskRunner.fetchWhenOnline(this, communicationId,
                0, handler, MSG_OP_RESULT, MSG_SERVER_ERROR);
    }

    @Override
    public void onCancelPraise(String communicationId, int position) {
        // Same as onPraise, but passes 1 instead of 0 along with the same two message codes.
        pendingPosition = position;
        NetworkTaskRunner.fetchWhenOnline(this, communicationId,
                1, handler, MSG_OP_RESULT, MSG_SERVER_ERROR);
    }
}
