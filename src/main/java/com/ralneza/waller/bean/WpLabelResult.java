/*
 * Gson-mapped group of wallpaper labels: a group name, a selectcnt count, and the list of
 * WallpaperLabel entries under the JSON key "info".
 */
package com.ralneza.waller.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WpLabelResult implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("selectcnt")
    public int selectcnt;
    @SerializedName("info")
    public ArrayList<WallpaperLabel> info;

}
