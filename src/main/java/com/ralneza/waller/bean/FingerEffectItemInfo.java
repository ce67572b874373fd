/*
 * Effect item with a resource id, icon path, name and resource path, all strings.
 */
package com.ralneza.waller.bean;

public class FingerEffectItemInfo {
	
	public String resId;
	public String iconPath;
	public String resName;
	public String resPath;
}
