/*
 * Plain holder for one online effect. It implements neither Serializable nor Parcelable.
 */
package com.ralneza.waller.bean;

public class OnlineEffectInfo {
	public int type;
	public String id;
	public String thumbnaiurl;
	public String asseturl;
	public String version = "0"; // 默认版本号
}
