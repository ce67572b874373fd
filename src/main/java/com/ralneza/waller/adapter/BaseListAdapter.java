/*
 * Abstract list adapter base that holds a Context, a LayoutInflater built from it once, and an
 * optional backing list of any element type; subclasses still supply getView and can use the
 * inflater and toast helpers. A null list is treated as empty by getCount and getItem.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {
	protected Context context;	
	private LayoutInflater inflater;
	private List<?> data;

	public BaseListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public BaseListAdapter(Context context, List<?> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}
	
	protected Context getContext() {
		return context;
	}


	protected LayoutInflater getInflater() {
		return inflater;
	}

	protected void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showToastRes(int resId) {
		Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
	}

	public List<?> getData() {
		return data;
	}


	/**
	 * Swaps the list without notifying observers, so an attached list view only sees the change on
	 * its next refresh.
	 */
	public void setData(List<?> data) {
		this.data = data;
	}


	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift when items are inserted or removed.
		return position;
	}

	/**
	 * Swaps the list and then notifies observers, so an attached view redraws with the new rows.
	 */
	public void replaceData(List<?> data) {
		this.data = data;
		super.notifyDataSetChanged();
	}
}
