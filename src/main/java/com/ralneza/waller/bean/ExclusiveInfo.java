/*
 * Links an EffectInfo to a view holder with a default flag; all start null or false.
 */
package com.ralneza.waller.bean;

import com.ralneza.waller.adapter2.EffectViewHolder;

public class ExclusiveInfo {
	
	public EffectInfo mEffectInfo = null;
	public EffectViewHolder mEffectViewHolder = null;
	public boolean isDefault = false;

}
