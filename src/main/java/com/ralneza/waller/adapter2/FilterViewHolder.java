/*
 * Keeps the container, preview image and caption of one filter row, looked up once by id when the
 * row is created so binding does not search the view tree.
 */
package com.ralneza.waller.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;

public class FilterViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public RelativeLayout layout;
    public ImageView image;
    public TextView label;

    public FilterViewHolder(View view){
        super(view);
        
        layout = (RelativeLayout) view.findViewById(R.id.rl_image_filter);
        image = (ImageView) view.findViewById(R.id.gpuimage_image);
        label = (TextView) view.findViewById(R.id.gpuimage_text);
        rootView = view;
    }
}
