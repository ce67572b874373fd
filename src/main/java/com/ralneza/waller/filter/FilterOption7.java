package com.ralneza.waller.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * 冷蓝: colder white balance and a blue tint.
 */
public class FilterOption7 extends FilterBase {

	public FilterOption7(Context context) {
		super(context, new GPUImageWhiteBalanceFilter(3800.0f, 0.0f), new GPUImageRGBFilter(0.92f, 0.97f, 1.1f));
	}
}
