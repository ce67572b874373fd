/*
 * Carries app update data (package name, version name and code, result code, download URL,
 * checksum, description and force flag) and can cross a Parcel.
 */
package com.ralneza.waller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUpdateInfo implements Parcelable {
    public AppUpdateInfo() {
    }

    public String apkname;
    public String apkvn;
    public int apkvc;
    public int ret;
    public String url;

    public String md5;
    public String desc;
    public int force;

    /**
     * Reads fields in exactly the order writeToParcel writes them: apkname, apkvn, apkvc, force,
     * ret, desc, url, md5. Changing one side without the other assigns values to the wrong fields.
     */
    private AppUpdateInfo(Parcel in) {
        apkname = in.readString();
        apkvn = in.readString();
        apkvc = in.readInt();
        force = in.readInt();
        ret = in.readInt();
        desc = in.readString();
        url = in.readString();
        md5 = in.readString();
    }

    public static final Creator<AppUpdateInfo> CREATOR = new Creator<AppUpdateInfo>() {
        @Override
        public AppUpdateInfo createFromParcel(Parcel in) {
            return new AppUpdateInfo(in);
        }

        @Override
        public AppUpdateInfo[] newArray(int size) {
            return new AppUpdateInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apkname);
        dest.writeString(apkvn);
        dest.writeInt(apkvc);
        dest.writeInt(force);
        dest.writeInt(ret);
        dest.writeString(desc);
        dest.writeString(url);
        dest.writeString(md5);
    }
}
