package com.ralneza.waller.social;

import android.content.Context;

import com.ralneza.waller.utils.AppUtils;

public class ShareHelper {

    /**
     * Passes text, url and title to AppUtils.shareText in that order, without a platform SDK.
     */
    public static void shareMore(Context context, ShareInfo shareInfo) {
        AppUtils.shareText(context, shareInfo.text, shareInfo.url, shareInfo.title);
    }
}
