package com.ralneza.waller.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;

/**
 * 浮雕: emboss.
 */
public class FilterOption5 extends FilterBase {

	public FilterOption5(Context context) {
		super(context, new GPUImageEmbossFilter());
	}
}
