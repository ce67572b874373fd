/*
 * Reads frame-sized chunks from a raw YUV file, queues those whose flag is set into a MediaCodec
 * video/avc encoder, and appends the encoded output to a file, which run then wraps into an MP4.
 * The constructor picks, configures and starts the codec, encodeAll feeds the input and end of
 * stream, and encodeFrame both queues one input and drains whatever output is ready, so output is
 * collected while input is still being fed. On the first output it rebuilds the SPS and PPS into
 * spsPps and later puts that header in front of each IDR frame. The shared state object tells
 * encodeAll when an input was accepted and when the end-of-stream output has arrived. run stops
 * and releases the codec, so each instance encodes once.
 */
package com.ralneza.waller.yuv;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.googlecode.mp4parser.h264.model.SeqParameterSet;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Encodes a raw YUV file to H.264 with MediaCodec and wraps the result into an MP4 file.
 */
public class YuvEncoder implements Runnable {
	private String	inputPath;
	private String	outputPath;

	/**
	 * One byte per input frame; a value above zero selects that frame for encoding.
	 */
	private byte[]	frameFlags;
	private int		frameCount;

	private int		frameRate;
	private int		width, height;

	private byte[]	yuvBuffer;
	private byte[]	encodedBuffer;

	MediaCodec	codec;
	/**
	 * Fetched once at the start of encodeAll; outputBuffers is fetched again when the codec
	 * reports that its buffers changed.
	 */
	ByteBuffer[] inputBuffers;
	ByteBuffer[] outputBuffers;
	/**
	 * Reused for every dequeueOutputBuffer call; encodeFrame reads its size and flags.
	 */
	MediaCodec.BufferInfo	bufferInfo	= new MediaCodec.BufferInfo();

	private Handler			handler;
	private int				doneMessage;
	private static final String		TAG	= "YUVEncoder";
	private static final boolean	DEBUG	= true;

	/**
	 * inputQueued is cleared by encodeAll before each frame and set by encodeFrame once the codec
	 * accepts the input; outputDone is set when an output carries end of stream.
	 */
	private class EncoderState {
		boolean	inputQueued		= false;
		boolean	outputDone		= false;
		int		count			= 0;
	}

	EncoderState	state	= new EncoderState();

	private String	tagName;
	private String	label;

