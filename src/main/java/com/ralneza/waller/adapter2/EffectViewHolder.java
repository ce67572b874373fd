/*
 * Caches the views of one effect picker row together with the effect currently bound to it.
 * EffectAdapter sizes these views, swaps the icon and label background, and shows downloadProgress
 * while a tapped effect's zip is downloading.
 */
package com.ralneza.waller.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.EffectResItem;

public class EffectViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public RelativeLayout layout;
    public ImageView icon;
    public ProgressBar downloadProgress;
    public ProgressBar downloadIndicator;
    public ImageView newBadge;
    /**
     * Set on every bind by EffectAdapter: null for the shop and clear rows, and read by the row's
     * click listener when it is tapped.
     */
    public EffectResItem effectItem;
    public TextView label;

    public EffectViewHolder(View view) {
        super(view);

        layout = (RelativeLayout) view.findViewById(R.id.fl_item);
        icon = (ImageView) view.findViewById(R.id.cate_item);
        newBadge = (ImageView) view.findViewById(R.id.new_res_reminder);
        label = (TextView) view.findViewById(R.id.rl_item);
        downloadProgress = (ProgressBar) view.findViewById(R.id.pb_download1);
        downloadIndicator = (ProgressBar) view.findViewById(R.id.pb_download);

        rootView = view;
    }
}
