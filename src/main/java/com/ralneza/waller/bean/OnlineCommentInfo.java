/*
 * Holds one online comment, with the posting and receiving users as nested OnlineUserInfo objects.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

public class OnlineCommentInfo implements Serializable {
	private static final long serialVersionUID = 4962785883988596575L;
	
	public String commentid;
	public String time;
	public OnlineUserInfo postuser;
	public OnlineUserInfo recvuser;
	public String data;
}
