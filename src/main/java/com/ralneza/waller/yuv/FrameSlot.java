/*
 * Holds one frame's index, its enabled flag and an optional bitmap.
 */
package com.ralneza.waller.yuv;

public final class FrameSlot {
	public boolean	enabled;
	public int		index;
	public com.aviary.android.feather.sdk.a.d	bitmap;
}
