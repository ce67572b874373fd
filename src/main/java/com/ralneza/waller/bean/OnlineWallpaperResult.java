/*
 * Holds one page of online wallpapers and a more flag, for passing as a Parcelable. The
 * no-argument constructor starts with an empty list, while the Parcel constructor takes the list
 * written by writeToParcel.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OnlineWallpaperResult implements Parcelable {
    public boolean more;
    public ArrayList<OnlineWallpaperInfo> wallpaper;

    public OnlineWallpaperResult() {
        wallpaper = new ArrayList<OnlineWallpaperInfo>();
    }

    public OnlineWallpaperResult(Parcel o) {
        // more is stored as 1 or 0 and comes first, then the list. Keep this order matched with
        // writeToParcel.
        more = (o.readInt() == 1 ? true : false);
        // This class loader is used to rebuild each OnlineWallpaperInfo element.
        wallpaper = o.readArrayList(OnlineWallpaperInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(more?1:0);
        dest.writeList(wallpaper);
    }

    public static final Parcelable.Creator<OnlineWallpaperResult> CREATOR = new Creator<OnlineWallpaperResult>() {

		public OnlineWallpaperResult createFromParcel(Parcel source) {

			return new OnlineWallpaperResult(source);
		}

		public OnlineWallpaperResult[] newArray(int size) {

			return new OnlineWallpaperResult[size];
		}
	};
}
