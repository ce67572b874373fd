/*
 * Shows the labels of one group as clickable text cells and tracks which label ids are selected.
 * It saves them to preferences after every click. A listener made per bind toggles the cell's look
 * and updates shared selection state in the adapter. With a limit of one, a new pick replaces the
 * old one. With a higher limit, picks toggle until the limit is reached. saveType picks whether
 * the ids go to the category or the age preference.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.WallpaperLabel;
import com.ralneza.waller.utils.AppPreferences;

import java.util.ArrayList;

/*
 * 滚一滚每条标签适配器
 */
public class LabelAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WallpaperLabel> labels;
	private int saveType; //0大类1年龄
	/**
	 * Largest number of labels that may be picked; a value of 1 switches clicks to single-choice
	 * replacement.
	 */
	private int maxSelect;
	/**
	 * Counts only multi-select picks and is not seeded from selectedIds, so it starts at zero for
	 * every new adapter.
	 */
	private int selectedCount = 0;
	/**
	 * Id of the label picked last in single-select mode, used to drop it from selectedIds on the
	 * next pick.
	 */
	private int selectedId;
	private ArrayList<String> selectedIds = new ArrayList<String>();
	/**
	 * Overwritten on every getView call; each listener keeps its own holder reference, not this
	 * field.
	 */
	private LabelHolder currentHolder;
	/**
	 * Holder whose cell is currently highlighted in single-select mode; its styling is reset when
	 * another label is picked.
	 */
	private LabelHolder selectedHolder;
	
	public LabelAdapter(Context context, ArrayList<WallpaperLabel> labels, int type, int priority) {
		this.context = context;
		this.labels = labels;
		this.saveType = type;
		this.maxSelect = priority;
	}
	
	@Override
	public int getCount() {
		return labels != null ? labels.size() : 0;
	}			
	
	@Override
	public Object getItem(int position) {
		return getLabel(position);
	}
	
	public WallpaperLabel getLabel(int position) {
		// Unlike getCount, this does not guard a null list.
		return labels.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WallpaperLabel label = getLabel(position);
		if (convertView == null) {
			currentHolder = new LabelHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_label_detail,null);				
			currentHolder.labelText = (TextView)convertView.findViewById(R.id.item_wp_label);
			convertView.setTag(currentHolder);			
		} else {
			currentHolder = (LabelHolder)convertView.getTag();
		}		
		currentHolder.labelText.setText(label.name);	
		
		// A new listener is attached on every bind, and its selected flag starts from the saved ids.
		currentHolder.labelText.setOnClickListener(new LabelClickListener(currentHolder,label));						
		
		return convertView;
	}
	
	/**
	 * Joins ids with a trailing "|", so ids 3 and 7 give "3|7|". An empty list saves "", so a
	 * label deselected last is not kept; a null list writes nothing.
	 */
	private void saveSelected(ArrayList<String> labels) {
		if (labels == null) return;
		if (saveType == 0) {
			String labelstr = "";
			for (int i = 0; i < labels.size(); i++) {
				labelstr = labelstr + labels.get(i) + "|";
			}
			AppPreferences.setCategoryLabel(context, labelstr);			
		}else if(saveType == 1) {
			String labelstr = "";
			for (int i = 0; i < labels.size(); i++) {
				labelstr = labelstr + labels.get(i) + "|";
			}
			AppPreferences.setAgeLabel(context, labelstr);	
		}		
	}
	
	private static class LabelHolder {
		private TextView labelText;
	}
	
	private class LabelClickListener implements View.OnClickListener {
		private LabelHolder holder;
		private WallpaperLabel label;
		private boolean selected = false;
		
		public LabelClickListener(LabelHolder holder, WallpaperLabel item) {
			this.holder = holder;
			this.label = item;
			// A label counts as selected if its id, as a string, is already in selectedIds,
			// because ids are stored as strings.
			this.selected = selectedIds.contains(item.id+"");
		}

		@Override
		public void onClick(View v) {							
			// Single-choice: with 3 picked, clicking 7 resets the old cell, removes "3", and adds
			// "7", so "7|" is saved.
			if (maxSelect == 1) {
				// Null only before the first pick, so the first click just highlights.
				if (selectedHolder != null) {
					selectedHolder.labelText.setBackgroundResource(R.drawable.label_normal);
					selectedHolder.labelText.setTextColor(context.getResources().getColor(R.color.home_home_text));
					selectedIds.remove(selectedId+"");
				}
				holder.labelText.setBackgroundResource(R.drawable.label_select);				
				holder.labelText.setTextColor(context.getResources().getColor(R.color.theme_assist_normal_color));
				selectedIds.add(label.id+"");
				selectedHolder = holder;
				selectedId = label.id;
			} else {
				if (selected) {
					holder.labelText.setBackgroundResource(R.drawable.label_normal);				
					holder.labelText.setTextColor(context.getResources().getColor(R.color.home_home_text));
					selected = false;
					selectedIds.remove(label.id+"");
					selectedCount--;
				} else {
					// With maxSelect 3 and three picks, a fourth click only shows the reminder
					// toast; the list is unchanged but is still saved below.
					if (selectedCount < maxSelect) {
						holder.labelText.setBackgroundResource(R.drawable.label_select);					
						holder.labelText.setTextColor(context.getResources().getColor(R.color.theme_assist_normal_color));
						selected = true;
						selectedIds.add(label.id+"");
						selectedCount++;
					} else {
						Toast.makeText(context, context.getString(R.string.dialog_save_reminder,maxSelect), Toast.LENGTH_SHORT).show();
					}
				}
			}			
						
			// Runs after every branch, including a rejected pick, so the preference is rewritten
			// on each click.
			saveSelected(selectedIds);		
		}		
	}

}
