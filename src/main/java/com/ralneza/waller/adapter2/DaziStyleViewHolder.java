/*
 * Holds the preview image and the selection badge of one style tile, looked up once by id from the
 * inflated row.
 */
package com.ralneza.waller.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ralneza.waller.R;

public class DaziStyleViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public ImageView preview;
    public ImageView selectBadge;

    public DaziStyleViewHolder(View view){
        super(view);

        preview = (ImageView) view.findViewById(R.id.dazi_style_preview);
        selectBadge = (ImageView) view.findViewById(R.id.dazi_style_select);

        // This is the same view that the superclass keeps as itemView.
        rootView = view;
    }
}
