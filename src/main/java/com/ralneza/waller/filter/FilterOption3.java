/*
 * Single-pass group wrapping GPUImageColorInvertFilter, which replaces each colour channel c with
 * 1 minus c.
 */
package com.ralneza.waller.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;

/**
 * 反色: inverted colours.
 */
public class FilterOption3 extends FilterBase {

	public FilterOption3(Context context) {
		super(context, new GPUImageColorInvertFilter());
	}
}
