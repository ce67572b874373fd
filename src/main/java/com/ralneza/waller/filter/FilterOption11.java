/*
 * Single-pass group wrapping GPUImageSharpenFilter at strength 1.5 instead of the library default.
 */
package com.ralneza.waller.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * 锐化: sharpen.
 */
public class FilterOption11 extends FilterBase {

	public FilterOption11(Context context) {
		super(context, new GPUImageSharpenFilter(1.5f));
	}
}
