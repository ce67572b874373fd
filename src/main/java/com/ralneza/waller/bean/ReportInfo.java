/*
 * Gson target for one report option: an int reportid and its info text.
 */
package com.ralneza.waller.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportInfo implements Serializable {
	@SerializedName("reportid")
	public int reportid;
	@SerializedName("info")
	public String info;
	
}
