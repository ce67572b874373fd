// Stand-in for the Easy3D mini ad SDK: loads no ad, stays hidden and reports itself closed.
package com.easy3d.mini;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private int position;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdPosition(int position) {
        this.position = position;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listener = null;
    }

    public boolean onTouchEventV(MotionEvent event) {
        return false;
    }
}
