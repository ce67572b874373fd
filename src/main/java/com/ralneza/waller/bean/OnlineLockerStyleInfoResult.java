/*
 * Holds one page of lock-screen styles and a more flag, for passing as a Parcelable. The
 * no-argument constructor starts with an empty list, and the Parcel constructor reads more and
 * then the list, in the order writeToParcel writes them.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OnlineLockerStyleInfoResult implements Parcelable {
    public boolean more;
    public ArrayList<LockerStyleInfo> style;

    public OnlineLockerStyleInfoResult() {
        style = new ArrayList<LockerStyleInfo>();
    }

    public OnlineLockerStyleInfoResult(Parcel o) {
        more = (o.readInt() == 1 ? true : false);
        style = o.readArrayList(OnlineCommentInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(more?1:0);
        // LockerStyleInfo elements travel through Java serialization. As a result, each transient
        // preview Bitmap arrives as null on the receiving side.
        dest.writeList(style);
    }

    public static final Parcelable.Creator<OnlineLockerStyleInfoResult> CREATOR = new Creator<OnlineLockerStyleInfoResult>() {

		public OnlineLockerStyleInfoResult createFromParcel(Parcel source) {
			return new OnlineLockerStyleInfoResult(source);
		}

		public OnlineLockerStyleInfoResult[] newArray(int size) {
			return new OnlineLockerStyleInfoResult[size];
		}
	};
}
