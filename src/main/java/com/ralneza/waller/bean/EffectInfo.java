/*
 * Mutable record that ties an effect id, category, resource group and local path to its view
 * holder, resource item, package name and another package's Context.
 */
package com.ralneza.waller.bean;

import android.content.Context;

import com.ralneza.waller.adapter2.EffectViewHolder;

public class EffectInfo {
	public int mCategory;
	public String mEffectId;
	public String mResGroupName;
	public String mLocalPath;
	public EffectViewHolder mViewHolder;
	public Context mOtherContext;
	public EffectResItem mResItem;
	public String mPackageName;
	/**
	 * mGroupId starts at -1 and fromApk at 0, while EffectResItem starts its matching fields at -1
	 * and 1.
	 */
	public int mGroupId = -1;
	public int fromApk = 0;
}
