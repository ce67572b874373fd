/*
 * Single-pass group wrapping GPUImagePixelationFilter with the library's default block size.
 */
package com.ralneza.waller.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;

/**
 * 像素: pixelation.
 */
public class FilterOption12 extends FilterBase {

	public FilterOption12(Context context) {
		super(context, new GPUImagePixelationFilter());
	}
}
