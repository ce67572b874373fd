/*
 * Describes one video file: its title, size, duration, thumbnail and modification time, plus its
 * full path and parent directory. The six-argument constructor derives the directory from the
 * path.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

public class VideoItem implements Serializable {

    private static final long serialVersionUID = 6657036641956354064L;
    /**
     * Neither constructor sets id, so it stays 0 unless a caller assigns it.
     */
    public int id;
    public String title;
    public long size;
    public int duration;
    public String thumbnail;
    public String localpath;

    /**
     * 文件路径
     */
    public String filepath;
    /**
     * 视频文件的修改时间
     */
    public long update_time;


    public VideoItem() {
        super();
    }

    public VideoItem(String filepath, long size, int duration, String title,
                             long update_time, String thumbnail) {

        this.size = size;
        this.duration = duration;
        this.title = title;
        this.thumbnail = thumbnail;
        this.update_time = update_time;
        this.filepath = filepath;
        // Keeps everything before the last slash, so "/sdcard/DCIM/a.mp4" gives "/sdcard/DCIM". A
        // path with no slash makes lastIndexOf return -1 and substring throw. The no-arg
        // constructor leaves localpath null.
        this.localpath = filepath.substring(0, filepath.lastIndexOf("/"));

    }


    public String getTitle() {
        return title;
    }


    public long getSize() {
        return size;
    }


    public int getDuration() {
        return duration;
    }


    public String getThumbnail() {
        return thumbnail;
    }


    public long getUpdateTime() {
        return update_time;
    }


    public String getLocalpath() {
        return localpath;
    }




    public String getFilePath() {
        return filepath;
    }


}
