/*
 * Hands out filter objects by numeric type from one static array shared by all callers, and
 * releases them all together. getFilter allocates the 18-slot array on first use. For types 0 to
 * 12 it builds a new FilterOption instance on every call and stores it in that type's slot.
 * releaseFilters releases each stored filter and empties its slot but keeps the array, so later
 * getFilter calls fill it again.
 */
package com.ralneza.waller.utils;

import android.content.Context;

import com.ralneza.waller.filter.FilterBase;
import com.ralneza.waller.filter.FilterOption0;
import com.ralneza.waller.filter.FilterOption1;
import com.ralneza.waller.filter.FilterOption2;
import com.ralneza.waller.filter.FilterOption3;
import com.ralneza.waller.filter.FilterOption4;
import com.ralneza.waller.filter.FilterOption5;
import com.ralneza.waller.filter.FilterOption6;
import com.ralneza.waller.filter.FilterOption7;
import com.ralneza.waller.filter.FilterOption8;
import com.ralneza.waller.filter.FilterOption9;
import com.ralneza.waller.filter.FilterOption10;
import com.ralneza.waller.filter.FilterOption11;
import com.ralneza.waller.filter.FilterOption12;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterPool extends GPUImageFilter {
	/**
	 * Larger than the 13 types getFilter builds, so types 13 to 17 are valid indexes whose slots
	 * stay null.
	 */
	private static final int FILTER_COUNT = 18;
	private static FilterBase[] filters;

	/**
	 * The private constructor leaves the class usable only through its static methods.
	 */
	private FilterPool() {

	}

	public static FilterBase getFilter(Context context, int filterType) {
		if (filters == null) {
			filters = new FilterBase[FILTER_COUNT];
		}

		// A constructor failure, an Error included, is printed and leaves the slot null, so the
		// caller gets null instead of an exception.
		try {
			switch (filterType) {
			case 0:
				filters[filterType] = new FilterOption0(context);
				break;
			case 1:
				filters[filterType] = new FilterOption1(context);
				break;
			case 2:
				filters[filterType] = new FilterOption2(context);
				break;
			case 3:
				filters[filterType] = new FilterOption3(context);
				break;
			case 4:
				filters[filterType] = new FilterOption4(context);
				break;
			case 5:
				filters[filterType] = new FilterOption5(context);
				break;
			case 6:
				filters[filterType] = new FilterOption6(context);
				break;
			case 7:
				filters[filterType] = new FilterOption7(context);
				break;
			case 8:
				filters[filterType] = new FilterOption8(context);
				break;
			case 9:
				filters[filterType] = new FilterOption9(context);
				break;
			case 10:
				filters[filterType] = new FilterOption10(context);
				break;
			case 11:
				filters[filterType] = new FilterOption11(context);
				break;
			case 12:
				filters[filterType] = new FilterOption12(context);
				break;
			default:
				break;
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
			filters[filterType] = null;
		}

		// This read is outside the try, so a type below 0 or above 17 throws
		// ArrayIndexOutOfBoundsException here.
		return filters[filterType];
	}

	public static void releaseFilters() {
		if (filters != null) {
			// A failing release is printed, and the loop goes on to the remaining slots.
			for (int i = 0; i < filters.length; i++) {
				try {
					if (filters[i] != null) {
						filters[i].release();
						filters[i] = null;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
}
