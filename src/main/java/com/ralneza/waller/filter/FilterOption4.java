/*
 * Single-pass group wrapping GPUImageSketchFilter, an edge detector that draws outlines dark on
 * light.
 */
package com.ralneza.waller.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

/**
 * 素描: pencil sketch.
 */
public class FilterOption4 extends FilterBase {

	public FilterOption4(Context context) {
		super(context, new GPUImageSketchFilter());
	}
}
