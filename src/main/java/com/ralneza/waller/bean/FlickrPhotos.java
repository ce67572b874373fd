package com.ralneza.waller.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a Flickr photo list: the "photos" object of a response.
 */
public class FlickrPhotos implements Serializable {
	private static final long serialVersionUID = 8270459813375016582L;

	@SerializedName("page")
	public int page;//当前页
	@SerializedName("pages")
	public int pages;//总页数
	@SerializedName("perpage")
	public int perPage;//每页数量
	@SerializedName("total")
	public String total;//照片总数
	@SerializedName("photo")
	public ArrayList<FlickrPhoto> photos;
}
