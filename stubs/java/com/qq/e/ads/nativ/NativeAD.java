// Stand-in for the GDT native ad SDK: loads no ad and reports that through onNoAD.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class NativeAD {

    /** The code handed to onNoAD: no ad to serve. */
    private static final int ERROR_NO_AD = 501;

    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(ERROR_NO_AD);
            }
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, int errorCode);
    }
}
