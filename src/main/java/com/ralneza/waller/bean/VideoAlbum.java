/*
 * Groups VideoItem entries under an album name and local directory path, with an optional
 * thumbnail. The whole album, item list included, is Serializable.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoAlbum implements Serializable {
    private static final long serialVersionUID = -973708639919271950L;
    public String name;

    public String localpath;
    /**
     * The list starts out empty, so addItem and getCount work on a new album. If setItems is
     * passed null, those calls then throw.
     */
    public List<VideoItem> itemList = new ArrayList<VideoItem>();
    public String thumbnail;

    public VideoAlbum(String name, String path) {
        this.name = name;
        this.localpath = path;

    }

    public List<VideoItem> getItems() {
        return itemList;
    }

    public void setItems(List<VideoItem> itemList) {
        this.itemList = itemList;
    }

    public void addItem(VideoItem item) {
        itemList.add(item);
    }

    /**
     * An index past the end returns null instead of throwing. A negative index still throws from
     * ArrayList.get.
     */
    public VideoItem getItem(int location) {
        if (location >= itemList.size()) {
            return null;
        }
        return itemList.get(location);
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return itemList.size();
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

}
