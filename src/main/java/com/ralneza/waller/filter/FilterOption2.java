/*
 * Single-pass group wrapping GPUImageSepiaToneFilter at the library's default intensity.
 */
package com.ralneza.waller.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * 怀旧: sepia tone.
 */
public class FilterOption2 extends FilterBase {

	public FilterOption2(Context context) {
		super(context, new GPUImageSepiaToneFilter());
	}
}
