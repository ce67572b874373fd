/*
 * Holds a page of recommended apps with a count and a more flag, for passing as a Parcelable. The
 * public constructor starts with an empty list, and CREATOR uses the private Parcel constructor to
 * rebuild instances.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RecommendResult implements Parcelable {
	public int num;
	public boolean more;
	public ArrayList<RecommendAppInfo> data;
	
	public RecommendResult() {
		data = new ArrayList<RecommendAppInfo>();

	}

	private RecommendResult(Parcel o) {

		data = new ArrayList<RecommendAppInfo>();

		// The read order is num, more as 1 or 0, then the list. num travels on its own, and
		// nothing here compares it with data.size().
		num = o.readInt();
		more = (o.readInt() == 1 ? true : false);
		// The RecommendAppInfo class loader lets each Parcelable element be rebuilt through its
		// own CREATOR.
		data = o.readArrayList(RecommendAppInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(num);
		dest.writeInt(more ? 1 : 0);
		dest.writeList(data);
	}

	public static final Parcelable.Creator<RecommendResult> CREATOR = new Creator<RecommendResult>() {

		public RecommendResult createFromParcel(Parcel source) {

			return new RecommendResult(source);
		}

		public RecommendResult[] newArray(int size) {

			return new RecommendResult[size];
		}
	};
}
