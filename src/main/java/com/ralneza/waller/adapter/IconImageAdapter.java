/*
 * Supplies a list widget with square image cells, one per path string, each loaded through the
 * shared image loader with a default album drawable shown while loading or on failure. getView
 * reuses a recycled row through the holder stored in its tag, and resizes the icon to the size
 * given at construction on every bind, so recycled and new rows always match.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralneza.waller.R;
import com.ralneza.waller.image.ImageLoaderManager;

import java.util.ArrayList;

public class IconImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> paths;
    private int size;

    public IconImageAdapter(Context context, ArrayList<String> paths, int size) {
        this.context = context;
        this.paths = paths;
        this.size = size;
    }

    @Override
    public int getCount() {
        // A null path list reports zero rows, so the widget asks getView for nothing in that case.
        return paths == null ? 0 : paths.size();
    }

    public String getPath(int position) {
        return paths == null ? null : paths.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so rows can't be told apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (paths == null) {
            convertView = null;
        } else {
            String path = paths.get(position);
            IconViewHolder holder = new IconViewHolder();
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_icon_show, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            } else {
                holder = (IconViewHolder) convertView.getTag();
            }

            // The cast requires the icon's parent in layout_icon_show to be a RelativeLayout; both
            // sides are set in pixels, so a size of 120 gives a 120x120 cell.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            holder.icon.setLayoutParams(layoutParams);

            ImageLoaderManager.getInstance().displayResource(path, holder.icon, R.drawable.defult_album);
        }

        return convertView;
    }

    private static class IconViewHolder {
        private ImageView icon;
    }
}
