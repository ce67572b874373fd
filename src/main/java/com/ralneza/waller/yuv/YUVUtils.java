package com.ralneza.waller.yuv;

import android.graphics.Bitmap;
import android.view.View;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;
import com.ralneza.waller.utils.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class YUVUtils {
	static {
		System.loadLibrary("avutil-54");
		System.loadLibrary("postproc-53");
		System.loadLibrary("swresample-1");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("swscale-3");
		System.loadLibrary("avformat-56");
		System.loadLibrary("avfilter-5");
		System.loadLibrary("avdevice-56");
		System.loadLibrary("yuv");
		System.loadLibrary("core");
	}

	/**
	 * 合成h264文件为mp4文件，合并音频
	 * 
	 * @param videoPath
	 *            视频文件路径
	 * @param audioPath
	 *            音频文件路径
	 * @param destPath
	 *            目标路径
	 * @return 是否成功
	 */
	public static boolean combineToMp4(String videoPath, String audioPath,
			String destPath) {
		H264TrackImpl videoTrack = null;
		com.googlecode.mp4parser.authoring.tracks.AACTrackImpl audioTrack = null;
		FileDataSourceImpl videoSource = null;
		FileDataSourceImpl audioSource = null;
		File audioFile = new File(audioPath);
		try {
			videoSource = new FileDataSourceImpl(new File(videoPath));
			videoTrack = new H264TrackImpl(videoSource);
		} catch (Exception ex) {
			ex.printStackTrace();
			FileHelper.closeQuietly(videoSource);
			return false;
		}
		if (audioFile.exists() && audioFile.length() > 0) {
			try {
				audioSource = new FileDataSourceImpl(audioFile);
				audioTrack = new com.googlecode.mp4parser.authoring.tracks.AACTrackImpl(audioSource);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		try {
			Movie movie = new Movie();
			if (videoTrack != null) {
				movie.addTrack(videoTrack);
			}
			if (audioTrack != null) {
				movie.addTrack(audioTrack);
			}
			Container out = new com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder().build(movie);
			FileOutputStream fos = new FileOutputStream(destPath);
			try {
				out.writeContainer(fos.getChannel());
			} finally {
				fos.close();
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			FileHelper.closeQuietly(audioSource);
			FileHelper.closeQuietly(videoSource);
		}
		return false;
	}

	/**
	 * 输出帧
	 * 
	 * @param video
	 *            视频文件指针
	 * @param slots
	 *            帧的插槽
	 * @param output
	 *            输出文件路径
	 */
	public static void exportFrames(RandomAccessFile video, FrameSlot[] slots,
			String output) {
		byte[] lastFrame = new byte[640 * 480 * 3 / 2];
		byte[] currentFrame = new byte[640 * 480 * 3 / 2];
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(output);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		for (FrameSlot slot : slots) {
			if (slot.enabled) {
				if (slot.bitmap != null) {
					Bitmap bitmap = slot.bitmap.getBitmap();
					View view = slot.bitmap.getView();
					slot.bitmap.getCanvas().scale((float) bitmap.getWidth()
							/ view.getWidth(),
							(float) bitmap.getHeight() / view.getHeight());
					slot.bitmap.getCanvas().translate(
							(view.getWidth() - bitmap.getWidth()) / 2,
							(view.getHeight() - bitmap.getHeight()) / 2);
					slot.bitmap.drawView();
					BitmapToYUV420(bitmap, 960, lastFrame, currentFrame, 480,
							480, 640);
				} else {
					try {
						video.seek(slot.index * (640 * 480 * 3 / 2));
						video.read(currentFrame);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				if (fout != null) {
					try {
						fout.write(currentFrame);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		if (fout != null) {
			try {
				fout.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 获得帧的图像
	 * 
	 * @param bitmap
	 *            Bitmap指针
	 * @param yuvBuf
	 *            帧的缓存
	 * @param width
	 *            原视频宽
	 * @param height
	 *            原视频高
	 * @param stride
	 *            帧的步幅
	 * @param newWidth
	 *            新视频宽
	 * @param newHeight
	 *            新视频高
	 */
	public static native void getFrame(Bitmap bitmap, byte[] yuvBuf, int width,
			int height, int stride, int newWidth, int newHeight);

	/**
	 * 旋转帧
	 * 
	 * @param yuvNV21
	 *            帧的缓存
	 * @param yuvRotated
	 *            帧的缓存
	 * @param width
	 *            原视频宽
	 * @param height
	 *            原视频高
	 * @param stride
	 *            帧的步幅
	 * @param newWidth
	 *            新视频宽
	 * @param newHeight
	 *            新视频高
	 */
	public static native void rotate(byte[] yuvNV21, byte[] yuvRotated,
			int width, int height, int stride, int newWidth, int newHeight);

	/**
	 * 格式转换
	 * 
	 * @param yuvNV21
	 *            旧帧的缓存
	 * @param width
	 *            视频宽
	 * @param height
	 *            视频高
	 * @param yuvI420
	 *            新帧的缓存
	 * @param newWidth
	 *            新视频宽
	 * @param newHeight
	 *            新视频高
	 * @param yStride
	 *            y分量的步幅
	 * @param uStride
	 *            u分量的步幅
	 * @param vStride
	 *            v分量的步幅
	 */
	public static native void NV21ToI420(byte[] yuvNV21, int width, int height,
			byte[] yuvI420, int newWidth, int newHeight, int yStride,
			int uStride, int vStride);

	/**
	 * 位图转yuv
	 * 
	 * @param bitmap
	 *            Bitmap指针
	 * @param destHeight
	 *            目标高，可由外部传入
	 * @param lastFrame
	 *            上一帧的缓存
	 * @param currentFrame
	 *            当前帧的缓存
	 * @param width
	 *            视频宽
	 * @param bgHeight
	 *            背景高
	 * @param yuvHeight
	 *            视频高
	 */
	public static native void BitmapToYUV420(Bitmap bitmap, int destHeight,
			byte[] lastFrame, byte[] currentFrame, int width, int bgHeight,
			int yuvHeight);

	/**
	 * 编码视频
	 * @param operation 操作
	 * @param input 输入文件路径
	 * @param inWidth 输入宽
	 * @param inHeight 输入高
	 * @param outWidth 输出宽
	 * @param outHeight 输出高
	 * @param bitRate 码率
	 * @param frameRate 帧率
	 * @param preset 预设文件
	 * @param profile 配制文件
	 * @param output 输出文件
	 * @return 编码结果
	 */
	public static native int encode(int operation, String input, int inWidth,
			int inHeight, int outWidth, int outHeight, int bitRate,
			int frameRate, String preset,
			String profile, String output);
}
