/*
 * Caches the child views of one favorite-list row so an adapter can fill the avatar, user name,
 * wallpaper name and thumbnail without repeated lookups.
 */
package com.ralneza.waller.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.view.RoundedImageView;

public class FavoriteViewHolder extends RecyclerView.ViewHolder {

	public RoundedImageView userImage;
	public TextView userName, wallpaperName;
	public ImageView thumbnail;
	public RelativeLayout layout;
	public View rootView;

	public FavoriteViewHolder(View rootView) {
		super(rootView);
		// A missing id leaves its field null, and a widget of another type throws
		// ClassCastException when the holder is built.
		layout = (RelativeLayout) rootView.findViewById(R.id.favorite_detail_items_layout);
		userImage = (RoundedImageView) rootView.findViewById(R.id.favorite_detail_userimage);
		userName = (TextView) rootView.findViewById(R.id.favorite_detail_username);
		wallpaperName = (TextView) rootView.findViewById(R.id.favorite_detail_wallpaper_name);
		thumbnail = (ImageView) rootView.findViewById(R.id.favorite_detail_wallpaper_thumnial);
		this.rootView = rootView;
	}
}
