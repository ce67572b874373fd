/*
 * Serializable holder for one notification: the sending user's profile, the work it concerns, the
 * message text and the work's download URLs. Each field is read and written only through its
 * getter and setter, with no checks.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息通知信息。字段名即服务器 JSON 的键名。
 */
public class NotificationInfo implements Serializable {
	/**
	 * Changing this value makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 4730524519283644025L;

	private int id;//消息ID
	private String uid;//作者ID
	private String avatar;
	private String nick;
	private String sign;
	private String shareid;//作品ID
	private String thumbnail;//作品缩略图URL
	private String msg;//消息内容
	/**
	 * Starts as an empty list, so getDownloadfile returns non-null unless setDownloadfile is given
	 * null; the setter keeps the given list, not a copy.
	 */
	private ArrayList<String> downloadfile = new ArrayList<String>();//作品下载文件URL(3或4个)

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getShareid() {
		return shareid;
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public ArrayList<String> getDownloadfile() {
		return downloadfile;
	}

	public void setDownloadfile(ArrayList<String> downloadfile) {
		this.downloadfile = downloadfile;
	}
}
