/*
 * Serializable holder for one online background image, with a getter and setter for each field and
 * no other logic; every field starts as null.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

/**
 * 在线背景图片信息。id、thumbnail、url、resmd5 来自服务器；category、local_stand_image、album 只在客户端使用。
 */
public class OnlineBgInfo implements Serializable {
	/**
	 * Changing this value makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = -2391538305727104417L;

	private String id;
	private String thumbnail;//缩略图URL
	private String url;//原图URL
	private String resmd5;//原图MD5
	private String category;//所属分类ID
	/**
	 * Null until a setter stores a path; it lives in the same object as the server fields, so it
	 * is serialized along with them.
	 */
	private String local_stand_image;//下载后的本地原图路径
	private String album;//所属相册名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResmd5() {
		return resmd5;
	}

	public void setResmd5(String resmd5) {
		this.resmd5 = resmd5;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLocal_stand_image() {
		return local_stand_image;
	}

	public void setLocal_stand_image(String local_stand_image) {
		this.local_stand_image = local_stand_image;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}
}
