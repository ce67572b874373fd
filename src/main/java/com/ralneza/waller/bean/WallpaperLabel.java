/*
 * Gson-mapped label with an integer id and a name, read from the JSON keys "id" and "name".
 */
package com.ralneza.waller.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WallpaperLabel implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;

}
