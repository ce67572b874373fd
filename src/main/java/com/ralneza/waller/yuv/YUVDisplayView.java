/*
 * A SurfaceView that loops playback of a raw file of fixed-size YUV frames. setVideoSource and
 * setVideoFlags must be called before the surface is created, because surfaceCreated opens the
 * file and starts a RenderThread only when frameCount is positive. The thread reads each frame
 * into the shared frameBuffer, converts it into frameBitmap through YUVUtils.getFrame, and draws
 * it stretched to dstRect, which surfaceChanged sizes to the surface. surfaceDestroyed stops and
 * joins the thread before closing the file.
 */
package com.ralneza.waller.yuv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class YUVDisplayView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String DEBUG = "YUVDisplayView";
	private static final boolean DEBUG2 = false;

	private RandomAccessFile videoReader;
	private File videoFile;
	private byte[] frameBuffer;
	private boolean[] frameFlags;
	private int frameSize;
	private int frameCount;
	private Bitmap frameBitmap;
	private Rect dstRect;

	private RenderThread renderThread;

	public YUVDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public YUVDisplayView(Context context) {
		super(context);
		init();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	private void init() {
		this.getHolder().addCallback(this);
		// One 640x480 frame at 1.5 bytes per pixel (4:2:0): 640*480*3/2 = 460800 bytes.
		frameSize = 640 * 480 * 3 / 2;
		frameBuffer = new byte[frameSize];
		// 480 wide by 640 tall, matching the newWidth and newHeight passed to getFrame.
		frameBitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.RGB_565);
		dstRect = new Rect(0, 0, 0, 0);
	}

	public void setVideoSource(File video) {
		videoFile = video;
	}

	/**
	 * Counts the true flags, e.g. {true,false,true} gives 2; playback then reads file frames 0 to
	 * frameCount-1.
	 */
	public void setVideoFlags(boolean[] flags) {
		frameFlags = flags;
		frameCount = 0;
		for (boolean flag : frameFlags) {
			if (flag)
				frameCount++;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If setVideoFlags was never called, or the file fails to open, no thread starts and
		// nothing is drawn.
		if (frameCount > 0) {
			try {
				videoReader = new RandomAccessFile(videoFile, "r");
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
			renderThread = new RenderThread(holder);
			renderThread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The top-left corner stays at 0,0, so each frame is scaled to fill the whole surface.
		dstRect.right = width;
		dstRect.bottom = height;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (renderThread != null) {
			// Stopping and joining first keeps the thread from reading videoReader while it is
			// being closed.
			renderThread.setRunning(false);
			try {
				renderThread.join();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		if (videoReader != null) {
			try {
				videoReader.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	private class RenderThread extends Thread {
		private SurfaceHolder holder;
		/**
		 * volatile so that a false value written from the UI thread is seen by the render thread.
		 */
		private volatile boolean running = true;

		public RenderThread(SurfaceHolder holder) {
			this.holder = holder;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			// The outer loop restarts at frame 0 after the last frame; the inner check lets a stop
			// take effect between frames.
			while (running) {
				Canvas canvas = null;
				for (int index = 0; index < frameCount; index++) {
					if (!running)
						break;
					long startTime = System.currentTimeMillis();
					try {
						// Byte offset of the frame, e.g. index 3 is at 1382400.
						videoReader.seek(frameSize * index);
						videoReader.read(frameBuffer);
					} catch (Exception ex) {
						// A failed read is only logged, and whatever the buffer already holds is
						// drawn.
						ex.printStackTrace();
					}
					YUVUtils.getFrame(frameBitmap, frameBuffer, 480, 480, 960,
							480, 640);
					try {
						canvas = holder.lockCanvas();
						if (canvas != null)
							canvas.drawBitmap(frameBitmap, null, dstRect, null);
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (canvas != null) {
							// Unlocks only when lockCanvas returned a canvas.
							holder.unlockCanvasAndPost(canvas);
							canvas = null;
						}
					}
					long endTime = System.currentTimeMillis();
					// Sleeps for the rest of a 40 ms slot, e.g. 25 ms after a 15 ms frame, or 5 ms
					// if the frame took 40 ms or more.
					try {
						// ~25fps
						if (40L > endTime
								- startTime)
							Thread.sleep(40L
									- (endTime - startTime));
						else
							Thread.sleep(5);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}

				}
			}
		}
	}
}
