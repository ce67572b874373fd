/*
 * Holds one page of online background entries and a more flag, for passing as a Parcelable. The
 * no-argument constructor starts with an empty list, while the Parcel constructor takes whatever
 * list was written.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OnlineBgInfoResult implements Parcelable {
    public boolean more;
    public ArrayList<OnlineBgInfo> imge;

    public OnlineBgInfoResult() {
        imge = new ArrayList<OnlineBgInfo>();
    }

    public OnlineBgInfoResult(Parcel o) {
        // The Parcel holds more as 1 or 0, followed by the list, which matches the order
        // writeToParcel uses.
        more = (o.readInt() == 1 ? true : false);
        // The class loader passed here lets each OnlineBgInfo element be rebuilt.
        imge = o.readArrayList(OnlineBgInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(more?1:0);
        dest.writeList(imge);
    }

    public static final Parcelable.Creator<OnlineBgInfoResult> CREATOR = new Creator<OnlineBgInfoResult>() {

		public OnlineBgInfoResult createFromParcel(Parcel source) {
			return new OnlineBgInfoResult(source);
		}

		public OnlineBgInfoResult[] newArray(int size) {
			return new OnlineBgInfoResult[size];
		}
	};
}
