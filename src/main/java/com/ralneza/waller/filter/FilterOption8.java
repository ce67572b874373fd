package com.ralneza.waller.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * 鲜艳: stronger saturation and contrast.
 */
public class FilterOption8 extends FilterBase {

	public FilterOption8(Context context) {
		super(context, new GPUImageSaturationFilter(1.6f), new GPUImageContrastFilter(1.2f));
	}
}
