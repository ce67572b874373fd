/*
 * Caches the views of one locker style row, found once by id when the holder is built, so an
 * adapter can fill them on each bind without searching the layout again.
 */
package com.ralneza.waller.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.waller.R;

public class LockerStyleViewHolder extends RecyclerView.ViewHolder{
    public LockerStyleViewHolder(View v) {
        super(v);
        imageView = (ImageView) v.findViewById(R.id.locker_style);
        chooseLabel = (TextView) v.findViewById(R.id.locker_style_choose);
        root = v;
    }

    public ImageView imageView;
    public TextView chooseLabel;
    public View root;
}
