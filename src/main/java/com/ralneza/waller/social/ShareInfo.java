/*
 * Parcelable holder for share content. Every field is a nullable string, written and read in one
 * fixed order.
 */
package com.ralneza.waller.social;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享内容。image 是图片URL或本地图片路径，由 ShareDialogFragment 的 isNetImage 决定。
 */
public class ShareInfo implements Parcelable {
    public String title;//标题
    public String summary;//摘要
    public String text;//分享文字
    public String url;//分享链接
    public String image;//分享图片
    public String description;//描述

    public ShareInfo() {
    }

    /**
     * Reads in write order: title, summary, text, url, image, description. If one side is
     * reordered, the fields swap without any error.
     */
    protected ShareInfo(Parcel in) {
        title = in.readString();
        summary = in.readString();
        text = in.readString();
        url = in.readString();
        image = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(text);
        dest.writeString(url);
        dest.writeString(image);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this CREATOR to rebuild a ShareInfo from a Parcel.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
