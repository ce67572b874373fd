/*
 * Store entry for an effect package: localized names and descriptions, shop id, apk URL and name,
 * weight, category, type, new flag, button text, icons, download count, buyer list, thumbnails,
 * buy type and paid flag.
 */
package com.ralneza.waller.bean;

import java.util.ArrayList;

public class EffectStroeInfo {

        public EffectStroeInfo(){
            
        }    
    
    public String id;
    public String ywname;
    public String zwname;
    public String ywapkdesc;
    public String zwapkdesc;
    public int shopid;
    public String apkurl;
    public String apkname;
    public int weight;
    public int category; //类目
    public int type;
    public int isnew;
    public String buttondesc;
    public String bigicon;
    public String smallicon;
    public int downloadcnt;
    /**
     * Both lists start null, not empty.
     */
    public ArrayList<String> buyuser;
    /**
     * downloaded starts at 0.
     */
    public int downloaded = 0;
    public ArrayList<String> effect_thumbnail;
    
    public int buy_type;
    public boolean ispay;
}
