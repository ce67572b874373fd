/*
 * Single-pass group around GPUImageGrayscaleFilter, drawing every pixel as its luminance.
 */
package com.ralneza.waller.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

/**
 * 黑白: grayscale.
 */
public class FilterOption1 extends FilterBase {

	public FilterOption1(Context context) {
		super(context, new GPUImageGrayscaleFilter());
	}
}
