/*
 * Holds the views of one moment row, looked up once by id when the holder is built, so an adapter
 * can fill the date, text and image parts directly on each bind.
 */
package com.ralneza.waller.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;

public class MomentViewHolder extends RecyclerView.ViewHolder{

    /**
     * If an id is missing from the row layout, its field stays null; if the view has another type,
     * the cast throws.
     */
    public MomentViewHolder(View view){
        super(view);
        dayText=(TextView) view.findViewById(R.id.moment_time_day);
        monthText=(TextView)view.findViewById(R.id.moment_time_month);
        body=(RelativeLayout) view.findViewById(R.id.moment_info_body);
        image=(ImageView) view.findViewById(R.id.moment_info_image);
        workFlag=(ImageView) view.findViewById(R.id.moment_work_flag);
        infoText=(TextView) view.findViewById(R.id.moment_info_text);
        imageNumber=(TextView) view.findViewById(R.id.moment_image_number);
        root=view;
    }

    public TextView dayText;
    public TextView monthText;
    public RelativeLayout body;
    public ImageView image;
    public ImageView workFlag;
    public TextView infoText;
    public TextView imageNumber;
    public View root;
}
