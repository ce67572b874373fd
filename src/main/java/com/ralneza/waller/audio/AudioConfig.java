/*
 * Fixed audio recording settings (microphone source, 44100 Hz, one channel, 16-bit PCM), plus
 * cache file paths built from the base directory constant in MagicFingerResources.
 */
package com.ralneza.waller.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;

import com.ralneza.waller.utils.MagicFingerResources;

public class AudioConfig {

	/**
	 * 4096 * 16 = 65536 bytes.
	 */
	public static final int bufferSize = 4096 * 16;

	public static final int audioSource = MediaRecorder.AudioSource.MIC;

	public static final int sampleRate = 44100;

	public static final int channelCount = 1;

	public static final int encoding = AudioFormat.ENCODING_PCM_16BIT;

	public static final int outputFormat = AudioFormat.ENCODING_PCM_16BIT;
	
	public static String getCacheDir(Context context)
	{
		return MagicFingerResources.MAGIC_FINGER_DIR  + ".cache/";
	}
	
	public static String getPcmPath(Context context)
	{
		// Appends ".pcm" to the full AAC path instead of replacing its extension, so the result
		// ends in ".cache/audiodata.aac.pcm".
		return getAacPath(context)+".pcm";
	}
	
	public static String getAacPath(Context context)
	{
		return getCacheDir(context) + "audiodata.aac";
	}
}
