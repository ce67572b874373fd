/*
 * Keeps one process-wide list of frame slots, created on the first getInstance call and rebuilt by
 * reset; later getInstance calls ignore their limit.
 */
package com.ralneza.waller.yuv;

import java.util.ArrayList;

public class FramePool {
	static FramePool				instance;
	ArrayList<FrameSlot>	frames;

	public static FramePool getInstance(int limit) {
		if (instance == null) {
			instance = new FramePool();
			// default frame count limit if is zero
			limit = (limit == 0) ? 150 : limit;
			instance.reset(limit);
		}
		return instance;
	}

	/**
	 * Replaces every slot with a fresh enabled one, numbered 0 to limit-1, with no bitmap.
	 */
	public void reset(int limit) {
		if (frames == null) {
			frames = new ArrayList<FrameSlot>();
		}
		frames.clear();
		for (int i = 0; i < limit; ++i) {
			FrameSlot frame = new FrameSlot();
			frame.enabled = true;
			frame.index = i;
			frame.bitmap = null;
			frames.add(frame);
		}
	}

	public FrameSlot getFrame(int index) {
		return FramePool.getInstance(0).frames.get(index);
	}
}
