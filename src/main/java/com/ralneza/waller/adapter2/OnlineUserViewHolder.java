/*
 * Holds the child views of one online-user row, looked up once in the constructor, so
 * OnlineUserAdapter can set the avatar, name and follow label and attach listeners to the layout
 * and follow text.
 */
package com.ralneza.waller.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.view.RoundedImageView;

public class OnlineUserViewHolder extends RecyclerView.ViewHolder {

	public RelativeLayout layout;
	public RoundedImageView headImage;
	public TextView userName;
	public TextView followState;
	public View rootView;

	public OnlineUserViewHolder(View view) {
		super(view);
		layout = (RelativeLayout) view.findViewById(R.id.item_user_layout);
		headImage = (RoundedImageView) view.findViewById(R.id.item_user_headimage);
		userName = (TextView) view.findViewById(R.id.item_user_username);
		followState = (TextView) view.findViewById(R.id.item_user_followstate);
		rootView = view;
	}
}
