/*
 * Holds a user lookup response: a ret code and msg, alongside the profile and bind details.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

public class OnlineUserInfoResult implements Serializable {
	private static final long serialVersionUID = 6554210189428316705L;
	
	public int ret;
	public String msg;
	public OnlineUserInfo userinfo;
	public UserBindInfo bindinfo;
}
