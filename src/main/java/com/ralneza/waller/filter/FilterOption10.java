/*
 * Single-pass group wrapping GPUImageVignetteFilter with the library's default centre, colour and
 * fade range.
 */
package com.ralneza.waller.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * 晕影: darkened corners.
 */
public class FilterOption10 extends FilterBase {

	public FilterOption10(Context context) {
		super(context, new GPUImageVignetteFilter());
	}
}
