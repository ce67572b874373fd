/*
 * Caches every widget of one shop-resource row, looked up once in the constructor. These cover the
 * resource's texts and flags, its download state and progress, and two grid sections, each with
 * its own enclosing layout. Binding code can then fill a recycled row without repeated lookups.
 */
package com.ralneza.waller.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.view.ExpandGridView;
import com.ralneza.waller.view.RoundedImageView;
import com.ralneza.waller.view.ShopResItemView;

public class ShopResViewHolder extends RecyclerView.ViewHolder {

	public ShopResItemView infoView;
	public RoundedImageView iconView;
	public Button newFlag, limitFlag;
	public TextView nameText, introText, downloadText, downloadCountText, limitCountText;
	public RelativeLayout detailIconLayout, nameDescLayout, payUsersLayout;
	public GridView shopResIconGrid;
	public ProgressBar progressBar;
	public ExpandGridView payUsersGrid;
	public View rootView;

	public ShopResViewHolder(View rootView) {
		super(rootView);
		// infoView is the custom ShopResItemView under simpleness_info; every lookup reads the
		// same row view, so each id must exist in the row layout or its field stays null.
		infoView = (ShopResItemView) rootView.findViewById(R.id.simpleness_info);
		iconView = (RoundedImageView) rootView.findViewById(R.id.iv_item_shop_res_icon);
		newFlag = (Button) rootView.findViewById(R.id.new_res_flag);
		limitFlag = (Button) rootView.findViewById(R.id.limit_flag);
		nameDescLayout = (RelativeLayout) rootView.findViewById(R.id.res_name_desc);
		nameText = (TextView) rootView.findViewById(R.id.tv_item_shop_res_name);
		introText = (TextView) rootView.findViewById(R.id.tv_item_shop_res_introduct);
		limitCountText = (TextView) rootView.findViewById(R.id.tv_item_shopres_limitcounts);
		downloadCountText = (TextView) rootView.findViewById(R.id.sticker_res_download_count);
		downloadText = (TextView) rootView.findViewById(R.id.tv_item_shop_res_download);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_res_download);
		detailIconLayout = (RelativeLayout) rootView.findViewById(R.id.show_detail_icon);
		shopResIconGrid = (GridView) rootView.findViewById(R.id.shop_res_icon);
		payUsersLayout = (RelativeLayout) rootView.findViewById(R.id.show_pay_usericon);
		// payUsersGrid is cast to ExpandGridView while shopResIconGrid is a plain GridView, so the
		// layout must use those exact widget classes or construction throws ClassCastException.
		payUsersGrid = (ExpandGridView) rootView.findViewById(R.id.pay_users_icon);
		this.rootView = rootView;
	}
}
