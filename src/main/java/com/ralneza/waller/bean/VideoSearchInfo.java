/*
 * Serializable criteria for a video scan: accepted suffixes, directory paths, a length and a file
 * size. Only the values are held here; no matching logic.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 扫描指定类型的视频的查询条件
 */

public class VideoSearchInfo implements Serializable {
    private static final long serialVersionUID = 682162956340075382L;
    /**
     * 视频后缀名
     */
    public ArrayList<String> suffix;
    /**
     * 视频路径
     */
    public ArrayList<String> path;
    /**
     * 视频长度
     */
    public int length;
    /**
     * 视频文件大小
     */
    public long size;
}
