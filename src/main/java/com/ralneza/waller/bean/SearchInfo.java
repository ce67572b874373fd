/*
 * Carries one user search hit (uid, avatar, nick, sign) between components as a Parcelable. It is
 * rebuilt through CREATOR.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchInfo implements Parcelable {

	public String uid;
	public String avatar;
	public String nick;
	public String sign;

	public SearchInfo() {

	}

	/**
	 * This constructor is private, so Parcel rebuilding goes through CREATOR. The four strings are
	 * read in the order writeToParcel writes them: uid, avatar, nick, sign.
	 */
	private SearchInfo(Parcel in) {

		uid = in.readString();
		avatar = in.readString();
		nick = in.readString();
		sign = in.readString();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(uid);
		dest.writeString(avatar);
		dest.writeString(nick);
		dest.writeString(sign);
	}

	public static final Parcelable.Creator<SearchInfo> CREATOR = new Creator<SearchInfo>() {

		public SearchInfo createFromParcel(Parcel source) {

			return new SearchInfo(source);
		}

		public SearchInfo[] newArray(int size) {

			return new SearchInfo[size];
		}
	};
}
