/*
 * Gson-mapped response with a status string and a photos object.
 */
package com.ralneza.waller.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FlickrData implements Serializable {
	private static final long serialVersionUID = -3445539931452185592L;

	@SerializedName("stat")
	public String stat;
	
	/**
	 * The JSON key "photos" is stored in a field with a different name, photosResult.
	 */
	@SerializedName("photos")
	public FlickrPhotos photosResult;
}
