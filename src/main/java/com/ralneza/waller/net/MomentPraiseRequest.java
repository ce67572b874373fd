/*
 * Reuses MomentCommentRequest with the praise path, so praises come back as MomentCommentInfo with
 * the same rule of returning null on failure.
 */
package com.ralneza.waller.net;

import android.content.Context;

import com.ralneza.waller.bean.MomentCommentInfo;

import java.util.ArrayList;

/**
 * 我的动态收到的新点赞（服务器只返回尚未取过的条目）
 */
public class MomentPraiseRequest extends MomentCommentRequest {
    private static final String praisePath = "magic/getnewmomentspraise";

    public MomentPraiseRequest(Context context) {
        super(context, praisePath);
    }

    /**
     * @return 新的条目，失败返回null
     */
    public ArrayList<MomentCommentInfo> getPraises() {
        // Only the URL differs; the posted platform and token are the same.
        return getComments();
    }
}
