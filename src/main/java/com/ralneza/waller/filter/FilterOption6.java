package com.ralneza.waller.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * 暖阳: warmer white balance with a little more exposure.
 */
public class FilterOption6 extends FilterBase {

	public FilterOption6(Context context) {
		super(context, new GPUImageWhiteBalanceFilter(7000.0f, 0.0f), new GPUImageExposureFilter(0.15f));
	}
}
