/*
 * Names four install channels as enum constants, including Google Play and test.
 */
package com.ralneza.waller.utils;

/**
 * 应用的安装渠道
 */
public enum ApkChannel {

    GOOGLE_PLAY,
    CHINA,
    TEST,
    OTHER
}
