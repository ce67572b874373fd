/*
 * Holds one favorite entry together with the sharer's profile fields. It is carried inside
 * SettingFavoriteInfoResult through Java serialization.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

public class SettingFavoriteInfo implements Serializable {
	public int id;
	public String uid;
	public String shareid;
	public String avatar;
	public String nick;
	public String sign;
	public String settime;
	public String name;
	public String thumbnail;
	public int type;
	public String isfollower;
}
