// Stand-in for the GDT native ad SDK: one loaded ad (the stand-in never loads one).
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    boolean isAPP();

    int getAPPStatus();

    int getProgress();

    void onExposured(View view);

    void onClicked(View view);
}
