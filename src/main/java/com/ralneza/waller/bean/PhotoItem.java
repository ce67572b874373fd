/*
 * Serializable wrapper for one pickable picture: a numeric id and a local path set through the
 * constructors, plus an OnlineBgInfo or PureColorPhoto attached afterwards. Nothing checks these
 * fields against each other; which of path, info, flickr and pureImage is non-null is left to
 * whoever builds the item.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

/**
 * 可选择的一张图片：本地图片路径、在线背景、Flickr 图片或纯色图片之一。
 */
public class PhotoItem implements Serializable {
    private static final long serialVersionUID = -4571830162553309462L;

    private int photoId;//媒体库ID或序号
    private String path;//本地图片路径
    private OnlineBgInfo info;
    private FlickrPhoto flickr;
    private PureColorPhoto pureImage;

    public PhotoItem(String path) {
        this.path = path;
    }

    /**
     * Leaves path null; with the path-only constructor photoId stays 0.
     */
    public PhotoItem(int photoId) {
        this.photoId = photoId;
    }

    public PhotoItem(int photoId, String path) {
        this.photoId = photoId;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public OnlineBgInfo getInfo() {
        return info;
    }

    public void setInfo(OnlineBgInfo info) {
        this.info = info;
    }

    public FlickrPhoto getFlickr() {
        return flickr;
    }

    public PureColorPhoto getPureImage() {
        return pureImage;
    }

    public void setPureImage(PureColorPhoto pureImage) {
        this.pureImage = pureImage;
    }
}
