// Stand-in for the Easy3D native 3D engine: no native library; only the version query.
package com.easy3d.core;

public class JellyFishNative {

    public static String getEngineVersionStatic() {
        return "stand-in 0";
    }
}
