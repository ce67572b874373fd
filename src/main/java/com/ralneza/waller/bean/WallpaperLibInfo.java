/*
 * Holds a wallpaper library entry: its id, local resource path, name, order tag, creation time,
 * upload and default-name flags, and share id. It is passed between Android components as a
 * Parcelable. writeToParcel and the public Parcel constructor must use one field order: a long,
 * three strings, a long, two ints, then a string.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WallpaperLibInfo implements Parcelable {
    private long id;

    private String local_res_path;

    private String res_name;
    private String order_tag;
    private long create_time;
    /**
     * Both int flags start at 1 for objects built with the no-arg constructor. The Parcel
     * constructor overwrites them with whatever was written.
     */
    private int isupload = 1;
    private int isdefault_name = 1;
    private String share_id;


    public WallpaperLibInfo() {

    }

    /**
     * Reads in exactly writeToParcel's order. A new field must be added at the same position in
     * both methods, or every later value shifts into the wrong field. A long read where a string
     * was written also corrupts the rest.
     */
    public WallpaperLibInfo(Parcel in) {

        this.id = in.readLong();
        this.local_res_path = in.readString();
        this.res_name = in.readString();
        this.order_tag = in.readString();
        this.create_time = in.readLong();
        this.isupload = in.readInt();
        this.isdefault_name = in.readInt();
        this.share_id = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public String getLocal_res_path() {
        return local_res_path;
    }

    public void setLocal_res_path(String local_res_path) {
        this.local_res_path = local_res_path;
    }

    public String getRes_name() {
        return res_name;
    }

    public void setRes_name(String res_name) {
        this.res_name = res_name;
    }

    public String getOrder_tag() {
        return order_tag;
    }

    public void setOrder_tag(String order_tag) {
        this.order_tag = order_tag;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getIsdefault_name() {
        return isdefault_name;
    }

    public void setIsdefault_name(int isdefault_name) {
        this.isdefault_name = isdefault_name;
    }

    public int getIsupload() {
        return isupload;
    }

    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }

    public String getShareId() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order of these writes is the parcel layout that the Parcel constructor mirrors.
        dest.writeLong(this.id);
        dest.writeString(this.local_res_path);
        dest.writeString(this.res_name);
        dest.writeString(this.order_tag);
        dest.writeLong(this.create_time);
        dest.writeInt(this.isupload);
        dest.writeInt(this.isdefault_name);
        dest.writeString(this.share_id);

    }

    public static final Parcelable.Creator<WallpaperLibInfo> CREATOR = new Parcelable.Creator<WallpaperLibInfo>() {
        @Override
        public WallpaperLibInfo createFromParcel(Parcel source) {
            return new WallpaperLibInfo(source);
        }

        @Override
        public WallpaperLibInfo[] newArray(int size) {
            return new WallpaperLibInfo[size];
        }
    };

}
