package com.ralneza.waller.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.ralneza.waller.utils.FileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes 16-bit PCM recorded by AudioRecorder into an AAC-LC file with ADTS headers, the raw form
 * that YUVUtils.combineToMp4 reads back, using the platform's MediaCodec encoder.
 */
public class AudioEncoder {

	private static final String TAG = "AudioEncoder";
	private static final String MIME_TYPE = "audio/mp4a-latm";
	private static final int BYTES_PER_SAMPLE = 2;
	private static final long TIMEOUT_US = 10000;
	private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
			22050, 16000, 12000, 11025, 8000, 7350};

	/**
	 * Encodes exactly sampleCount samples per channel from pcmPath into aacPath, so the audio lasts
	 * sampleCount / sampleRate seconds: a shorter recording is padded with silence, a longer one is
	 * cut. Without a recording no AAC file is left, and the video gets no sound.
	 */
	public static void encodeAudio(int sampleRate, int channelCount, int bitRate, int sampleCount,
			String pcmPath, String aacPath) {
		File aacFile = new File(aacPath);
		if (aacFile.exists()) {
			aacFile.delete();
		}
		File pcmFile = new File(pcmPath);
		if (!pcmFile.exists() || sampleCount <= 0) {
			Log.e(TAG, "no pcm data to encode: " + pcmPath);
			return;
		}

		MediaCodec codec = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, channelCount);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
			codec = MediaCodec.createEncoderByType(MIME_TYPE);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();

			in = new BufferedInputStream(new FileInputStream(pcmFile));
			out = new BufferedOutputStream(new FileOutputStream(aacFile));
			encode(codec, in, out, sampleRate, channelCount, (long) sampleCount * channelCount * BYTES_PER_SAMPLE);
		} catch (Exception e) {
			Log.e(TAG, "encode failed", e);
			aacFile.delete();
		} finally {
			if (codec != null) {
				try {
					codec.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				codec.release();
			}
			FileHelper.closeQuietly(in);
			FileHelper.closeQuietly(out);
		}
	}

	@SuppressWarnings("deprecation")
	private static void encode(MediaCodec codec, InputStream in, OutputStream out, int sampleRate,
			int channelCount, long totalBytes) throws IOException {
		ByteBuffer[] inputBuffers = codec.getInputBuffers();
		ByteBuffer[] outputBuffers = codec.getOutputBuffers();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		long bytesQueued = 0;
		boolean inputDone = false;
		boolean pcmEnded = false;
		byte[] chunk = new byte[0];

		while (true) {
			if (!inputDone) {
				int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
				if (inIndex >= 0) {
					ByteBuffer buffer = inputBuffers[inIndex];
					buffer.clear();
					int size = (int) Math.min(buffer.capacity(), totalBytes - bytesQueued);
					if (chunk.length < size) {
						chunk = new byte[size];
					}
					int read = 0;
					// Past the end of the recording the chunk is filled with silence.
					while (read < size && !pcmEnded) {
						int n = in.read(chunk, read, size - read);
						if (n < 0) {
							pcmEnded = true;
						} else {
							read += n;
						}
					}
					for (int i = read; i < size; i++) {
						chunk[i] = 0;
					}
					buffer.put(chunk, 0, size);
					long ptsUs = bytesQueued / (channelCount * BYTES_PER_SAMPLE) * 1000000L / sampleRate;
					bytesQueued += size;
					inputDone = bytesQueued >= totalBytes;
					codec.queueInputBuffer(inIndex, 0, size, ptsUs,
							inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
				}
			}

			int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
			if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				outputBuffers = codec.getOutputBuffers();
			} else if (outIndex >= 0) {
				// The codec-specific config is not audio data; ADTS headers carry that information.
				if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
					ByteBuffer encoded = outputBuffers[outIndex];
					encoded.position(info.offset);
					encoded.limit(info.offset + info.size);
					byte[] frame = new byte[info.size];
					encoded.get(frame);
					out.write(adtsHeader(frame.length, sampleRate, channelCount));
					out.write(frame);
				}
				codec.releaseOutputBuffer(outIndex, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break;
				}
			}
		}
		out.flush();
	}

	/**
	 * The 7-byte ADTS header of one AAC-LC frame with no CRC.
	 */
	private static byte[] adtsHeader(int frameLength, int sampleRate, int channelCount) {
		int packetLength = frameLength + 7;
		int profile = 2; // AAC LC
		int freqIndex = 4; // 44100 Hz unless another listed rate matches
		for (int i = 0; i < SAMPLE_RATES.length; i++) {
			if (SAMPLE_RATES[i] == sampleRate) {
				freqIndex = i;
				break;
			}
		}
		byte[] header = new byte[7];
		header[0] = (byte) 0xFF;
		header[1] = (byte) 0xF1;
		header[2] = (byte) (((profile - 1) << 6) + (freqIndex << 2) + (channelCount >> 2));
		header[3] = (byte) (((channelCount & 3) << 6) + (packetLength >> 11));
		header[4] = (byte) ((packetLength & 0x7FF) >> 3);
		header[5] = (byte) (((packetLength & 7) << 5) + 0x1F);
		header[6] = (byte) 0xFC;
		return header;
	}
}
