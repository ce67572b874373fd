/*
 * Serializable record of a user's wallpaper post. It holds author uid, nick and avatar, the name
 * and remark, counts of downloads, praises, favorites and comments, a time string, praise and
 * favorite flags kept as strings, a URL and an int showfollower flag. Every field is private and
 * has a plain getter and setter.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

public class CommentWallpaperInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable while fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -3556167784526132237L;

	private String uid;
	private String nick;
	private String avatar;
	private String name;
	private String remark;
	/**
	 * The four counts are ints that start at 0 until set.
	 */
	private int downloadcnt;
	private int praisecnt;
	private int favoritecnt;
	private int commentcnt;
	/**
	 * The time is kept as a string; nothing here parses it.
	 */
	private String time;
	/**
	 * ispraise and isfavorite are strings, not booleans.
	 */
	private String ispraise;
	private String isfavorite;
	private String url;
	/**
	 * showfollower is an int flag, unlike the string flags above.
	 */
	private int showfollower;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getDownloadcnt() {
		return downloadcnt;
	}

	public void setDownloadcnt(int downloadcnt) {
		this.downloadcnt = downloadcnt;
	}

	public int getPraisecnt() {
		return praisecnt;
	}

	public void setPraisecnt(int praisecnt) {
		this.praisecnt = praisecnt;
	}

	public int getFavoritecnt() {
		return favoritecnt;
	}

	public void setFavoritecnt(int favoritecnt) {
		this.favoritecnt = favoritecnt;
	}

	public int getCommentcnt() {
		return commentcnt;
	}

	public void setCommentcnt(int commentcnt) {
		this.commentcnt = commentcnt;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIspraise() {
		return ispraise;
	}

	public void setIspraise(String ispraise) {
		this.ispraise = ispraise;
	}

	public String getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(String isfavorite) {
		this.isfavorite = isfavorite;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getShowfollower() {
		return showfollower;
	}

	public void setShowfollower(int showfollower) {
		this.showfollower = showfollower;
	}

	
}
