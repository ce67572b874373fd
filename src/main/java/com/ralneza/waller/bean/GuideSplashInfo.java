/*
 * Gson target for guide-splash data: an int version and a list of image strings. The list stays
 * null when the key is absent.
 */
package com.ralneza.waller.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 引导页信息
 */
public class GuideSplashInfo implements Serializable{   
	private static final long serialVersionUID = 5306197235229279933L;
	@SerializedName("ver")
	public int ver;
	@SerializedName("image")
	public ArrayList<String> image;
}
