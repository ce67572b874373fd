/*
 * Wraps one page of notifications, as a more flag, a time value and the list of entries, for
 * passing as a Parcelable. The only constructor takes a Parcel, so CREATOR is the way instances
 * are built here.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 消息通知集合信息
 */
public class NotificationInfoResult implements Parcelable {   
	public boolean more;
	public long time;
	public ArrayList<NotificationInfo> info;

    public NotificationInfoResult(Parcel o) {
        info = new ArrayList<NotificationInfo>();
        
        // more travels as an int, 1 for true and anything else for false. The read order must stay
        // more, time, list, as writeToParcel writes them.
        more = (o.readInt() == 1 ? true : false);
        time = o.readLong();
        // The class loader lets readArrayList rebuild each NotificationInfo element that writeList
        // stored.
        info = o.readArrayList(NotificationInfo.class.getClassLoader());
        
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(more ? 1 : 0);
		dest.writeLong(time);
		dest.writeList(info);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	

	public static final Parcelable.Creator<NotificationInfoResult> CREATOR = new Creator<NotificationInfoResult>() {

		public NotificationInfoResult createFromParcel(Parcel source) {

			return new NotificationInfoResult(source);
		}

		public NotificationInfoResult[] newArray(int size) {

			return new NotificationInfoResult[size];
		}
	};
}
