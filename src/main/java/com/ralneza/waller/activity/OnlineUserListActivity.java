/*
 * Shows one of four kinds of online user list, picked by the "friend_type" extra, with
 * "friend_option" as the toolbar title. The "friend_uid" extra names the user whose lists types 2
 * and 3 fetch. onViewsReady starts the fetch on the shared executor, and the worker stores the
 * result in users before posting MSG_USER_LIST_LOADED. The handler then either shows the empty
 * hint or binds an OnlineUserAdapter on the main thread. A centered custom toast is built up front
 * with text depending on the type and handed to the adapter. Without a network no request is made
 * and the hint shows the network message.
 */
package com.ralneza.waller.activity;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.OnlineUserAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.i.social.FansLoader;
import com.ralneza.waller.i.social.FollowersLoader;
import com.ralneza.waller.i.social.FriendsLoader;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.ScreenUtils;

import java.util.ArrayList;

public class OnlineUserListActivity extends BaseAppCompatActivity {
    private static final int MSG_USER_LIST_LOADED = 16;
    private ListView listView;
    /**
     * Written by the executor thread before the message is sent, so the handler sees the finished
     * list.
     */
    private ArrayList<OnlineUserInfo> users;
    private String option;
    /**
     * Values 0 to 3 select the loader, and 1 and 2 also choose the toast text.
     */
    private int friendType;
    private String friendUid;
    private View loadingView;
    private ProgressBar progressBar;
    private TextView hintText;
    /**
     * Built once in showTipToast and shared with the adapter, which decides when to show it.
     */
    private Toast toast;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_USER_LIST_LOADED:
                    // Null and empty lists are treated alike: the loading view stays up with its
                    // spinner hidden and shows the empty hint.
                    if (users == null || users.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        hintText.setText(R.string.hint_list_empty);
                    } else {
                        // The adapter receives friendType and the shared toast so it can act per
                        // list kind.
                        loadingView.setVisibility(View.GONE);
                        OnlineUserAdapter adapter = new OnlineUserAdapter(OnlineUserListActivity.this, users, friendType, toast);
                        listView.setAdapter(adapter);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_user_list;
    }

    @Override
    protected void initViews() {
        option = getIntent().getStringExtra("friend_option");
        friendType = getIntent().getIntExtra("friend_type", 0);
        friendUid = getIntent().getStringExtra("friend_uid");
    }

    @Override
    protected void initData() {
        initToolbar(option);

        listView = (ListView) findViewById(R.id.list_my_friend);
        loadingView = findViewById(R.id.my_friend_loading);
        progressBar = (ProgressBar) findViewById(R.id.loading_hint_progress);
        hintText = (TextView) findViewById(R.id.loading_hint_textview);

        // Uses friendType, which initViews has already read, so the toast text matches the list
        // kind.
        showTipToast();

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onViewsReady() {
        execute2();
    }

    private void execute2(){
        if(NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Only types 0 to 3 send a message; any other type leaves the list unbound and
                    // the loading view unchanged.
                    if (friendType == 0) {
                        FriendsLoader loader = new FriendsLoader(OnlineUserListActivity.this);
                        users = loader.fetch();
                        handler.sendEmptyMessage(MSG_USER_LIST_LOADED);
                    } else if (friendType == 1) {
                        FollowersLoader loader = new FollowersLoader(OnlineUserListActivity.this);
                        users = loader.fetch();
                        handler.sendEmptyMessage(MSG_USER_LIST_LOADED);

                    } else if (friendType == 2) {
                        // Types 2 and 3 both use FansLoader on friendUid and differ only in the
                        // second constructor argument.
                        FansLoader loader = new FansLoader(OnlineUserListActivity.this, 0);
                        users = loader.fetch(friendUid);
                        handler.sendEmptyMessage(MSG_USER_LIST_LOADED);

                    } else if (friendType == 3) {
                        FansLoader loader = new FansLoader(OnlineUserListActivity.this, 1);
                        users = loader.fetch(friendUid);
                        handler.sendEmptyMessage(MSG_USER_LIST_LOADED);
                    }

                }
            });
        } else{
            // No request is made offline; the spinner is hidden and the hint explains why.
            loadingView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            hintText.setText(R.string.network_not_available);
        }
    }

    private void showTipToast() {
        // Inflated against the toast_rl view as parent; the toast later takes the returned view as
        // its content.
        View layout = getLayoutInflater().inflate(R.layout.toast_locker_style_set_tip, (ViewGroup) findViewById(R.id.toast_rl));
        TextView textView = (TextView) layout.findViewById(R.id.toast_tip);
        // Types 0 and 3 keep whatever text the toast layout already has.
        if (friendType == 1) {
            textView.setText(getResources().getString(R.string.follow_cancel));
        }else if (friendType == 2) {
            textView.setText(getResources().getString(R.string.follow_success));
        }
        toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

        // Looks up the same tip view again to size it.
        final TextView text = (TextView) layout.findViewById(R.id.toast_tip);
        // The tip gets two thirds of the screen width and a quarter of that as its height, so on a
        // 1080 px wide screen it is 720 by 180 px.
        int width = ScreenUtils.getScreenSize(OnlineUserListActivity.this).x * 2 / 3;
        int height = width / 4;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        params.width=width;
        params.height=height;
    }

}
