/*
 * Holds one lock-screen style entry for Java serialization. The preview Bitmap is transient, so a
 * deserialized copy always comes back with preview null.
 */
package com.ralneza.waller.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class LockerStyleInfo implements Serializable {
	
	private static final long serialVersionUID = 3704723199259301845L;
	
	public long id;
	public int version;
	public String desc;
	public String thumbnail;
	public String link;
	public String md5;
	public String localpath;
	public int downloaded;
	public transient Bitmap preview;
}
