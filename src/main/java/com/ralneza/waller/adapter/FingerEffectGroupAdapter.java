/*
 * Lists finger-effect groups, each row showing a group name above an expanding grid of that
 * group's effect icons. Every bind builds a new FingerEffectIconAdapter for the row's grid and
 * registers this adapter as its listener. Selecting an icon in any group therefore redraws the
 * whole list, and each grid is rebuilt against the current selection.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.FingerEffectGroupInfo;
import com.ralneza.waller.view.ExpandGridView;

import java.util.List;

/**
 * TextView显示分组的名称
 * 手势动画显示GridView，内部是FingerEffectIconAdapter
 */
public class FingerEffectGroupAdapter extends BaseListAdapter implements
	FingerEffectIconAdapter.OnEffectChangedListener {
    private List<FingerEffectGroupInfo> groups;
    private int                         iconSize;
    
    public FingerEffectGroupAdapter(Context context,
    	List<FingerEffectGroupInfo> groups, int iconSize) {
        // The base class also receives groups; this field is the copy that getCount and getGroup
        // read.
        super(context, groups);
        this.groups = groups;
        this.iconSize = iconSize;
    }
   
    @Override
    public int getCount() {
        // A null list and an empty list both give 0.
        return (groups == null || groups.isEmpty()) ? 0 : groups.size();
    }
    
    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }
    
    public FingerEffectGroupInfo getGroup(int position) {
        return (groups == null ? null : groups.get(position));
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FingerEffectGroupInfo group = getGroup(position);
        GroupViewHolder holder = new GroupViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).
            	inflate(R.layout.item_finger_group, null);
            holder.nameView = (TextView) convertView.
            	findViewById(R.id.group_effect_name);
            holder.iconGrid = (ExpandGridView) convertView.
            	findViewById(R.id.group_effect_icons);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        
        // An empty name shows the original_res_mark string instead. groupName must be non-null for
        // this check.
        if (group.groupName.isEmpty()) {
            holder.nameView.setText(this.context.getResources().
            	getString(R.string.original_res_mark));
        } else {
            holder.nameView.setText(group.groupName);
        }
        // A new inner adapter on every bind means no selection state is kept between redraws; the
        // icons read it again each time.
        FingerEffectIconAdapter adapter = 
        	new FingerEffectIconAdapter(context,group.effectInfo, iconSize);
        holder.iconGrid.setAdapter(adapter);
        adapter.setOnEffectChangedListener(this);
        
        return convertView;
    }
    
    @Override
    public void onEffectChanged() {
        // Redrawing every group lets the selection mark leave the old group's grid as well as
        // appear in the new one.
        notifyDataSetChanged();
    }
    
    private class GroupViewHolder {
        private TextView     nameView;
        private ExpandGridView iconGrid;
    }
}
