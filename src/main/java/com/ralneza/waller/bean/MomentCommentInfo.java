/*
 * Holds one comment in a moment thread: the posting and receiving users' ids, avatars and nicks, a
 * comment id, a time, the text, and the moment id and image url. Each field is private and reached
 * only through its getter and setter. The class is Serializable, so a filled instance can be
 * written with Java serialization.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

public class MomentCommentInfo implements Serializable{
	/**
	 * The empty constructor lets callers create an instance and then fill it through the setters.
	 * Every String starts as null and commentid starts at 0.
	 */
	public MomentCommentInfo() {

	}

	private String postUid;
	private String postAvatar;
	private String postNick;
	private String receiveUid;
	private String receiveAvatar;
	private String receiveNick;
	/**
	 * commentid is an int while momentsid is a String. Code that moves ids between this class and
	 * others must convert them.
	 */
	private int    commentid;
	/**
	 * The time is kept as a String as received, so any parsing or formatting is left to callers.
	 */
	private String time;
	private String content;
	private String momentsid;
	private String imageurl;

	public String getPostUid() {
		return postUid;
	}

	public void setPostUid(String postUid) {
		this.postUid = postUid;
	}

	public String getPostAvatar() {
		return postAvatar;
	}

	public void setPostAvatar(String postAvatar) {
		this.postAvatar = postAvatar;
	}

	public String getPostNick() {
		return postNick;
	}

	public void setPostNick(String postNick) {
		this.postNick = postNick;
	}

	public String getReceiveUid() {
		return receiveUid;
	}

	public void setReceiveUid(String receiveUid) {
		this.receiveUid = receiveUid;
	}

	public String getReceiveAvatar() {
		return receiveAvatar;
	}

	public void setReceiveAvatar(String receiveAvatar) {
		this.receiveAvatar = receiveAvatar;
	}

	public String getReceiveNick() {
		return receiveNick;
	}

	public void setReceiveNick(String receiveNick) {
		this.receiveNick = receiveNick;
	}

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMomentsid() {
		return momentsid;
	}

	public void setMomentsid(String momentsid) {
		this.momentsid = momentsid;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
}
