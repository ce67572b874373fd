/*
 * Recommendation entry with a picture, two description strings and an int type.
 */
package com.ralneza.waller.bean;

public class EffectRecommendInfo {

    public String pic;
    public String zwdesc;
    public String endesc;
    public int type;

}
