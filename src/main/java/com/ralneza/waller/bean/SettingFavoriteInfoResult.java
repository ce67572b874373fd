/*
 * Holds one page of favorite entries and a more flag, for passing as a Parcelable. The only
 * constructor takes a Parcel, so instances come from CREATOR.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SettingFavoriteInfoResult implements Parcelable {
    public boolean more;
    public ArrayList<SettingFavoriteInfo> info = new ArrayList<SettingFavoriteInfo>();

    public SettingFavoriteInfoResult(Parcel o) {
        // more is stored as 1 or 0 and is read before the list, matching writeToParcel.
        more = (o.readInt() == 1 ? true : false);
        // SettingFavoriteInfo is Serializable, so each element is restored through Java
        // serialization with this class loader.
        info = o.readArrayList(SettingFavoriteInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(more?1:0);
        dest.writeList(info);
    }

    public static final Parcelable.Creator<SettingFavoriteInfoResult> CREATOR = new Creator<SettingFavoriteInfoResult>() {

		public SettingFavoriteInfoResult createFromParcel(Parcel source) {
			return new SettingFavoriteInfoResult(source);
		}

		public SettingFavoriteInfoResult[] newArray(int size) {
			return new SettingFavoriteInfoResult[size];
		}
	};
}
