/*
 * Carries an uploaded image's url, name and md5 checksum between components as a Parcelable,
 * rebuilt through CREATOR.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadImageInfo implements Parcelable {
	public String url;
	public String name;
	public String md5sum;
	
	public UploadImageInfo() {

	}
	
	/**
	 * This constructor is private, so rebuilding goes through CREATOR. The strings are read as
	 * url, name, md5sum, the same order writeToParcel uses.
	 */
	private UploadImageInfo(Parcel in) {
		url = in.readString();
		name = in.readString();
		md5sum = in.readString();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(url);
		dest.writeString(name);
		dest.writeString(md5sum);
	}
	
	public static final Parcelable.Creator<UploadImageInfo> CREATOR = new Creator<UploadImageInfo>() {

		public UploadImageInfo createFromParcel(Parcel source) {

			return new UploadImageInfo(source);
		}

		public UploadImageInfo[] newArray(int size) {

			return new UploadImageInfo[size];
		}
	};
}
