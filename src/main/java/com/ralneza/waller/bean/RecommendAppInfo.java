/*
 * Describes one recommended app and carries it between components as a Parcelable. writeToParcel
 * and the private Parcel constructor handle the eleven fields in one fixed order, and CREATOR is
 * the entry point Android uses to rebuild instances.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendAppInfo implements Parcelable {
	public int id;
	public String icon_url;
	public String package_url;
	public String name;
	public String package_name;
	public int position = 0;
	public String size;
	public String digest;
	public String description;
	public String version_code;
	public String version_name;

	public RecommendAppInfo() {

	}

	/**
	 * This constructor is private, so Parcel rebuilding goes through CREATOR. The read order is
	 * int id, four strings, int position, then five strings, exactly as writeToParcel writes them.
	 */
	private RecommendAppInfo(Parcel in) {
		id = in.readInt();
		icon_url = in.readString();
		package_url = in.readString();
		name = in.readString();
		package_name = in.readString();
		position = in.readInt();
		size = in.readString();
		digest = in.readString();
		description = in.readString();
		version_code = in.readString();
		version_name = in.readString();
	}
	
	public static final Parcelable.Creator<RecommendAppInfo> CREATOR = new Creator<RecommendAppInfo>() {

		public RecommendAppInfo createFromParcel(Parcel source) {

			return new RecommendAppInfo(source);
		}

		public RecommendAppInfo[] newArray(int size) {

			return new RecommendAppInfo[size];
		}
	};

	@Override
	public int describeContents() {

		// Returning 0 declares that no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Changing this sequence without changing the constructor above makes every later field
		// read the wrong value.
		dest.writeInt(id);
		dest.writeString(icon_url);
		dest.writeString(package_url);
		dest.writeString(name);
		dest.writeString(package_name);
		dest.writeInt(position);
		dest.writeString(size);
		dest.writeString(digest);
		dest.writeString(description);
		dest.writeString(version_code);
		dest.writeString(version_name);
	}
}
