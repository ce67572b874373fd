/*
 * Describes one locally saved wallpaper and carries it between Android components as a Parcelable.
 * The no-argument constructor gives a new record its starting codes, and getter/setter pairs
 * expose each private field. writeToParcel and the Parcel constructor handle the same thirteen
 * fields in one fixed order, because a Parcel stores values without names. CREATOR rebuilds
 * instances through that constructor.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地壁纸的信息类
 */
public class LocalWallpaperInfo implements Parcelable {
	private long id;//主键
	private String user_tag;//客户端唯一标志码(imei号)
	private String local_res_path;//缩略图实际路径
	private String res_name;//图片名称:默认以时间戳命名(例如：1382779668553.jpg)
	private String order_tag;//用来确定排序顺序的标志码，由时间戳、type组合而成(例如：1382779668553:1:34)
	private String scene_path;//本地全屏壁纸实际路径
	private String shareUrl; //分享壁纸URL
	private String shareId;//分享到服务器时返回的ID，便于取消分享时使用
	private long create_time;//创建时间
	private int isdefault_name;//文件名是否为默认名称：0不是，1是
	private int sync_type;//同步标志(1已同步，2新增      ，3修改      ，4删除)
	
	private int isupload;//是否上传，1是，0否
	private int type;//类型 0:拍摄 ; 1:编辑; 2:特效; 3:自制;
	
	/**
	 * The starting values follow the field codes: isdefault_name 1 (default name), sync_type 2
	 * (new), isupload 0 (not uploaded) and type 0 (shot). Ids, paths, times and share fields stay
	 * 0 or null until they are set.
	 */
	public LocalWallpaperInfo() {
		
		isdefault_name = 1;
		sync_type = 2;
		isupload = 0;
		type = 0;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUser_tag() {
		return user_tag;
	}
	public void setUser_tag(String user_tag) {
		this.user_tag = user_tag;
	}
	public String getLocal_res_path() {
		return local_res_path;
	}
	public void setLocal_res_path(String local_res_path) {
		this.local_res_path = local_res_path;
	}
	public String getRes_name() {
		return res_name;
	}
	public void setRes_name(String res_name) {
		this.res_name = res_name;
	}
	public String getOrder_tag() {
		return order_tag;
	}
	public void setOrder_tag(String order_tag) {
		this.order_tag = order_tag;
	}
	public String getScene_path() {
		return scene_path;
	}
	public void setScene_path(String scene_path) {
		this.scene_path = scene_path;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public int getIsupload() {
		return isupload;
	}
	public void setIsupload(int isupload) {
		this.isupload = isupload;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public int getIsdefault_name() {
		return isdefault_name;
	}

	public void setIsdefault_name(int isdefault_name) {
		this.isdefault_name = isdefault_name;
	}

	public int getSync_type() {
		return sync_type;
	}

	public void setSync_type(int sync_type) {
		this.sync_type = sync_type;
	}
	
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	
	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// This order is the wire format. It runs id, five strings (user_tag through scene_path),
		// create_time, four ints, then the two share strings. Adding or moving a write without the
		// matching read shifts every later value.
		dest.writeLong(id);
		dest.writeString(user_tag);
		dest.writeString(local_res_path);
		dest.writeString(res_name);
		dest.writeString(order_tag);
		dest.writeString(scene_path);
		dest.writeLong(create_time);
		dest.writeInt(isdefault_name);
		dest.writeInt(sync_type);
		dest.writeInt(isupload);
		dest.writeInt(type);
		// The share fields go last, after the ints, not next to the other strings where they are
		// declared. The reading constructor keeps this same position.
		dest.writeString(shareUrl);
		dest.writeString(shareId);
	}
	
	public LocalWallpaperInfo(Parcel in) {
		
		// Reads must mirror writeToParcel step for step. If they don't, later fields receive the
		// wrong values.
		id = in.readLong();
		user_tag = in.readString();
		local_res_path = in.readString();
		res_name = in.readString();
		order_tag = in.readString();
		scene_path = in.readString();
		create_time = in.readLong();
		isdefault_name = in.readInt();
		sync_type = in.readInt();
		isupload = in.readInt();
		type = in.readInt();
		shareUrl = in.readString();
		shareId  = in.readString();
	}
	
	/**
	 * Android finds this through the field name CREATOR, so it must stay public, static and final
	 * under that name.
	 */
	public static final Parcelable.Creator<LocalWallpaperInfo> CREATOR = new Creator<LocalWallpaperInfo>() {

		public LocalWallpaperInfo createFromParcel(Parcel source) {

			return new LocalWallpaperInfo(source);
		}

		public LocalWallpaperInfo[] newArray(int size) {

			return new LocalWallpaperInfo[size];
		}
	};
}
