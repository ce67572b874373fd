/*
 * Records camera frames into a raw YUV file through a background writer thread. onFrame, called
 * per camera frame, copies each frame while recording, tags it with a trailing rotation byte and
 * queues it; the writer thread rotates it and appends it to the file. finish, stop and abort queue
 * a one-byte marker holding the cause, which ends the writer loop, closes the file and, for finish
 * or stop, reports to the listener on the handler's thread. The state field is shared by the
 * control methods and onFrame: it decides which frames are queued, drops back to idle once a
 * marker is queued, and must be idle for start to begin a new file.
 */
package com.ralneza.waller.yuv;

import android.hardware.Camera;
import android.os.Handler;

import com.ralneza.waller.camera.CameraView;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class YuvRecorder implements CameraView.FrameCallback {

    private static final String TAG = "YUVRecorder";
    private static final int STATE_IDLE = 0;
    private static final int STATE_FINISHED = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPING = 4;
    private static final int STATE_ABORTED = 5;
    /**
     * One of the STATE_ values; only RECORDING lets frames through, and sendMarker resets it to
     * IDLE once a writer exists.
     */
    private int state;
    private int width, height;
    private String outputPath;
    private int maxFrames;
    private WriterThread writer;
    private int recordedFrames;

	private RecorderListener listener;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the recorder, and listener completion callbacks run there.
	 */
	private Handler handler = new Handler();

    public YuvRecorder(int maxFrames, int width, int height, String outputPath) {
		this.maxFrames = maxFrames;
        this.width = width;
        this.height = height;

        this.outputPath = outputPath;

		state = STATE_IDLE;
		recordedFrames = 0;
	}

	public void start() {
		if (STATE_IDLE == state) {
			if (writer != null) {
				try {
					// Waits for the previous writer to drain its queue and close its file before a
					// new one opens the same path.
					writer.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			writer = null;

            writer = new WriterThread(maxFrames, outputPath);
			writer.start();

			// The count restarts, so maxFrames applies to each recording separately.
			recordedFrames = 0;
			state = STATE_RECORDING;
		} else if (STATE_PAUSED == state) {
			resume();
		}
	}

	public void pause() {
		if (STATE_RECORDING == state) {
			state = STATE_PAUSED;
		}
	}

	public void resume() {
		// Unlike pause, this sets recording whatever the current state is.
		state = STATE_RECORDING;
	}

	public void finish() {
		// This sets the state and sends the end marker.
		state = STATE_FINISHED;
		// With a writer present, sendMarker turns the state back to IDLE, so FINISHED does not
		// persist.
		sendMarker(STATE_FINISHED);
	}

	public void stop() {
		// Only an active or paused recording can be stopped; from any other state this does
		// nothing.
		if (STATE_RECORDING == state || state == STATE_PAUSED) {
			state = STATE_STOPPING;
			sendMarker(STATE_STOPPING);
		}
	}

	public boolean isRecording() {
		if (state == STATE_RECORDING) {
			return true;
		}
		return false;
	}

	public boolean isPaused() {
		if (state == STATE_PAUSED) {
			return true;
		}
		return false;
	}

	public void abort() {
		state = STATE_ABORTED;
		// The writer ends on this marker too, but notifyListener reports nothing for it.
		sendMarker(STATE_ABORTED);
	}

	public void setListener(RecorderListener listener) {
		this.listener = listener;
	}

    public int getRecordedFrames() {
        return recordedFrames;
    }

    private class WriterThread extends Thread {
        private BufferedOutputStream output = null;
        private int capacity;
        private BlockingQueue queue;
        private byte[] rotatedFrame;

        /**
         * Create a new WriterThread.
         *
         * @param capacity the max number of frames; the queue holds one more for the end marker.
         * @param path the file the rotated frames are written to
         */
        public WriterThread(int capacity, String path) {
            this.capacity = capacity;
            queue = new ArrayBlockingQueue(this.capacity + 1);

            // Rotated output frame at 1.5 bytes per pixel, e.g. 640x480 gives 460800.
            rotatedFrame = new byte[width * height * 3 / 2];

            try {
                FileOutputStream stream = new FileOutputStream(path);
                output = new BufferedOutputStream(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                writeLoop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void writeLoop() throws InterruptedException {
            byte[] frame;
            try {
                while (true) {
                    frame = (byte[]) queue.take();
                    // A one-byte array is a marker; queued frames are always one byte longer than
                    // the camera data.
                    if (1 == frame.length) {
                        break;
                    }
                    // The trailing byte is the rotation from enqueueFrame: zero rotates by 90,
                    // anything else by 270.
                    if (frame[frame.length - 1] == 0) {
                        YUVUtils.rotate(frame, rotatedFrame, height, width, height, width, 90);
                    } else {
                        YUVUtils.rotate(frame, rotatedFrame, height, width, height, width, 270);
						}
                    // Only the rotated frame is written, so the rotation byte never reaches the
                    // file; each frame is flushed at once.
                    output.write(rotatedFrame);
                    output.flush();
                }
                output.close();
                // frame still holds the marker, whose byte is the cause from finish, stop or
                // abort.
                notifyListener(frame[0]);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            } finally {
                // Drops anything still queued once the loop ends, for any reason.
                queue.clear();
            }
		}

        /**
         * Only FINISHED and STOPPING are reported; both are posted to handler, so the listener
         * runs on that thread, not the writer thread.
         */
        private void notifyListener(byte cause) {
			if (listener != null) {
				if (STATE_FINISHED == cause) {
					handler.post(new Runnable() {
						public void run() {
							listener.onFinished();
						}
					});
				} else if (STATE_STOPPING == cause){
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onStopped();
                        }
                    });
                }
            }
		}

        public void enqueue(byte[] data) {
            try {
                // Blocks while the queue is full; an interrupt drops the item after printing the
                // trace.
                queue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
				}
        }
    }

    private void enqueueFrame(byte[] data, int rotation) {
        if (writer != null) {
            // Copies the data into a new array one byte longer, so later changes to the caller's
            // array do not reach the queue.
            byte[] newData = Arrays.copyOf(data, data.length + 1);
            // The rotation is cast to a byte: 0 stays 0, while 180 becomes -76, and the writer
            // only tests it against zero.
            newData[newData.length - 1] = (byte) rotation;
            writer.enqueue(newData);
        }
    }
    private void sendMarker(int type) {
        if (writer != null) {
			// Markers are one byte long and carry the state constant, e.g. 4 for stop.
			byte[] buf = new byte[1];
            buf[0] = (byte) type;
			writer.enqueue(buf);
            // The state returns to IDLE only when a marker was actually queued.
            state = STATE_IDLE;
		}
    }

    @Override
    public void onFrame(byte[] data, Camera cam, int rotation) {
        // Counts only queued frames; progress is recordedFrames/maxFrames, e.g. 45 of 150 reports
        // 0.3.
        if (STATE_RECORDING == state && recordedFrames < maxFrames) {
            enqueueFrame(data, rotation);
            recordedFrames++;
            if (listener != null) {
                listener.onProgress((float) recordedFrames / (float) maxFrames);
            }

			// The last allowed frame queues the finish marker itself without finish being called,
			// and the state then returns to IDLE.
			if (maxFrames == recordedFrames) {
				sendMarker(STATE_FINISHED);
			}
        } else if (STATE_FINISHED == state
                || STATE_STOPPING == state
                || STATE_ABORTED == state) {
            // Reached while finish, stop or abort is still set, which happens only when sendMarker
            // found no writer; the marker is tried again on each frame.
            sendMarker(state);
        }
    }

	public interface RecorderListener {
		void onStopped();
		void onFinished();
		void onProgress(float progress);
	}
}
