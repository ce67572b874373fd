/*
 * Serializable banner record with an image URL, link, id and an int type whose values are the
 * TYPE_ constants.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

public class BannerInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable while fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -321475509863133772L;

	public static final int TYPE_NONE = 0;
	public static final int TYPE_VIEW = 1;
	public static final int TYPE_DOWNLOAD = 2;
	public static final int TYPE_SHOPRES = 3;

	public BannerInfo() {
	}

	public String imageurl;
	public int type; // (0:不可点；1:资讯:2：下载；3：商城)
	public String link;
	public String id;

}
