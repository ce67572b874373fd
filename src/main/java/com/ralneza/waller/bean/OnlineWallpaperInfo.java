/*
 * Holds one shared work and its author, and travels between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor form a pair that must list the fields in the same order
 * with matching write and read calls, and CREATOR is what Android uses to rebuild the object on
 * the receiving side. Every field, local_path included, goes into the parcel.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 在线壁纸(作品)信息类。字段名即服务器 JSON 的键名，Gson 直接按字段名解析；local_path 只在客户端使用。
 */
public class OnlineWallpaperInfo implements Parcelable {
	private String uid;//作者ID
	private String nick;//作者昵称
	private String avatar;//作者头像URL
	private String sign;//作者签名
	private String shareid;//作品ID
	private String name;//作品名称
	private String imageurl;//缩略图URL
	private String ispraise;//当前用户是否已点赞："true"/"false"
	private int praise_num;//点赞数
	private int type;//类型，1为视频
	private int friendsee;//可见范围：1 公开，2 仅好友
	private String url;//分享页URL
	private ArrayList<String> downloadfile = new ArrayList<String>();//作品下载文件URL(3或4个)
	private String local_path;//本地保存目录

	/**
	 * Gson uses this constructor, so field initializers run and downloadfile starts as an empty
	 * list when the JSON lacks that key.
	 */
	public OnlineWallpaperInfo() {
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getIspraise() {
		return ispraise;
	}

	public void setIspraise(String ispraise) {
		this.ispraise = ispraise;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFriendsee() {
		return friendsee;
	}

	public void setFriendsee(int friendsee) {
		this.friendsee = friendsee;
	}

	/**
	 * url has no setter; it is filled only by Gson from JSON or by the Parcel constructor.
	 */
	public String getUrl() {
		return url;
	}

	public ArrayList<String> getDownloadfile() {
		return downloadfile;
	}

	public void setDownloadfile(ArrayList<String> downloadfile) {
		this.downloadfile = downloadfile;
	}

	public String getLocal_path() {
		return local_path;
	}

	public void setLocal_path(String local_path) {
		this.local_path = local_path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in the Parcel constructor; adding a field in one
		// place but not the other shifts every later value.
		dest.writeString(uid);
		dest.writeString(nick);
		dest.writeString(avatar);
		dest.writeString(sign);
		dest.writeString(shareid);
		dest.writeString(name);
		dest.writeString(imageurl);
		dest.writeString(ispraise);
		dest.writeInt(praise_num);
		dest.writeInt(type);
		dest.writeInt(friendsee);
		dest.writeString(url);
		// writeStringList accepts null and createStringArrayList then gives null back, so a null
		// list stays null after the round trip.
		dest.writeStringList(downloadfile);
		dest.writeString(local_path);
	}

	/**
	 * Reads in the order writeToParcel writes.
	 */
	public OnlineWallpaperInfo(Parcel in) {
		uid = in.readString();
		nick = in.readString();
		avatar = in.readString();
		sign = in.readString();
		shareid = in.readString();
		name = in.readString();
		imageurl = in.readString();
		ispraise = in.readString();
		praise_num = in.readInt();
		type = in.readInt();
		friendsee = in.readInt();
		url = in.readString();
		downloadfile = in.createStringArrayList();
		local_path = in.readString();
	}

	/**
	 * Android finds this static field by the name CREATOR when unparceling, so it must stay
	 * public, static and keep that name.
	 */
	public static final Parcelable.Creator<OnlineWallpaperInfo> CREATOR = new Creator<OnlineWallpaperInfo>() {

		public OnlineWallpaperInfo createFromParcel(Parcel source) {
			return new OnlineWallpaperInfo(source);
		}

		public OnlineWallpaperInfo[] newArray(int size) {
			return new OnlineWallpaperInfo[size];
		}
	};
}
