/*
 * Plain serializable holder for one liker's uid, avatar, nick and sign, with getters and setters
 * and no other logic.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

/**
 * 给动态点赞的用户
 */
public class FavortItem implements Serializable {
	/**
	 * Fixed so that instances serialized earlier still deserialize after compatible edits to the
	 * class.
	 */
	private static final long serialVersionUID = -6138024153284951734L;

	private String uid;
	private String avatar;
	private String nick;
	private String sign;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
