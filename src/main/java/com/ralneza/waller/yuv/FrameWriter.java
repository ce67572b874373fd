/*
 * Writes the enabled slots, in array order, as consecutive raw frames to a new file, then posts a
 * done message to the handler. A frame comes from the slot's bitmap when one is set, otherwise
 * from the slot's own position in an existing raw file.
 */
package com.ralneza.waller.yuv;

import android.os.Handler;
import android.os.Message;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FrameWriter implements Runnable {
	private RandomAccessFile		file;

	private String			outputPath;
	private FrameSlot[]		frames;

	private int				startFrame;
	private int				endFrame;

	private Handler			handler;
	private int				doneMessage;

	public FrameWriter(RandomAccessFile file, FrameSlot[] frames, int start, int end, String outputPath, Handler handler, int message) {
		this.file = file;
		this.outputPath = outputPath;

		this.frames = frames;

		this.startFrame = start;
		this.endFrame = end;

		this.handler = handler;
		this.doneMessage = message;
	}

	@Override
	public void run() {
		int versionWidth = 640;
		int versionHeight = 480;

		int width = 480;
		int height = 640;

		// One frame is 640*480*1.5 = 460800 bytes; the same buffer is reused for every slot and
		// written whole.
		byte[] buffer = new byte[(int)(versionWidth * versionHeight * 1.5f)];
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(outputPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		long st = System.currentTimeMillis();
		for (FrameSlot slot: frames) {
			if (slot.enabled) {
				if (slot.bitmap != null) {
					slot.bitmap.E();
					YUVUtils.BitmapToYUV420(slot.bitmap.f(), 960, buffer, buffer, width, width, height);
				} else {
					try {
						// Frames sit back to back in the source file, so slot index 3 starts at
						// byte 3 * 460800 = 1382400.
						file.seek(slot.index * buffer.length);
						file.read(buffer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (out != null) {
					try {
						out.write(buffer);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		long end = System.currentTimeMillis();

		// Sent once every slot has been visited, whatever happened to the output file.
		Message msg = Message.obtain(handler, doneMessage);
		msg.sendToTarget();
	}
}
