package com.ralneza.waller.filter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Base of the image filter options (see the imagefilter labels): a GPUImage filter group that runs
 * its filters in the given order, ready for GPUImageView.setFilter.
 */
public abstract class FilterBase extends GPUImageFilterGroup {

	protected FilterBase(Context context, GPUImageFilter... filters) {
		super(new ArrayList<GPUImageFilter>(Arrays.asList(filters)));
	}

	/**
	 * Frees the GL programs and frame buffers on the GL thread at the next draw, after which the
	 * filter draws nothing. If the filter is no longer drawn, they go with the GL context.
	 */
	public void release() {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				destroy();
			}
		});
	}
}
