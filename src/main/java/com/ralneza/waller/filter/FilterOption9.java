package com.ralneza.waller.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

/**
 * 柔光: a slight blur, brighter and with less contrast.
 */
public class FilterOption9 extends FilterBase {

	public FilterOption9(Context context) {
		super(context, new GPUImageGaussianBlurFilter(0.8f), new GPUImageBrightnessFilter(0.08f),
				new GPUImageContrastFilter(0.85f));
	}
}
