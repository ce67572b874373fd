/*
 * Gson target for one background category: an int id plus its two names, each read from the key
 * named in @SerializedName.
 */
package com.ralneza.waller.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnlineBgClassifyInfo implements Serializable {
	private static final long serialVersionUID = 7470355658297524013L;
	
	@SerializedName("id")
	public int id;//分类ID
	@SerializedName("zwname")
	public String zwname;//中文名称
	@SerializedName("ywname")
	public String ywname;//英文名称
	
}
