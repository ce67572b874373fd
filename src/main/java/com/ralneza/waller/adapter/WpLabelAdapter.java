/*
 * Lists label groups, each with a title and a nested grid whose LabelAdapter is rebuilt on every
 * bind. Each group passes its row position as the save type and its selection count as the pick
 * limit, so selection and saving happen entirely inside the nested adapter.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.WpLabelResult;

import java.util.ArrayList;

/*
 * 滚一滚标签
 */
public class WpLabelAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WpLabelResult> results;
	/**
	 * Reassigned on every getView call and used only within that call.
	 */
	private WpLabelHolder currentHolder;	
	
	public WpLabelAdapter(Context context, ArrayList<WpLabelResult> infos) {
		this.context = context;
		this.results = infos;		
	}
	
	@Override
	public int getCount() {
		return results != null ? results.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return getResult(position);
	}

	public WpLabelResult getResult(int position) {
		// No null check, so a null result list throws here even though getCount treats it as
		// empty.
		return results.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WpLabelResult result = getResult(position);
		if (convertView == null) {
			currentHolder = new WpLabelHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_label_infos,null);
			currentHolder.title = (TextView)convertView.findViewById(R.id.label_title);			
			currentHolder.detail = (GridView)convertView.findViewById(R.id.label_detail);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (WpLabelHolder)convertView.getTag();
		}
		
		if (result != null) {
			currentHolder.title.setText(result.name);
			// The row position becomes saveType, so row 0 saves category labels, row 1 saves age
			// labels, and later rows save nothing; a new adapter also starts with no ids selected.
			LabelAdapter adapter = new LabelAdapter(context,result.info,position,result.selectcnt);
			currentHolder.detail.setAdapter(adapter);
		}
		
		return convertView;
	}	
	
	private static class WpLabelHolder {
		private TextView title;		
		private GridView detail;
	}	

}
