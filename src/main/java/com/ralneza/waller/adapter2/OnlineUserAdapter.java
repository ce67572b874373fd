/*
 * Feeds a RecyclerView with users, showing each one's avatar, nickname and follow label, and sends
 * taps either to that user's works screen or to a follow request. bindHolder attaches a
 * FollowClickListener only for users not yet followed. That listener runs FollowRequest on the
 * application executor, and the reply comes back through a per-click Handler that forwards it to
 * the shared handler field. The currentHolder field links the two: it names the row whose label
 * changes when a successful follow message arrives.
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
import com.ralneza.waller.bean.SettingFavoriteInfo;
import com.ralneza.waller.i.social.FollowRequest;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class OnlineUserAdapter extends RecyclerView.Adapter {

	private List<SettingFavoriteInfo> users;
	private Context context;
	/**
	 * Row last touched by a follow click; the shared handler writes the followed text into this
	 * holder, so it must be set before a follow reply is handled.
	 */
	private OnlineUserViewHolder currentHolder;
	private final static int MSG_FOLLOW = 1;
	private final static String TAG = OnlineUserAdapter.class.getSimpleName();

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		OnlineUserViewHolder Holder = (OnlineUserViewHolder) holder;
		bindHolder(Holder, position);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public OnlineUserAdapter(Context context, List<SettingFavoriteInfo> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getItemCount() {
		return users != null ? users.size() : 0;
	}

	public SettingFavoriteInfo getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public OnlineUserViewHolder createHolder(ViewGroup parent, int viewType) {
		// Inflates with a null parent, so the layout parameters of the XML root are not resolved
		// against the RecyclerView.
		View view = View.inflate(parent.getContext(), R.layout.item_online_users_list, null);
		OnlineUserViewHolder holder = new OnlineUserViewHolder(view);
		return holder;
	}

	public void bindHolder(final OnlineUserViewHolder holder, int position) {
		final SettingFavoriteInfo info = getItem(position);

		ImageLoaderManager.getInstance().displayResource(info.avatar, holder.headImage, R.drawable.visitor);

		holder.userName.setText(Html.fromHtml(info.nick));

		if (info.isfollower.equals("true")) {
			holder.followState.setText(R.string.comment_user_followed);
			// The listener is cleared because a recycled holder may still carry a
			// FollowClickListener from an earlier user who was not followed.
			holder.followState.setOnClickListener(null);
		} else {
			holder.followState.setText(R.string.comment_follow_add);
			holder.followState.setOnClickListener(new FollowClickListener(info, holder));
		}

		holder.layout.setOnClickListener(new WorksClickListener(info));
	}

	public void setUsers(ArrayList<SettingFavoriteInfo> users) {
		// Only the reference is replaced and no notify call is made here, so the list shows the
		// new data only after the caller notifies the adapter.
		this.users = users;
	}

	private class FollowClickListener implements View.OnClickListener {

		private SettingFavoriteInfo info;
		private OnlineUserViewHolder holder;

		private FollowClickListener(SettingFavoriteInfo info, OnlineUserViewHolder holder) {
			this.info = info;
			this.holder = holder;
		}

		@Override
		public void onClick(View view) {
			// Recorded first so the shared handler targets this row even if another row was
			// clicked earlier.
			currentHolder = holder;
			// Without a login the login screen opens; with a login but no network a toast is
			// shown; only when both hold does a follow request start.
			if (AppPreferences.getLoginState(context)) {
				if (NetworkUtils.isAnyNetworkConnected(context)) {
					// Created inside onClick, which runs on the main thread, so messages are
					// handled there and the label may be changed.
					final Handler followHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// arg1 of 0 marks success; marking the item as followed makes a later
							// rebind show the followed label with no listener.
							if (msg.what == MSG_FOLLOW && msg.arg1 == 0) {
								info.isfollower = "true";
							}
							currentHolder = holder;
							handler.handleMessage(msg);
						}
					};
					// The request runs off the main thread and is given followHandler and
					// MSG_FOLLOW to report back with.
					MagicApplication.getInstance().executor.execute(new Runnable() {
						@Override
						public void run() {
							new FollowRequest(context, true, followHandler, MSG_FOLLOW)
								.follow(info.uid);
						}
					});
				} else
					Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			}
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_FOLLOW:
					if (msg.arg1 == 0) {
						currentHolder.followState.setText(R.string.comment_user_followed);
					} else {
						// On failure the row keeps its add-follow label and msg.obj is only
						// logged.
						DebugLog.logError(TAG + " ******** add follow result msg is :" + msg.obj.toString());
					}
					break;
				default:
					break;
			}
		}
	};

	private class WorksClickListener implements View.OnClickListener {

		private SettingFavoriteInfo info;

		public WorksClickListener(SettingFavoriteInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(context, OnlineUserWorksActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", info.uid);
			bundle.putString("nick", info.nick);
			bundle.putString("avatar", info.avatar);
			bundle.putString("sign", info.sign);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
}
