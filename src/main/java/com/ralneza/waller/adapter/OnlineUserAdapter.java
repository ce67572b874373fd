/*
 * Shows online users with avatar, nickname and a follow-state label, and lets the user follow or
 * unfollow from the row or open the user's works page. listMode picks the label: 2 reads isfriend,
 * 3 reads isfollower, and any other value shows an unfollow action on every row. Clicks run a
 * FollowRequest on the application executor, and replies reach followHandler, which works on the
 * row recorded by the last click in the selected fields, then updates that user's flag or removes
 * the user and refreshes the list. The toast given to the four-argument constructor is shown on
 * each reply.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.OnlineUserWorksActivity;
import com.ralneza.waller.activity.UserLoginActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.i.social.FollowRequest;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.RoundedImageView;

import java.util.List;

public class OnlineUserAdapter extends BaseListAdapter {
    private static final String TAG = OnlineUserAdapter.class.getSimpleName();
    /**
     * Passed to FollowRequest and returned as msg.what, telling followHandler whether a reply is
     * for a follow or an unfollow.
     */
    private static final int ADD_FOLLOW_MSG = 1;
    private static final int CANCEL_FOLLOW_MSG = 2;

    /**
     * Fixed at construction, so every row of one adapter uses the same branch in getView.
     */
    private int listMode;
    private List<OnlineUserInfo> users;
    /**
     * These three fields are shared state: click listeners write them, and followHandler reads
     * them when the reply arrives.
     */
    private UserViewHolder selectedHolder;
    private OnlineUserInfo selectedUser;
    private int selectedPosition;
    /**
     * Only the four-argument constructor sets this; followHandler calls show() on it for each
     * reply.
     */
    private Toast toast;

    public OnlineUserAdapter(Context context, List<OnlineUserInfo> users, int listMode) {
        super(context, users);
        this.listMode = listMode;
        this.users = users;
    }
    public OnlineUserAdapter(Context context, List<OnlineUserInfo> users, int listMode, Toast toast) {
        super(context, users);
        this.listMode = listMode;
        this.users = users;
        this.toast = toast;
    }

    @Override
    public int getCount() {
        // Null and empty lists both give zero rows.
        return users == null || users.isEmpty() ? 0 : users.size();
    }

    public OnlineUserInfo getUser(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnlineUserInfo user = getUser(position);

        // This fresh holder is discarded when a recycled view comes in, and the one stored in its
        // tag is used instead.
        UserViewHolder holder = new UserViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_online_users_list, null);

            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_user_layout);
            holder.avatar = (RoundedImageView) convertView.findViewById(R.id.item_user_headimage);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_user_username);
            holder.followText = (TextView) convertView.findViewById(R.id.item_user_followstate);

            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }
        ImageLoaderManager.getInstance().displayResource(user.avatar, holder.avatar, R.drawable.visitor);
        // The nickname is parsed as HTML, so entities and simple markup in it render as text and
        // styling.
        holder.nameText.setText(Html.fromHtml(user.nick));

        if (listMode == 2) {
            // Only the exact string "true" counts as followed, and the field must be non-null for
            // equals to be called on it.
            if (user.isfriend.equals("true")) {
                holder.followText.setText(R.string.comment_user_followed);
                // Clearing the listener matters because a recycled view may still carry a follow
                // listener from another row.
                holder.followText.setOnClickListener(null);
            } else {
                holder.followText.setText(R.string.comment_follow_add);
                holder.followText.setOnClickListener(new FollowClickListener(user, position, holder));
            }
        } else if (listMode == 3) {
            if (user.isfollower.equals("true")) {
                holder.followText.setText(R.string.comment_user_followed);
                holder.followText.setOnClickListener(null);
            } else {
                holder.followText.setText(R.string.comment_follow_add);
                holder.followText.setOnClickListener(new FollowClickListener(user, position, holder));
            }
        } else {
            holder.followText.setText(R.string.follow_cancel);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum width and height.
            Drawable drawable = context.getResources().getDrawable(R.drawable.home_discovery_follow_cancel);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            holder.followText.setCompoundDrawables(drawable, null, null, null);
            holder.followText.setOnClickListener(new UnfollowClickListener(user, position, holder));
        }
        // Listeners are replaced on every bind, so a click always acts on the user currently shown
        // in that view.
        holder.itemLayout.setOnClickListener(new OpenWorksListener(user));
        return convertView;
    }

    /**
     * Captures the row's user, position and holder at bind time. Following needs login: when
     * logged out it opens the login screen, when offline it shows a toast, and otherwise the
     * request runs off the main thread and replies to followHandler with ADD_FOLLOW_MSG.
     */
    private class FollowClickListener implements View.OnClickListener {
        private OnlineUserInfo user;
        private int position;
        private UserViewHolder holder;

        private FollowClickListener(OnlineUserInfo user, int position, UserViewHolder holder) {
            this.user = user;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The handler acts on selectedUser. A second click before the
            // first reply arrives redirects that reply to the newer row.
            selectedPosition = position;
            selectedHolder = holder;
            selectedUser = user;
            if (AppPreferences.getLoginState(getContext())) {
                if (NetworkUtils.isAnyNetworkConnected(getContext())) {
                    MagicApplication.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            new FollowRequest(getContext(), true, followHandler, ADD_FOLLOW_MSG).follow(user.uid);
                        }
                    });
                } else {
                    showToastRes(R.string.network_not_available);
                }
            } else {
                Intent intent = new Intent(getContext(), UserLoginActivity.class);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Unfollow does not check login state. Its reply goes through a per-click replyHandler that
     * looks up the user's current index, since earlier removals may have shifted rows after this
     * one was bound.
     */
    private class UnfollowClickListener implements View.OnClickListener {
        private OnlineUserInfo user;
        private int position;
        private UserViewHolder holder;

        private UnfollowClickListener(OnlineUserInfo user, int position, UserViewHolder holder) {
            this.user = user;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // selectedUser is not set here; the cancel branch of followHandler only reads
            // selectedPosition.
            selectedPosition = position;
            selectedHolder = holder;
            if (NetworkUtils.isAnyNetworkConnected(getContext())) {
                final Handler replyHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        int index = users.indexOf(user);
                        // Forwards when the user is still in the list, or when the reply is a
                        // failure, where index may be -1 but followHandler only logs. A success
                        // for a user no longer in the list is dropped. Example: rows A, B, C; C is
                        // clicked at position 2, then A's removal lands first; C's index is now 1,
                        // so users.remove(1) removes C.
                        if (index >= 0 || msg.arg1 != 0) {
                            selectedPosition = index;
                            followHandler.handleMessage(msg);
                        }
                    }
                };
                MagicApplication.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        new FollowRequest(getContext(), false, replyHandler, CANCEL_FOLLOW_MSG).follow(user.uid);
                    }
                });
            } else {
                showToastRes(R.string.network_not_available);
            }
        }
    }

    private class OpenWorksListener implements View.OnClickListener {
        private OnlineUserInfo user;

        public OpenWorksListener(OnlineUserInfo user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // Passes the same four profile extras that PublishImageAdapter sends for the logged-in
            // user.
            Intent intent = new Intent(getContext(), OnlineUserWorksActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("uid", user.uid);
            bundle.putString("nick", user.nick);
            bundle.putString("avatar", user.avatar);
            bundle.putString("sign", user.sign);

            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }

    /**
     * arg1 of 0 means success; any other value logs msg.obj, which must then be non-null. A
     * successful follow sets isfriend in mode 2 and isfollower otherwise, so the redraw shows the
     * row as followed with no listener. A successful unfollow removes the entry at
     * selectedPosition.
     */
    public Handler followHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD_FOLLOW_MSG:
                    toast.show();
                    if (msg.arg1 == 0) {
                        if (listMode == 2) {
                            selectedUser.isfriend = "true";
                        } else {
                            selectedUser.isfollower = "true";
                        }
                        notifyDataSetChanged();
                    } else {
                        DebugLog.logError(TAG + " ******** add follow result msg is :" + msg.obj.toString());
                    }
                    break;
                case CANCEL_FOLLOW_MSG:
                    toast.show();
                    if (msg.arg1 == 0) {
                        // remove(int) removes by index, so selectedPosition must be in range,
                        // which replyHandler ensures for successful replies.
                        users.remove(selectedPosition);
                        notifyDataSetChanged();
                    } else {
                        DebugLog.logError(TAG + " ******** cancel follow result msg is :" + msg.obj.toString());
                    }
                    break;
            }
        }
    };

    private class UserViewHolder {
        private RelativeLayout itemLayout;
        private RoundedImageView avatar;
        private TextView nameText;
        private TextView followText;
    }
}
