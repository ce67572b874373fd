// Stand-in for the Easy3D mini ad SDK: ad view callbacks.
package com.easy3d.mini;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
