/*
 * Holds one page of online comments and a more flag, for passing as a Parcelable. The no-argument
 * constructor starts with an empty list, and the Parcel constructor reads back the list that
 * writeToParcel wrote.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OnlineCommentInfoResult implements Parcelable {
    public boolean more;
    public ArrayList<OnlineCommentInfo> comment;

    public OnlineCommentInfoResult() {
        comment = new ArrayList<OnlineCommentInfo>();
    }

    public OnlineCommentInfoResult(Parcel o) {
        // more is stored as 1 or 0 and is read before the list, mirroring writeToParcel.
        more = (o.readInt() == 1 ? true : false);
        // OnlineCommentInfo is Serializable, not Parcelable. Each element therefore goes through
        // Java serialization inside the Parcel, and its nested OnlineUserInfo objects go with it.
        comment = o.readArrayList(OnlineCommentInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(more?1:0);
        dest.writeList(comment);
    }

    public static final Parcelable.Creator<OnlineCommentInfoResult> CREATOR = new Creator<OnlineCommentInfoResult>() {

		public OnlineCommentInfoResult createFromParcel(Parcel source) {

			return new OnlineCommentInfoResult(source);
		}

		public OnlineCommentInfoResult[] newArray(int size) {

			return new OnlineCommentInfoResult[size];
		}
	};
}
