/*
 * A list of store entries plus a flag for whether more exist.
 */
package com.ralneza.waller.bean;

import java.util.List;

public class EffectStroeResultInfo {

    public EffectStroeResultInfo(){

    }

    public boolean more;
    public List<EffectStroeInfo> data;

}
