/*
 * Shows a list of filter tiles, each built from the label and icon at the same index of two
 * parallel arrays, and keeps one tile highlighted as the selected one. The constructor marks every
 * position unselected. A click repaints the new tile and the previously highlighted holder
 * directly, without rebinding. It then reports the position to the caller's handler. Binding
 * re-applies the colours from the stored per-position state, so recycled views stay consistent.
 */
package com.ralneza.waller.adapter2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.waller.R;
import com.ralneza.waller.image.ImageLoaderManager;

import java.util.HashMap;

public class ImageFilterAdapter extends RecyclerView.Adapter {
    
    /**
     * The `what` code of every message this adapter sends; `arg1` carries the clicked position.
     */
    private static final int ITEM_TYPE = 1;
    private Context context;
    private Handler handler;
    private String[] labels;
    private int[] iconIds;
    
    /**
     * Per-position selection flags. They are prefilled for every label index so that the unboxing
     * in bindItem never meets a missing key.
     */
    private HashMap<Integer, Boolean> selectedStates = new HashMap<>();
    /**
     * Stays -1 until the first click; only the click listener changes it, and it is used to clear
     * the old flag.
     */
    private int selectedPosition = -1;
    /**
     * The holder currently painted as selected, kept so a click can repaint it at once instead of
     * calling notifyDataSetChanged.
     */
    private FilterViewHolder selectedHolder;
    
    
    public ImageFilterAdapter(Context context, Handler handler, String[] labels, int[] icons) {
        this.context = context;
        this.handler = handler;
        this.labels = labels;
        this.iconIds = icons;
        
        // One entry per label, matching getItemCount, so positions 0 to labels.length-1 all start
        // unselected.
        for(int i = 0; i < labels.length; i++) {
            selectedStates.put(i, false);
        }
    }
    
    @Override
    public int getItemCount() {
        return labels != null ? labels.length : 0;
    }
    
    public String getLabel(int position) {
        return labels[position];
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public FilterViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_filter, parent,
                false);
        FilterViewHolder viewHolder = new FilterViewHolder(view);
        return viewHolder;
    }
    
    public void bindItem(FilterViewHolder holder, final int position) {
        // iconIds is indexed by the same position, so it must be at least as long as labels.
        final String label = labels[position];
        holder.label.setText(label);
    
        final int iconId = iconIds[position];
        // The icon comes from a resource id, so an empty URI string is passed and the result is
        // not cached.
        ImageLoaderManager.getInstance().displayResourceUncached("",holder.image, iconId);
        final FilterViewHolder fholder = holder;
        boolean selected = selectedStates.get(position);
        if(selected) {
            holder.label.setTextColor(context.getResources().getColor(R.color.theme_main_normal_color));
            holder.image.setBackgroundColor(context.getResources()
                    .getColor(R.color.theme_main_normal_color));
            // Recording the holder during binding keeps selectedHolder pointing at whichever
            // recycled view now shows the selected item.
            selectedHolder = fholder;
            holder.image.setClickable(false);
        } else {
            holder.label.setTextColor(context.getResources().getColor(R.color.white));
            holder.image.setBackgroundColor(context.getResources()
                    .getColor(R.color.camera_preview_bg));
            holder.image.setClickable(true);
        }
        
        holder.image.setOnClickListener(new FilterClickListener(fholder, position));
        // A selected tile cannot be clicked, so tapping it again never re-sends its position.
        holder.image.setClickable(!selected);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FilterViewHolder)holder, position);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
    
    private class FilterClickListener implements View.OnClickListener {
        private FilterViewHolder holder;
        private int position;
        
        private FilterClickListener(FilterViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }
        
        @Override
        public void onClick(View v) {
            
            // Set the new flag first, then clear the previous one; the previous position differs
            // because the selected tile is not clickable.
            selectedStates.put(position, true);
            if(selectedPosition != -1) {
                selectedStates.put(selectedPosition, false);
            }
            
            holder.label.setTextColor(context.getResources().getColor(R.color.theme_main_normal_color));
            holder.image.setBackgroundColor(context.getResources()
                    .getColor(R.color.theme_main_normal_color));
            holder.image.setClickable(false);
            // Restore the previous tile's normal colours and make it clickable again; this is
            // skipped on the first click, when nothing is highlighted.
            if(selectedHolder != null){
                selectedHolder.label.setTextColor(context.getResources().getColor(R.color.white));
                selectedHolder.image.setBackgroundColor(context.getResources()
                        .getColor(R.color.camera_preview_bg));
                selectedHolder.image.setClickable(true);
            }
            selectedHolder = holder;
            selectedPosition = position;
            // The receiver gets the chosen filter index in arg1, for example 3 after tapping the
            // fourth tile.
            Message message = handler.obtainMessage(ITEM_TYPE);
            message.arg1 = position;
            handler.sendMessage(message);
        }
    }
}
