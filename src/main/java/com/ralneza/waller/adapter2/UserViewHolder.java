/*
 * Looks up the container, rounded head image, user name and follow-state text of one user row once
 * by id, so an adapter can refill them whenever the row is recycled.
 */
package com.ralneza.waller.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.view.RoundedImageView;

public class UserViewHolder  extends RecyclerView.ViewHolder{
    public View rootView;
    public RelativeLayout itemLayout;
    public RoundedImageView headImage;
    public TextView usernameView;
    public TextView followState;

    public UserViewHolder(View view) {
        super(view);

        itemLayout = (RelativeLayout) view.findViewById(R.id.item_user_layout);
        headImage = (RoundedImageView) view.findViewById(R.id.item_user_headimage);
        usernameView = (TextView) view.findViewById(R.id.item_user_username);
        followState = (TextView) view.findViewById(R.id.item_user_followstate);
        // This is kept alongside the itemView that the superclass stores.
        rootView = view;
    }
}
