/*
 * Shows a list of users in a RecyclerView and opens a user's works screen when a row is tapped.
 * Each row has an avatar, a nickname rendered from HTML and a follow button, whose state comes
 * from the user's isfollower flag. A follow tap checks login and network, runs the follow request
 * on the application's shared executor and handles the reply on the main thread. On success the
 * user object itself is marked followed and the whole list is rebound; other replies go to the
 * public handler, which logs a failure. pendingHolder, shared by the click listener and that
 * handler, holds the row of the most recent follow tap.
 */
package com.ralneza.waller.adapter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.OnlineUserWorksActivity;
import com.ralneza.waller.activity.UserLoginActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.BuyUsersInfo;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.i.social.FollowRequest;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class UserFollowAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates UserViewHolder instances.
        bindUser((UserViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createUserHolder(viewGroup, type);
    }

    public UserFollowAdapter(Context context, List<BuyUsersInfo> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return users != null? users.size() : 0;
    }

    public BuyUsersInfo getUser(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so they shift when the list changes and do not identify a
        // user.
        return position;
    }

    public UserViewHolder createUserHolder(ViewGroup viewGroup, int type) {
        // Every row uses the same layout whatever the view type; with no parent passed, the layout
        // root gets no parent layout params during inflation.
        View convertView = View.inflate(viewGroup.getContext(), R.layout.item_online_users_list, null);
        UserViewHolder vHolder = new UserViewHolder(convertView);
        return vHolder;
    }

    public void bindUser(UserViewHolder holder, int position) {
        BuyUsersInfo info = getUser(position);
        ImageLoaderManager.getInstance().displayResource(info.avatar, holder.headImage, R.drawable.visitor);
        holder.usernameView.setText(Html.fromHtml(info.nick));

        // Both branches reset the listener because holders are recycled: a followed user gets
        // none, so a row reused from an unfollowed user cannot still send a follow request.
        if (info.isfollower.equals("true")) {
            holder.followState.setText(R.string.comment_user_followed);
            holder.followState.setOnClickListener(null);
        } else {
            holder.followState.setText(R.string.comment_follow_add);
            holder.followState.setOnClickListener(new FollowClickListener(info, holder));
        }
        // A new listener on each bind ties the row tap to the user now shown in the reused holder.
        holder.itemLayout.setOnClickListener(new UserWorksClickListener(info));
    }

    private static final String TAG = UserFollowAdapter.class.getSimpleName();
    private static final int MSG_FOLLOW_RESULT = 1;

    /**
     * Keeps the user and row it was built for, so a tap follows the user that was bound at that
     * time.
     */
    private class FollowClickListener implements View.OnClickListener {
        private BuyUsersInfo user;
        private UserViewHolder holder;
        private FollowClickListener(BuyUsersInfo user, UserViewHolder holder) {
            this.user = user;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Each request gets its own result handler, which marks this user as followed and
            // rebinds the rows.
            pendingHolder = holder;
            final BuyUsersInfo target = user;
            // Created here on the main thread, so its handleMessage runs on the main thread, where
            // the list may be changed and rebound. An arg1 of 0 is treated as success.
            final Handler resultHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_FOLLOW_RESULT && msg.arg1 == 0) {
                        // The flag is set on the shared user object, so the rebind shows the
                        // followed text for that row and drops its follow listener.
                        target.isfollower = "true";
                        UserFollowAdapter.this.notifyDataSetChanged();
                    } else {
                        // Failures and other message types fall through to the adapter's handler;
                        // for MSG_FOLLOW_RESULT with a nonzero arg1 it logs the reply object.
                        handler.handleMessage(msg);
                    }
                }
            };
            // Without a login no request is sent and the login screen opens instead; without a
            // network only a short toast is shown.
            if (AppPreferences.getLoginState(context)) {
                if (NetworkUtils.isAnyNetworkConnected(context)) {
                    // The request runs on the shared executor, off the main thread. Its reply
                    // comes back through resultHandler under MSG_FOLLOW_RESULT.
                    MagicApplication.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            new FollowRequest(context, true, resultHandler, MSG_FOLLOW_RESULT)
                                    .follow(user.uid);
                        }
                    });
                } else {
                    Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent(context, UserLoginActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Public so callers can post to it directly; it acts only on MSG_FOLLOW_RESULT and ignores
     * other message types.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FOLLOW_RESULT:
                    if (msg.arg1 == 0) {
                        // Success here updates only the text of the row held in pendingHolder,
                        // without changing the user's isfollower flag.
                        pendingHolder.followState.setText(R.string.comment_user_followed);
                    } else {
                        DebugLog.logError(TAG + " ******** add follow result msg is :" + msg.obj.toString());
                    }
                    break;
            }
        }
    };


    private class UserWorksClickListener implements View.OnClickListener {
        private BuyUsersInfo user;
        public UserWorksClickListener(BuyUsersInfo user) {
            this.user = user;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, OnlineUserWorksActivity.class);
            Bundle bundle = new Bundle();
            // The user's profile fields go to the works screen as string extras under these keys.
            bundle.putString("uid", user.uid);
            bundle.putString("nick", user.nick);
            bundle.putString("avatar", user.avatar);
            bundle.putString("sign", user.sign);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }


    /**
     * Replaces the list that getItemCount and getUser read; this method does not notify the
     * adapter itself.
     */
    public void setUsers(ArrayList<BuyUsersInfo> users) {
        this.users = users;
    }

    private Context context;
    private List<BuyUsersInfo> users;
    /**
     * Set on each follow tap and read by handler, so it holds only the row of the latest tap.
     */
    private UserViewHolder pendingHolder;
}
