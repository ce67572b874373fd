/*
 * Shows another user's moments in a paged list under a collapsing header with their avatar,
 * nickname and a background image. The caller's intent supplies the user id, nickname, avatar URL
 * and signature, and onViewsReady starts loadMoments, which fetches page 0 on the application
 * executor and reports back through the handler. Scrolling to the end triggers loadMoreMoments,
 * which fetches the page held in page and appends the results through the same handler. The
 * moments list, hasMore and page are therefore shared between the worker thread and the main
 * thread. Tapping the avatar after the first page is shown opens OnlineUserWorksActivity with the
 * same user extras.
 */
package com.ralneza.waller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter2.MomentAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.CommunicationInfo;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.network.MomentsRequest;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.LoadMoreRecyclerView;

import java.util.ArrayList;

/**
 * Moments of others
 */
public class OtherUserMomentsActivity extends BaseAppCompatActivity {
    /**
     * Message codes the worker threads send to handler; each one is handled on the main thread,
     * where views may be touched.
     */
    private static final int MSG_SHOW_LIST = 1;
    private static final int MSG_APPEND_LIST = 2;
    private static final int MSG_SHOW_EMPTY = 3;
    private static final int MSG_NO_MORE = 4;
    // 删除动态
    public static final int REQUEST_CODE_DELETE_MOMENT = 0x100;
    // 标题
    private CollapsingToolbarLayout toolbarLayout;
    // 背景
    private ImageView headBgView;
    // 头像
    private ImageView avatarView;
    // 列表
    private LoadMoreRecyclerView momentsList;
    // 加载中
    private View waitView;
    // 没有动态
    private TextView emptyView;
    // 是否有更多动态
    boolean hasMore;
    // 当前页码
    private int page = 0;
    // 数据是否加载完毕
    private boolean dataLoaded = false;
    // 动态列表适配器
    private MomentAdapter momentsAdapter;
    // 上个页面传过来的数据
    private String userId;
    private String nickName;
    private String avatarUrl;
    private String signature;
    // 动态列表
    private ArrayList<CommunicationInfo> moments;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_others_moments;
    }

    @Override
    protected void initViews() {
        // These four extras are forwarded unchanged when the avatar is tapped, and nickName also
        // becomes the toolbar title.
        userId = getIntent().getStringExtra("uid");
        nickName = getIntent().getStringExtra("nick");
        avatarUrl = getIntent().getStringExtra("avatar");
        signature = getIntent().getStringExtra("sign");
    }

    @Override
    protected void initData() {
        initToolbar("");
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.others_moments_collapsingtoolbarlayout);
        headBgView = (ImageView) findViewById(R.id.others_user_headbg);
        avatarView = (ImageView) findViewById(R.id.others_user_image);
        momentsList = (LoadMoreRecyclerView) findViewById(R.id.others_moments_list);
        waitView = findViewById(R.id.others_moments_wait);
        emptyView = (TextView) findViewById(R.id.others_moments_no_publish);
    }

    @Override
    protected void initListeners() {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dataLoaded becomes true only in showMoments(false), so taps before the first
                // page arrives, or when the user has no moments, do nothing.
                if (dataLoaded) {
                    Intent intent = new Intent(OtherUserMomentsActivity.this, OnlineUserWorksActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", userId);
                    bundle.putString("nick", nickName);
                    bundle.putString("avatar", avatarUrl);
                    bundle.putString("sign", signature);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        momentsList.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The fetch starts 200 ms after the list asks for more, not at once.
                momentsList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreMoments();
                    }
                }, 200);
            }
        });
    }

    @Override
    protected void onViewsReady() {
        // The nickname is parsed as HTML, so markup or entities in it show as formatted text
        // instead of raw tags.
        toolbarLayout.setTitle(Html.fromHtml(nickName));
        toolbarLayout.setExpandedTitleColor(Color.WHITE);
        toolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        waitView.setVisibility(View.VISIBLE);
        momentsList.setHasFixedSize(true);
        momentsList.setTouchEnable(true);
        // The wait view stays visible until the handler receives MSG_SHOW_LIST or MSG_SHOW_EMPTY,
        // or until the network check in loadMoments fails.
        loadMoments();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView button = (TextView) view.findViewById(R.id.toolbar_option);
            // The shared toolbar menu layout is reused with its icon and text cleared, which
            // leaves the right-hand slot blank on this screen.
            button.setCompoundDrawables(null, null, null, null);
            button.setText("");
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_DELETE_MOMENT:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // -1 marks a result without a position; any other value removes that row
                        // from both the adapter and the list view.
                        int position = data.getIntExtra("position", -1);
                        if (position != -1) {
                            momentsAdapter.removeItem(position);
                            momentsList.removeItemAt(position);
                        }
                    }
                }
                break;
        }
    }

    /**
     * view of show moments
     */
    private void showMoments(boolean appened) {
        if (appened) {
            // Appended items were already added to moments on the main thread, so here the list
            // is notified and the load-more footer is removed.
            momentsList.notifyDataChanged();
            momentsList.removeLoadMoreItem();
        } else {
            // This branch is reached only from MSG_SHOW_LIST, which is sent only when moments
            // holds at least one item, so get(0) has an element. The header background comes from
            // the first moment.
            String spaceImage = moments != null ? moments.get(0).magic_spaceimage : "";
            ImageLoaderManager.getInstance().displayResource(avatarUrl, avatarView, R.drawable.visitor);
            ImageLoaderManager.getInstance().displayResource(spaceImage, headBgView, R.drawable.userzone_background);
            momentsList.setLayoutManager(new LinearLayoutManager(this));
            momentsAdapter = new MomentAdapter(this, moments);
            momentsList.setAdapter(momentsAdapter);
            // Load-more stays off when the first page had fewer than 12 items, so a short first
            // page ends paging.
            momentsList.setAutoLoadMoreEnable(hasMore);
            dataLoaded = true;
        }

    }

    /**
     * deal with http request
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LIST:
                    waitView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    showMoments(false);
                    break;
                case MSG_APPEND_LIST:
                    // The worker hands over its page as msg.obj, and the add happens here on the
                    // main thread before the list is refreshed.
                    moments.addAll((ArrayList<CommunicationInfo>) msg.obj);
                    showMoments(true);
                    break;
                case MSG_SHOW_EMPTY:
                    waitView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                case MSG_NO_MORE:
                    // Reached both when a page comes back empty and when hasMore was already
                    // false. The footer is removed and auto load-more is turned off, so no further
                    // requests start.
                    showToast(R.string.hint_list_empty);
                    momentsList.removeLoadMoreItem();
                    momentsList.setAutoLoadMoreEnable(false);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * load the first page of moments
     */
    private void loadMoments(){
        // With no connection nothing is fetched, the wait view is hidden and only a toast is
        // shown.
        if (NetworkUtils.isAnyNetworkConnected(OtherUserMomentsActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {

                @Override
                public void run() {
                    MomentsRequest momentsRequest = new MomentsRequest(
                            OtherUserMomentsActivity.this);
                    // Runs off the main thread. moments is replaced as a whole, and page is still
                    // 0 here on the first call.
                    moments = momentsRequest.fetchMoments(userId, page);
                    if (moments != null && moments.size() > 0) {
                        // A full page is 12 items. 12 results set hasMore and advance page from 0
                        // to 1, so the next request asks for page 1. 7 results set hasMore to
                        // false and leave page at 0.
                        if (moments.size() < 12) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                            page ++;
                        }
                        handler.sendEmptyMessage(MSG_SHOW_LIST);
                    } else {
                        hasMore = false;
                        handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                    }
                }
            });
        } else {
            waitView.setVisibility(View.GONE);
            showToast(R.string.network_not_available);
        }

    }

    /**
     * load more moments
     */
    private void loadMoreMoments() {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // hasMore is read on the worker thread when the task runs, so a request queued
                    // after the last short page reports MSG_NO_MORE without fetching.
                    if (hasMore) {
                        MomentsRequest request = new MomentsRequest(OtherUserMomentsActivity.this);
                        ArrayList<CommunicationInfo> momentList =
                                request.fetchMoments(userId, page);
                        if (momentList != null && momentList.size() > 0) {
                            // New items are passed with MSG_APPEND_LIST and added to the shared
                            // list on the main thread.
                            if (momentList.size() < 12) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                                // page advances only after a full page: with 12 results on page 1,
                                // the next call asks for page 2.
                                page ++;
                            }
                            handler.obtainMessage(MSG_APPEND_LIST, momentList).sendToTarget();
                        } else {
                            hasMore = false;
                            handler.sendEmptyMessage(MSG_NO_MORE);
                        }
                    } else {
                        hasMore = false;
                        handler.sendEmptyMessage(MSG_NO_MORE);
                    }
                }
            });
        } else {
            // hasMore and page are left unchanged here, so a later load-more call fetches the same
            // page again.
            showToast(R.string.network_not_available);
        }
    }
}
