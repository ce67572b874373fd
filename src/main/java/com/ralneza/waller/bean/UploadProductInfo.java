/*
 * Carries the share id, share URL, name and thumbnail of an uploaded item as four public strings,
 * and lets Android pass it between components as a Parcelable. writeToParcel and the private
 * Parcel constructor must use the same four-string order.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadProductInfo implements Parcelable {
    public String shareId;
    public String shareUrl;
    public String name;
    public String thumbnail;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel layout that the private constructor reads back. Reordering
        // only one side would put, for example, the URL into shareId.
        dest.writeString(this.shareId);
        dest.writeString(this.shareUrl);
        dest.writeString(this.name);
        dest.writeString(this.thumbnail);
    }

    public UploadProductInfo() {
    }

    private UploadProductInfo(Parcel in) {
        this.shareId = in.readString();
        this.shareUrl = in.readString();
        this.name = in.readString();
        this.thumbnail = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances. It reaches the private
     * constructor, which outside code cannot call.
     */
    public static final Parcelable.Creator<UploadProductInfo> CREATOR = new Parcelable.Creator<UploadProductInfo>() {
        @Override
        public UploadProductInfo createFromParcel(Parcel source) {
            return new UploadProductInfo(source);
        }

        @Override
        public UploadProductInfo[] newArray(int size) {
            return new UploadProductInfo[size];
        }
    };
}
