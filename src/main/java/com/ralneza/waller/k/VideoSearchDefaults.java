/*
 * Holds static settings for the video scan and turns them into a fresh VideoSearchInfo that limits
 * the search to one relative folder, the first listed suffix, the size cap and the length cap.
 */
package com.ralneza.waller.k;


import com.ralneza.waller.bean.VideoSearchInfo;
import com.ralneza.waller.utils.MagicFingerResources;

import java.util.ArrayList;

/**
 * Defaults for magic finger to search specific video files.
 */
public class VideoSearchDefaults {

    public static boolean enabled = true;

    public static String[] suffixes = {"mp4",};

    /**
     * 1024 * 1024 * 2 = 2,097,152; VideoSyncThread drops any item whose size is above this.
     */
    public static long maxSize = 1024 * 1024 * 2;

    public static int minCount = 1;

    public static int maxLength = 20;

    public static String getThumbnailCacheDir() {
        return MagicFingerResources.MAGIC_FINGER_DIR + "/cache/vthumbnail";
    }

    public static VideoSearchInfo createDefaultSearchInfo() {
        VideoSearchInfo info = new VideoSearchInfo();
        info.size = maxSize;
        info.length = maxLength;
        info.path = new ArrayList<String>();
        info.path.add("tencent/MicroMsg");
        info.suffix = new ArrayList<String>();
        info.suffix.add(suffixes[0]);
        return info;
    }
}
