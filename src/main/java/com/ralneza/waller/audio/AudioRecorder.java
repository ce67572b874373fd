/*
 * Records microphone audio as raw PCM into a file named after the given path plus ".pcm". start()
 * creates an AudioRecord, starts it and launches a WriterThread that reads from it in a loop. The
 * volatile state field is shared by the caller and the writer thread. The writer keeps reading
 * until state becomes STOPPED or FINISHED, then closes the file and sets state back to IDLE.
 * pause() and resume() stop and restart the same AudioRecord without ending the writer thread.
 */
package com.ralneza.waller.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

public class AudioRecorder {

	private static final String TAG = "AudioRecorder";
	private final static boolean DEBUG = false;
	private static final int STATE_IDLE = 0;
	private static final int STATE_STOPPED = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_PAUSED = 3;
	private static final int STATE_FINISHED = 4;
	private static final int STATE_RELEASED = 5;
	/**
	 * Volatile because the writer thread reads it in its loop condition and writes IDLE when the
	 * loop ends.
	 */
	private volatile int state = STATE_IDLE;
	private AudioRecord recorder;
	/**
	 * Platform minimum buffer size for 44100 Hz mono 16-bit; it sets both the AudioRecord buffer
	 * and the writer thread's read buffer.
	 */
	private int bufferSize = AudioRecord.getMinBufferSize(AudioConfig.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioConfig.encoding);
	private WriterThread writerThread;
	private long startTime;
	private int audioSource = AudioConfig.audioSource;
	private int sampleRate = AudioConfig.sampleRate;
	private String outputPath;

	public AudioRecorder(String outputFile) {
		outputPath = outputFile;
	}

	public void start() {
		// Only IDLE starts a new recording; because the writer resets state to IDLE when its loop
		// exits, start() can record again after a stop.
		if (state == STATE_IDLE) {
			recorder = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioConfig.encoding, bufferSize);
			recorder.startRecording();
			writerThread = null;
			writerThread = new WriterThread(outputPath);
			writerThread.start();

			state = STATE_RECORDING;
		} else if (STATE_PAUSED == state) {
			resume();
		}
	}

	public void pause() {
		if (STATE_RECORDING == state) {
			state = STATE_PAUSED;
			if (recorder != null) {
				recorder.stop();
			}
		}
	}

	/**
	 * Sets RECORDING without checking the current state; start() calls it only when paused.
	 */
	public void resume() {
		state = STATE_RECORDING;
		if (recorder != null) {
			recorder.startRecording();
		}
	}

	/**
	 * STOPPED is one of the two states that end the writer loop, so the writer closes the file on
	 * its next check.
	 */
	public void stop() {
		state = STATE_STOPPED;
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Unlike stop(), this acts only while recording or paused, and it marks FINISHED, which also
	 * ends the writer loop.
	 */
	public void stopAndRelease() {
		if (STATE_RECORDING == state || state == STATE_PAUSED) {
			state = STATE_FINISHED;
			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		}
	}

	public boolean isRecording() {
		return state == STATE_RECORDING;
	}

	public boolean isPaused() {
		return state == STATE_PAUSED;
	}

	public void release() {
		state = STATE_RELEASED;
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Copies recorded PCM data into "<output path>.pcm" until the recorder is stopped or finished.
	 */
	private class WriterThread extends Thread {
		private BufferedOutputStream output = null;
		private byte[] buffer = new byte[bufferSize];
		private String pcmPath;

		public WriterThread(String path) {
			pcmPath = path + ".pcm";
			try {
				FileOutputStream fileOutput = new FileOutputStream(pcmPath);
				output = new BufferedOutputStream(fileOutput);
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
			// Keeps a local reference because stop() and stopAndRelease() set the recorder field
			// to null while this loop may still be running.
			AudioRecord rec = recorder;
			try {
				while ((STATE_STOPPED != state) && (STATE_FINISHED != state)) {
					int ret = rec.read(buffer, 0, bufferSize);
					// ERROR_INVALID_OPERATION closes the file and returns; other negative codes
					// and zero-length reads are skipped and reading continues.
					if (AudioRecord.ERROR_INVALID_OPERATION != ret) {
						if (ret > 0) {
							output.write(buffer, 0, ret);
							// Flushing after each chunk pushes data through the buffered stream to
							// the file as it arrives.
							output.flush();
						}
					} else {
						output.close();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs on every exit path, so a later start() finds IDLE and can create a new
				// recorder and writer.
				state = STATE_IDLE;
			}
		}
	}
}
