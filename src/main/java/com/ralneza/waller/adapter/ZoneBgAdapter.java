package com.ralneza.waller.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralneza.waller.view.ZoneBgListView;

import java.util.ArrayList;

/**
 * 空间背景列表: one ZoneBgListView row per background URL. A row checked by the list reports its
 * position to the handler with messageWhat.
 */
public class ZoneBgAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> urls;
    private Handler handler;
    private int messageWhat;

    public ZoneBgAdapter(Context context, ArrayList<String> urls, Handler handler, int messageWhat) {
        this.context = context;
        this.urls = urls;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls == null ? null : urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZoneBgListView row;
        if (convertView instanceof ZoneBgListView) {
            row = (ZoneBgListView) convertView;
        } else {
            row = new ZoneBgListView(context, handler, messageWhat);
        }
        // Set before the list applies the checked state, so the message carries this position.
        row.setSelectPostion(position);
        row.setBgImage(urls.get(position));
        return row;
    }
}
