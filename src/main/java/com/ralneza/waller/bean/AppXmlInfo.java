/*
 * Plain holder for an engine version string and a wallpaper name.
 */
package com.ralneza.waller.bean;

public class AppXmlInfo {

    public String engineVersion;
    public String wallpaperName;

    public AppXmlInfo() {
    }

}
