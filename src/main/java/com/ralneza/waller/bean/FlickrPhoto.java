/*
 * Holds one photo record that Gson fills from JSON, where each @SerializedName gives the exact key
 * read into the field beside it. The class implements Serializable, so a filled record can also
 * pass through Java serialization.
 */
package com.ralneza.waller.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FlickrPhoto implements Serializable {
	/**
	 * A fixed serialVersionUID keeps instances written earlier readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2995913672060971892L;
	
	@SerializedName("id")
	public String id;//照片ID
	@SerializedName("owner")
	public String owner;//所有者id
	@SerializedName("secret")
	public String secret;
	@SerializedName("server")
	public String server;
	@SerializedName("farm")
	public String farm;
	@SerializedName("title")
	public String title;//照片标题
	/**
	 * The JSON key is the lowercase ispublic while the field is isPublic. Only the annotation
	 * string ties the two together.
	 */
	@SerializedName("ispublic")
	public int isPublic;//是否公开可见
	@SerializedName("isfriend")
	public int isFriend;// 是否为好友
	@SerializedName("isfamily")
	public int isFamily;// 是否为家庭成员
	@SerializedName("thumbnail")
	public String thumbnailUrl;
	@SerializedName("imageUrl")
	public String imageUrl;
	@SerializedName("album")
	public String album;
	@SerializedName("local_image_uri")
	public String local_image_uri;
	
}
