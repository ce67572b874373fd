/*
 * Lists user search results in a RecyclerView using the online-user row layout and
 * UserViewHolder2. Each bind sets the avatar and nickname and attaches two click listeners: one
 * sends a follow request off the main thread and, on reply, marks the row followed and shows a
 * toast; the other opens the user's works page with the user's profile. The follow label is never
 * set from the data, so before a follow it shows whatever the layout or a recycled holder already
 * holds.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.OnlineUserWorksActivity;
import com.ralneza.waller.adapter2.UserViewHolder2;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.SearchInfo;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.i.social.FollowRequest;
import com.ralneza.waller.utils.NetworkUtils;

import java.util.ArrayList;

public class SearchUserAdapter extends RecyclerView.Adapter {
    /**
     * Passed to FollowRequest and checked as msg.what by each click's rowHandler.
     */
    private static final int FOLLOW_MSG = 1;
    private Context context;
    private ArrayList<SearchInfo> searchInfos;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from onCreateViewHolder, which always makes a
        // UserViewHolder2.
        bindUserItem((UserViewHolder2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UserViewHolder2 holder = inflateViewHolder(parent, viewType);
        return holder;
    }

    public SearchUserAdapter(Context context, ArrayList<SearchInfo> searchInfos) {
        this.context = context;
        this.searchInfos = searchInfos;
    }

    @Override
    public int getItemCount() {
        return searchInfos == null ? 0 : searchInfos.size();
    }

    public SearchInfo getItem(int position) {
        // No bounds check; position must be below getItemCount().
        return searchInfos == null ? null : searchInfos.get(position);
    }

    public UserViewHolder2 inflateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the root's layout_ attributes are not applied, and the layout manager
        // gives the view default params.
        View view = View.inflate(parent.getContext(), R.layout.item_online_users_list, null);
        return new UserViewHolder2(view);
    }

    public void bindUserItem(final UserViewHolder2 holder, final int position) {
        // The guard keeps bind from indexing a null or empty list.
        if (searchInfos != null && searchInfos.size() > 0) {
            ImageLoaderManager.getInstance().displayResource(searchInfos.get(position).avatar, holder.headImage, R.drawable.visitor);
            holder.userName.setText(searchInfos.get(position).nick);

            // position is fixed at bind time, and both listeners read searchInfos at that index
            // only when clicked.
            holder.followState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply is delivered to a handler made for this click, and updates this
                    // row's label only while the holder still shows the same position.
                    final Handler rowHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == FOLLOW_MSG) {
                                if (holder.getAdapterPosition() == position) {
                                    holder.followState.setText(R.string.comment_user_followed);
                                }
                                // The toast appears even when the row has since been rebound to
                                // another position.
                                Toast.makeText(context, context.getResources().getString(R.string.follow_success), Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    if (NetworkUtils.isAnyNetworkConnected(context)) {
                        // The network request runs on the application executor, off the main
                        // thread. It is given rowHandler and FOLLOW_MSG, which its handleMessage
                        // matches.
                        MagicApplication.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The list is read on the executor thread when the task runs, not
                                // at click time.
                                new FollowRequest(context, true, rowHandler, FOLLOW_MSG).follow(searchInfos.get(position).uid);
                            }
                        });
                    } else {
                        Toast.makeText(context, context.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the same four profile extras as OnlineUserAdapter when opening a
                    // user's works page.
                    Intent intent = new Intent(context, OnlineUserWorksActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("uid", searchInfos.get(position).uid);
                    bundle.putString("nick", searchInfos.get(position).nick);
                    bundle.putString("avatar", searchInfos.get(position).avatar);
                    bundle.putString("sign", searchInfos.get(position).sign);

                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
    }
}
