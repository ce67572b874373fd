/*
 * A page of buying users plus a flag telling whether more exist. It crosses a Parcel as an int
 * flag followed by a list.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BuyUsersResult implements Parcelable {

	public boolean more;

	public ArrayList<BuyUsersInfo> buyuser = new ArrayList<BuyUsersInfo>();

	public BuyUsersResult(Parcel in) {
		// The boolean travels as 1 or 0 because it is written with writeInt.
		more = in.readInt() == 1;
		// Replaces the empty list set at declaration, rebuilding the elements with BuyUsersInfo's
		// class loader.
		buyuser = in.readArrayList(BuyUsersInfo.class.getClassLoader());
	}

	public static final Creator<BuyUsersResult> CREATOR = new Creator<BuyUsersResult>() {
		@Override
		public BuyUsersResult createFromParcel(Parcel in) {
			return new BuyUsersResult(in);
		}

		@Override
		public BuyUsersResult[] newArray(int size) {
			return new BuyUsersResult[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(more ? 1 : 0);
		out.writeList(buyuser);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
