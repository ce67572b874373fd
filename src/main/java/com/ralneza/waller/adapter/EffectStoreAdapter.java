/*
 * Binds each EffectStroeInfo of the given list to a recycled row with its icon, a name chosen by
 * the device language, and a remove button. The adapter keeps the caller's list itself rather than
 * a copy, so remove and insert change that list and then redraw the rows. The remove button
 * deletes nothing itself: it only posts a message to the handler, and the row goes away only when
 * something calls remove.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.EffectStroeInfo;
import com.ralneza.waller.image.ImageLoaderManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the downloaded shop resources of one category, in the order the user drags them to.
 * The remove button of a row sends messageWhat to the handler with the resource's package name in
 * obj and its type in arg1 (0 an installed app, 1 a downloaded zip).
 */
public class EffectStoreAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared with the caller and may be null; getCount and getInfo handle that by reporting no
     * rows and returning null.
     */
    private ArrayList<EffectStroeInfo> items;
    private Handler handler;
    private int messageWhat;

    public EffectStoreAdapter(Context context, ArrayList<EffectStroeInfo> items, Handler handler,
                              int messageWhat) {
        this.context = context;
        this.items = items;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    public EffectStroeInfo getInfo(int position) {
        // Only a null list is guarded; a position outside 0..size-1 still throws
        // IndexOutOfBoundsException.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void remove(EffectStroeInfo info) {
        // Removes the first element equal to info by equals(), or nothing if it is absent; either
        // way the notify call makes the list rebind its rows.
        items.remove(info);
        notifyDataSetChanged();
    }

    public void insert(EffectStroeInfo info, int position) {
        // position may run from 0 to the current size inclusive; size appends at the end, and any
        // other value throws.
        items.add(position, info);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreViewHolder holder;
        // The holder kept as the view's tag saves the three findViewById lookups each time a
        // recycled row is bound again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_effect_store, null);
            holder = new StoreViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.effect_store_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.effect_store_name);
            holder.removeButton = (TextView) convertView.findViewById(R.id.effect_store_remove);
            convertView.setTag(holder);
        } else {
            holder = (StoreViewHolder) convertView.getTag();
        }

        final EffectStroeInfo info = items.get(position);
        ImageLoaderManager.getInstance().displayResource(info.smallicon, holder.iconView, R.drawable.defult_album);
        Locale locale = Locale.getDefault();
        // Only the language code is compared, so en_US and en_GB both show ywname, while zh_CN and
        // every other language fall back to zwname.
        if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            holder.nameText.setText(info.ywname);
        } else {
            holder.nameText.setText(info.zwname);
        }
        // A new listener is set on every bind so that a recycled row reports the info at its
        // current position, not the one it showed before.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = handler.obtainMessage(messageWhat, info.apkname);
                message.arg1 = info.type;
                handler.sendMessage(message);
            }
        });
        return convertView;
    }

    private static class StoreViewHolder {
        private ImageView iconView;
        private TextView nameText;
        private TextView removeButton;
    }
}
