/*
 * Feeds a grid of finger-effect icons, each a square of iconSize pixels loaded from a local file
 * path. The item whose resPath equals the path FingerEffectHelper reports as current shows two
 * selection marks and ignores taps. A tap on any other icon selects and saves that effect through
 * FingerEffectHelper, then calls the OnEffectChangedListener so the owner can redraw the grid and
 * move the marks.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.FingerEffectItemInfo;
import com.ralneza.waller.image.ImageLoaderManager;
import com.myshare.finger.view.FingerEffectHelper;

import java.util.ArrayList;

/**
 * 不同的手势动效显示的图片大小和效果
 */
public class FingerEffectIconAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FingerEffectItemInfo> items;
    private int iconSize;
    /**
     * Optional. When it is unset, a tap still saves the effect, but nothing triggers a redraw, so
     * the marks stay where they were.
     */
    private OnEffectChangedListener listener;
    
    public FingerEffectIconAdapter(Context context,
    	ArrayList<FingerEffectItemInfo> items, int iconSize) {
        this.context = context;
        this.items = items;
        this.iconSize = iconSize;
    }
    
    @Override
    public int getCount() {
        return (items == null ? 0 : items.size());
    }
    
    @Override
    public Object getItem(int position) {
        return getEffect(position);
    }
    
    public FingerEffectItemInfo getEffect(int position) {
        return (items == null ? null : items.get(position));
    }
    
    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(items ==null)
            convertView=null;
        else{
            FingerEffectItemInfo effect = items.get(position);
            EffectIconViewHolder holder;
            if (convertView == null) {
                holder = new EffectIconViewHolder();
                convertView = View.inflate(context,
                    R.layout.item_finger_icon, null);
                holder.itemLayout = (RelativeLayout) convertView.
                	findViewById(R.id.effect_item_layout);
                holder.iconView = (ImageView) convertView.
                	findViewById(R.id.effect_icon);
                holder.selectFlag = (ImageView) convertView.
                	findViewById(R.id.effect_select_flag);
                holder.overflowFlag = (ImageView) convertView.
                	findViewById(R.id.effect_select_overflow);
                convertView.setTag(holder);
            } else {
                holder = (EffectIconViewHolder) convertView.getTag();
            }
			/* 如果这个item是选中的，选中框显示出来 */
			String effectPath = FingerEffectHelper.getEffectPath(this.context);
			// The current path is read on every bind and must not be null. Both branches set all
			// three properties because recycled rows keep the state of their previous item.
			if (effectPath.equals(effect.resPath)) {
				holder.selectFlag.setVisibility(View.VISIBLE);
				holder.overflowFlag.setVisibility(View.VISIBLE);
				// Making the selected icon unclickable stops a tap from selecting and saving the
				// effect that is already current.
				holder.iconView.setClickable(false);
			} else {
				holder.selectFlag.setVisibility(View.GONE);
				holder.overflowFlag.setVisibility(View.GONE);
				holder.iconView.setClickable(true);
			}
			// A fresh LayoutParams on every bind sets the square size and drops any rules that
			// came from the layout file.
			holder.itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(iconSize, iconSize));
			ImageLoaderManager.getInstance().displayResourceUncached(Uri.parse("file://" + effect.iconPath).toString(), holder.iconView, R.drawable.defult_album);
			// The listener gets the holder so it can disable this row's icon directly when tapped.
			holder.iconView.setOnClickListener(new EffectIconClickListener(holder,effect));
        }
        return convertView;
    }
    
    public void setOnEffectChangedListener (OnEffectChangedListener listener) {
        this.listener = listener;
    }
    
    public interface OnEffectChangedListener {
        public void onEffectChanged();
    }
    
    private static class EffectIconViewHolder{
        private RelativeLayout itemLayout;
        private ImageView       iconView;
        private ImageView       selectFlag;
        private ImageView       overflowFlag;
    }
    
    private class EffectIconClickListener implements OnClickListener{
        private FingerEffectItemInfo effect;
        private EffectIconViewHolder holder;
        
        public EffectIconClickListener(EffectIconViewHolder holder,FingerEffectItemInfo effect) {
            this.holder = holder;
            this.effect = effect;
        }
        @Override
        public void onClick(View v) {
            // Disabled before the helper calls so a second tap cannot start another selection
            // before the redraw. The redraw then reapplies clickability by comparing each item
            // against the current path.
            holder.iconView.setClickable(false);
			// Selects the effect first, then stores its path and then its resource id. getView
			// later compares items against FingerEffectHelper.getEffectPath.
			FingerEffectHelper.selectEffect(FingerEffectIconAdapter.this.context,effect.resPath);
			/* 保存手势路径资源 */
			FingerEffectHelper.saveEffectPath(FingerEffectIconAdapter.this.context, effect.resPath);
            /* 保存手势路径资源id */
			FingerEffectHelper.saveEffectResId(FingerEffectIconAdapter.this.context, effect.resId);
			// Without a listener the grid is not redrawn, so this icon stays disabled until
			// something else rebinds it.
			if(FingerEffectIconAdapter.this.listener != null)
			    FingerEffectIconAdapter.this.listener.onEffectChanged();
        }
    }
}
