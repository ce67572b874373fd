/*
 * One page of effect resources with an error code and message, current page, npp and a more flag,
 * passed through a Parcel.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EffectResItemResult implements Parcelable {

	public String errCode;
	public String errMsg;
	public int curpage;
	public int npp;
	public boolean more;
	public ArrayList<EffectResItem> results = new ArrayList<EffectResItem> ();

	/**
	 * Leaves results as an empty list, strings null and numbers 0.
	 */
	public EffectResItemResult() {

	}

	public EffectResItemResult(Parcel in) {
		errCode = in.readString ();
		errMsg = in.readString ();
		curpage = in.readInt ();
		npp = in.readInt ();
		// more is written as 1 or 0 and rebuilt by comparing with 1.
		more = in.readInt () == 1;
		// Elements are EffectResItem Parcelables read with that class's loader; the result
		// replaces the empty list created at declaration.
		results = in.readArrayList(EffectResItem.class.getClassLoader());
	}

	public static final Creator<EffectResItemResult> CREATOR = new Creator<EffectResItemResult>() {
		@Override
		public EffectResItemResult createFromParcel(Parcel in) {
			return new EffectResItemResult(in);
		}

		@Override
		public EffectResItemResult[] newArray(int size) {
			return new EffectResItemResult[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString (errCode);
		out.writeString (errMsg);
		out.writeInt (curpage);
		out.writeInt (npp);
		out.writeInt (more ? 1 : 0);
		out.writeList (results);
	}

}
