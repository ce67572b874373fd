/*
 * Gson target for one user in a praise list: uid, avatar, nick and sign, each read from the key of
 * the same name.
 */
package com.ralneza.waller.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 获取点赞图集
 *
 */
public class PraiseUserImageInfo implements Serializable {
	
	@SerializedName("uid")
	public String uid;
	@SerializedName("avatar")
	public String avatar;
	@SerializedName("nick")
	public String nick;
	@SerializedName("sign")
	public String sign;


}
