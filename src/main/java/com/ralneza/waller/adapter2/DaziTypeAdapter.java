/*
 * Shows a list of image previews with at most one marked as selected by its badge. checkedState
 * maps each position to its selected flag, starting false for each item given to the constructor.
 * bindHolder draws the badge from that map and remembers the selected holder, and a tap moves the
 * selection and reports the position to the listener.
 */
package com.ralneza.waller.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.DaziTypeInfo;
import com.ralneza.waller.image.ImageLoaderManager;

import java.util.ArrayList;
import java.util.HashMap;

public class DaziTypeAdapter extends RecyclerView.Adapter {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private Context mContext;
    private ArrayList<DaziTypeInfo> mItems;
    private OnItemSelectedListener listener;
    private DaziStyleViewHolder selectedHolder;
    private int selectedPosition; // keep the selected item position
    /**
     * Holds an entry only for positions present at construction; bindHolder unboxes the entry, so
     * each bound position needs one.
     */
    private HashMap<Integer, Boolean> checkedState = new HashMap<>();

    public DaziTypeAdapter(Context context, ArrayList<DaziTypeInfo> items) {
        mContext = context;
        mItems = items;
        for (int i = 0; i < items.size(); i++) {
            checkedState.put(i, false);
        }
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public DaziTypeInfo getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DaziStyleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DaziStyleViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the root the RecyclerView's layout
        // params.
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_dazi_style, parent, false);
        DaziStyleViewHolder holder = new DaziStyleViewHolder(root);
        return holder;
    }

    public void bindHolder(DaziStyleViewHolder holder, final int position) {
        if (mItems != null) {
            DaziTypeInfo info = getItem(position);
            // When the selected position is bound, its holder becomes selectedHolder so a later
            // tap can clear its badge.
            if (checkedState.get(position)) {
                holder.selectBadge.setVisibility(View.VISIBLE);
                selectedPosition = position;
                selectedHolder = holder;
            } else {
                holder.selectBadge.setVisibility(View.GONE);
            }
            ImageLoaderManager.getInstance().displayResourceUncached(
                    info.url, holder.preview, R.drawable.banner_default);
            holder.preview.setOnClickListener(new DaziItemClickListener(holder, position));
        }
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private class DaziItemClickListener implements View.OnClickListener {
        private DaziStyleViewHolder holder;
        private int position;

        public DaziItemClickListener(DaziStyleViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        /**
         * E.g. with 2 selected, tapping 5 hides 2's badge, sets 2 false and 5 true, then reports
         * 5. Tapping the selected item again clears and resets it and reports it again. listener
         * must be set before any tap.
         */
        @Override
        public void onClick(View view) {
            if (selectedHolder!= null) {
                selectedHolder.selectBadge.setVisibility(View.GONE);
                checkedState.put(selectedPosition, false);
            }

            holder.selectBadge.setVisibility(View.VISIBLE);
            checkedState.put(position, true);

            listener.onItemSelected(position);
            selectedHolder = holder;
            selectedPosition = position;
        }
    }
}
