package com.ralneza.waller.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片相册(本地、在线、纯色等)。count 以十进制字符串保存，调用方通过 Integer.parseInt 读取。
 */
public class PhotoAlbum implements Serializable {
    private static final long serialVersionUID = 5123465790735181312L;

    private String name;//相册名称
    private String count;//图片数量
    private String path;//封面图片路径
    private int bitmap;//封面图片的媒体库ID
    private int type;//相册类型
    private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBitmap(int bitmap) {
        this.bitmap = bitmap;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<PhotoItem> getBitList() {
        return bitList;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setBitList(List<PhotoItem> bitList) {
        this.bitList = bitList;
    }

    /**
     * An index at or past the end gives null instead of an exception.
     */
    public PhotoItem getPhotoItem(int location) {
        if (location < 0 || location >= bitList.size()) {
            return null;
        }
        return bitList.get(location);
    }
}