    public YuvEncoder(String inputPath, byte[] frameFlags, int frameCount, int frameRate, int w, int h, String label, String tag, String outputPath, Handler handler, int what) {
        super();
        this.inputPath = inputPath;
        this.outputPath = outputPath;

        this.frameFlags = frameFlags;
        this.frameCount = frameCount;

        this.frameRate = frameRate;
        this.width = w;
        this.height = h;

        this.label = label;
        this.tagName = tag;

        this.handler = handler;
        this.doneMessage = what;

        // One input frame at 1.5 bytes per pixel, e.g. 460800 bytes for 480x640.
        yuvBuffer = new byte[(int) (this.width * this.height * 1.5f)];
        // Each encodeFrame call packs everything it drains into this array, w*h*4 bytes, e.g.
        // 1228800 for 480x640.
        encodedBuffer = new byte[this.width * this.height * 4];

        // 1: find the encoder.
        MediaCodecInfo codecinfo = findEncoder("video/avc", "google");
        if (codecinfo != null) {

            if (DEBUG) {
                Log.e(TAG, "codecInfo:" + codecinfo.getName());
            }
        }

        // 2: create the encoder implementation.
        if (codecinfo != null) {
            try {
                codec = MediaCodec.createByCodecName(codecinfo.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (codecinfo != null) {

            // Only logged; the capabilities do not influence the format set below.
            MediaCodecInfo.CodecCapabilities caps = codecinfo.getCapabilitiesForType("video/avc");

            for (int fm : caps.colorFormats) {
                if (DEBUG) {
                Log.e(TAG, "colorFormat:" + fm);
                }
            }

            if (DEBUG) {
            Log.e(TAG, "caps:" + caps);
            }
        }

        MediaFormat format = MediaFormat.createVideoFormat("video/avc", this.width, this.height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 400000);

        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 21);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRate);

        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);

        // Configured as an encoder with no surface or crypto, so input arrives through the byte
        // buffers queued in encodeFrame.
        codec.configure(format , null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // Started here so that the buffer arrays fetched in encodeAll are available.
        codec.start();
    }

	/**
	 * Finds an encoder for the mime type, preferring one whose name contains preferredEncoder.
	 * 
	 * @return the encoder info, or null if none supports the mime type
	 */
	private static MediaCodecInfo findEncoder(String mime, String preferredEncoder) {
		int numCodecs = MediaCodecList.getCodecCount();

		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (!codecInfo.isEncoder()) {
				continue;
			}

			if (DEBUG) {				
			Log.e(TAG, "codec:" + codecInfo.getName());
			for (String type : codecInfo.getSupportedTypes()) {
				Log.e(TAG, "------type:" + type);
			}
			}

            // First pass: only encoders whose name contains the preferred text; the first one in
            // list order that supports mime, compared without case, wins.
            if (codecInfo.getName().contains(preferredEncoder)) {
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(mime)) {
                        return codecInfo;
                    }
				}
			}
		}

		Log.e(TAG, "not found preferred encoder");

		// Second pass: the first encoder in list order that supports mime, whatever its name.
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (!codecInfo.isEncoder()) {
				continue;
			}

			if (DEBUG) {
				Log.e(TAG, "codec:" + codecInfo.getName());
				for (String type : codecInfo.getSupportedTypes()) {
					Log.e(TAG, "------type:" + type);
				}
			}

			String[] types = codecInfo.getSupportedTypes();
			for (String type : types) {
				if (type.equalsIgnoreCase(mime)) {
					return codecInfo;
				}
			}
		}

		return null;
	}

	/**
	 * Encodes every flagged frame of the input file and writes the H.264 stream to the output path.
	 * 
	 * @return 0, or -1 if the input could not be read or the output could not be written
	 */
    public int encodeAll() {
        // Holds encodeFrame results; the method's own result comes from the returns below.
        int ret = -1;
        try {
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();

            FileInputStream inputStream = new FileInputStream(inputPath);

            FileOutputStream outputStream = new FileOutputStream(outputPath);
            int count = 0;
            int flags = 0;
            // i runs over every input frame while count numbers only the queued ones, so
            // timestamps have no gaps: with flags 1,0,1 the third frame is queued as count 1.
            for (int i = 1; i <= frameCount; i++) {
				state.inputQueued = false;
				// read is evaluated first, so each chunk is consumed and the stream stays aligned
				// even when the frame's flag is zero.
				if (inputStream.read(yuvBuffer) > 0 && frameFlags[i - 1] > 0) {

                    // End of stream travels with the last frame only when that frame is itself
                    // queued; flags is never cleared after this.
                    if (i == frameCount) {
                        flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    }

                    // Repeats until the codec accepts the input; each attempt also drains ready
                    // output, which frees input buffers.
                    while (!state.inputQueued) {
                        ret = encodeFrame(yuvBuffer, count, flags, encodedBuffer);
                        if (ret > 0) {
                            outputStream.write(encodedBuffer, 0, ret);
                        }
                    }
					++count;
                }
			}

            // When the last frame was not queued, an empty buffer carries end of stream instead.
            if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                state.inputQueued = false;
                // With frameCount 0 this empty buffer is the only input the codec gets.
                while (!state.inputQueued) {
                    ret = encodeFrame(new byte[0], count, flags, encodedBuffer);
                    if (ret > 0) {
                        outputStream.write(encodedBuffer, 0, ret);
                    }
                }
            }

            // Drains with no new input until encodeFrame sees the end-of-stream flag on an output
            // buffer.
            while (true) {
                if (state.outputDone) {
                    break;
                }
                ret = encodeFrame(null, 0, flags, encodedBuffer);
                if (ret > 0) {
                    outputStream.write(encodedBuffer, 0, ret);
                }
            }


                    inputStream.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	// SPS/PPS header rebuilt from the encoder's first output, prepended to every IDR frame
	byte[]	spsPps	= null;

	/**
	 * Queues one frame (when yuvBuffer is not null) and drains the available encoder output.
	 * 
	 * @param yuvBuffer
	 * @param frameIndex
	 * @param flags
	 * @param encodedBuffer
	 * @return written size, or -1 if the first output does not start with a start code
	 */
	public int encodeFrame(byte[] yuvBuffer, int frameIndex, int flags, byte[] encodedBuffer) {
		// A null buffer means drain only; an empty array is still queued, which is how encodeAll
		// sends a bare end of stream.
		if (yuvBuffer != null) {
			// Waits up to 1000 microseconds; a negative index leaves inputQueued false, so the
			// caller retries.
			int inputBufferIndex = codec.dequeueInputBuffer(1000);
			if (inputBufferIndex >= 0) {
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				inputBuffer.clear();
				inputBuffer.put(yuvBuffer);
				// The timestamp is frameIndex*1000000/frameRate, so frame 30 at 15 fps gets 2000000.
				codec.queueInputBuffer(inputBufferIndex, 0, yuvBuffer.length, frameIndex * 1000000L / frameRate, flags);
				state.inputQueued = true;
			}
		}

		// Clears the leading bytes so the IDR test at index 4 below never sees bytes left from an
		// earlier call when nothing is drained this time.
		Arrays.fill(encodedBuffer, 0, 15, (byte) 0);
		int encodedSize = 0;

		// Timeout 0 takes only output that is already ready; the loop continues until none
		// remains.
		int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);

		while (outputBufferIndex >= 0) {

			ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

			byte[] outData = new byte[bufferInfo.size];
			outputBuffer.get(outData);

			// Once the header exists, each output is appended at encodedSize; the first output
			// goes only into spsPps and adds nothing to encodedSize.
			if (spsPps != null) {
				System.arraycopy(outData, 0, encodedBuffer, encodedSize, outData.length);
				encodedSize += outData.length;
			} else {
				ByteBuffer wrapByteBuffer = ByteBuffer.wrap(outData);

				Log.d(TAG, "original sps pps,length:" + outData.length + ",data:\n" + Arrays.toString(outData));

				// The first four bytes must be the start code 00 00 00 01, which reads as the int
				// 1.
				int frame = wrapByteBuffer.getInt();
				if (frame != 1) {
					return -1;
				}

				try {
					// Skips the four-byte start code and the NAL header byte to reach the SPS
					// body.
					byte[] sps = Arrays.copyOfRange(outData, 5, outData.length);

					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					SeqParameterSet spsBox = SeqParameterSet.read(sps);
					if (true) {
						Log.d(TAG, "---------------------original-----sps------------------\n" + spsBox);
					}

					spsBox.write(byteArrayOutputStream);

					// The length of the re-encoded SPS is taken as the original SPS length to
					// locate the PPS.
					int bytesWritten = byteArrayOutputStream.size();

					Log.d(TAG, "sps, length:" + bytesWritten + ",data:\n" + Arrays.toString(byteArrayOutputStream.toByteArray()));

					// PPS offset is 5 header bytes, the SPS, then 5 more: with a 10-byte SPS the
					// PPS starts at 20.
					byte[] pps = Arrays.copyOfRange(outData, bytesWritten + 10, outData.length);
					Log.d(TAG, "original pps,length:" + pps.length + ",data:\n" + Arrays.toString(pps));
					com.googlecode.mp4parser.h264.model.PictureParameterSet ppsBox = com.googlecode.mp4parser.h264.model.PictureParameterSet.read(pps);

					byteArrayOutputStream.reset();
					// Start code plus NAL header byte 0x67 for the SPS; byte 4 is switched to 0x68
					// before the PPS.
					byte[] head = new byte[] { 0x00, 0x00, 0x00, 0x01, 0x67 };

					byteArrayOutputStream.write(head);

					spsBox.write(byteArrayOutputStream);

					head[4] = (byte) 0x68;
					byteArrayOutputStream.write(head);

					ppsBox.write(byteArrayOutputStream);

					// spsPps is 00 00 00 01 67, SPS, 00 00 00 01 68, PPS, written from the parsed
					// objects rather than copied from the output.
					spsPps = byteArrayOutputStream.toByteArray();
					byteArrayOutputStream.close();

					StringBuilder sb = new StringBuilder();
					Log.d(TAG, "sps pps length:" + spsPps.length);
					Log.d(TAG, "sps pps:\n" + Arrays.toString(spsPps));

					if (true) {
						Log.d(TAG, "---------------sps-------------\n" + spsBox);
						Log.d(TAG, "---------------pps-------------\n" + ppsBox);
						Log.d(TAG, "-----------------------modified-----sps------------------\n" + SeqParameterSet.read(Arrays.copyOfRange(spsPps, 5, spsPps.length)));
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Each dequeued buffer goes back to the codec before the next one is requested.
			codec.releaseOutputBuffer(outputBufferIndex, false);

			outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
		}

		// A negative index ends the loop; a buffers-changed result refreshes the array used by
		// later calls.
		if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			outputBuffers = codec.getOutputBuffers();
		} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			Log.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED:" + codec.getOutputFormat());
		}

		// check frame is i frame
		if (encodedBuffer[4] == 101) {
			System.arraycopy(encodedBuffer, 0, encodedBuffer, spsPps.length, encodedSize);
			System.arraycopy(spsPps, 0, encodedBuffer, 0, spsPps.length);
			encodedSize += spsPps.length;
		}

		// bufferInfo keeps the flags of the last output taken, so end of stream is seen once that
		// buffer has been drained.
		if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
			state.outputDone = true;
		}

		return encodedSize;
	}

	/**
	 * Encodes, wraps the stream into outputPath plus .mp4 only when encodeAll returned 0
	 * (clip.h264 becomes clip.h264.mp4), then stops and releases the codec and posts doneMessage
	 * whatever the result.
	 */
	@Override
	public void run() {
		long st = System.currentTimeMillis();
		if (DEBUG) {
			Log.e(TAG, "encode start:" + st);
		}
		int result = encodeAll();
		
        if (result == 0) {
            YUVUtils.combineToMp4(outputPath, "", outputPath + ".mp4");
        }

		long end = System.currentTimeMillis();
		if (DEBUG) {
			Log.e(TAG, "encode end:" + end + ",ret:" + result);
			Log.e(TAG, "encode interval:" + (end - st));
		}

		codec.stop();
		codec.release();
		end = System.currentTimeMillis();
		if (DEBUG) {
			Log.e(TAG, "encode release interval:" + (end - st));
		}


		Message.obtain(handler, doneMessage).sendToTarget();
	}

}
