/*
 * Runs one plain GPUImageFilter, which copies each input pixel straight to the output.
 */
package com.ralneza.waller.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * 原图: the picture unchanged.
 */
public class FilterOption0 extends FilterBase {

	public FilterOption0(Context context) {
		super(context, new GPUImageFilter());
	}
}
