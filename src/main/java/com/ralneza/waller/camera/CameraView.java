/*
 * Shows a camera preview on a SurfaceView and drives the camera through the surface lifecycle:
 * surfaceCreated opens the camera for the current facing, surfaceChanged configures and starts the
 * preview, and surfaceDestroyed stops and releases it. The camera, facing and previewing fields
 * are shared by all these steps and by switchCamera, which reopens the other facing and restarts
 * the preview. Touches set focus and metering areas around the touch point, and each preview frame
 * is passed through one reused buffer to an optional FrameCallback. takePicture captures a JPEG,
 * rotates it, saves it and reports the result to a CaptureListener.
 */
package com.ralneza.waller.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.BitmapUtils;
import com.ralneza.waller.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends SurfaceView implements Camera.AutoFocusCallback, Camera.PreviewCallback,
        SurfaceHolder.Callback, View.OnTouchListener {

    private static final String TAG = CameraView.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Read once in init and used by openCamera to scan camera ids 0..cameraCount-1.
     */
    private int cameraCount;

    private android.hardware.Camera camera;
    private android.hardware.Camera.CameraInfo cameraInfo;
    /**
     * A CameraInfo facing constant; openCamera opens the first camera with this facing.
     */
    private int facing;
    private int spareInt1,spareInt2;
    private int screenWidth, screenHeight;
    /**
     * True only after startPreview completes without exception; takePicture is ignored while it is
     * false.
     */
    private boolean previewing;
    /**
     * Both are read from the opened camera's parameters; zero means focusAt leaves that kind of
     * area unset.
     */
    private int maxFocusAreas;
    private int maxMeteringAreas;
    /**
     * Created on the first preview that has a frame callback and reused afterwards, including
     * after switchCamera, unless the new preview size needs a larger one.
     */
    private byte[] previewBuffer;

    private Context context;

    public CameraView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Registers this view as its own surface and touch listener, so the camera lifecycle follows
     * the surface callbacks.
     */
    private void init() {
        getHolder().addCallback(this);
        setOnTouchListener(this);

        cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        screenWidth = ScreenUtils.getScreenSize(context).x;
        screenHeight = ScreenUtils.getScreenSize(context).y;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setPreviewCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    FrameCallback frameCallback;

    /**
     * Does nothing until a camera is open; the old camera is released before the other facing is
     * opened, since openCamera overwrites the camera field.
     */
    public void switchCamera() {
        if (camera == null) {
            return;
        }
        releaseCamera();
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        startPreview();
    }

    /**
     * Modes 0 to 5 map to auto, continuous video, EDOF, fixed, infinity and macro; an unsupported
     * mode only shows a toast, and any other value applies the parameters unchanged. The camera
     * must already be open.
     */
    public void setFocusMode(Context context, int mode) {
        android.hardware.Camera.Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        switch (mode) {
            case 0:
                if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
                } else {
                    Toast.makeText(context, "Auto Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else {
                    Toast.makeText(context, "Continuous Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_EDOF)) {
                    params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_EDOF);
                } else {
                    Toast.makeText(context, "EDOF Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_FIXED)) {
                    params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_FIXED);
                } else {
                    Toast.makeText(context, "Fixed Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY)) {
                    params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY);
                } else {
                    Toast.makeText(context, "Infinity Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)) {
                    params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO);
                } else {
                    Toast.makeText(context, "Macro Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        camera.setParameters(params);
    }

    /**
     * Modes 0 to 4 map to auto, off, on, red-eye and torch, handled the same way as setFocusMode.
     */
    public void setFlashMode(Context context, int mode) {
        android.hardware.Camera.Parameters params = camera.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();
        // A null list is treated as empty, so every flash mode then just shows the unsupported
        // toast.
        if (flashModes == null) {
            flashModes = new ArrayList<>();
        }
        switch (mode) {
            case 0:
                if (flashModes.contains(android.hardware.Camera.Parameters.FLASH_MODE_AUTO)) {
                    params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_AUTO);
                } else {
                    Toast.makeText(context, "Auto Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                if (flashModes.contains(android.hardware.Camera.Parameters.FLASH_MODE_OFF)) {
                    params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    Toast.makeText(context, "Off Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (flashModes.contains(android.hardware.Camera.Parameters.FLASH_MODE_ON)) {
                    params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_ON);
                } else {
                    Toast.makeText(context, "On Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (flashModes.contains(android.hardware.Camera.Parameters.FLASH_MODE_RED_EYE)) {
                    params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_RED_EYE);
                } else {
                    Toast.makeText(context, "Red Eye Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (flashModes.contains(android.hardware.Camera.Parameters.FLASH_MODE_TORCH)) {
                    params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    Toast.makeText(context, "Torch Mode not supported", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        camera.setParameters(params);
    }

    /**
     * x and y are in view pixels; the metering area is 1.5 times the 300-unit focus square, both
     * centered on the touch point.
     */
    protected void focusAt(float x, float y) {
        if (camera != null) {
            // Any focus run already in progress is cancelled before the new areas and focus mode
            // are applied.
            camera.cancelAutoFocus();

            final Rect focusRect = CameraUtils.calculateTouchArea(x, y, getWidth(), getHeight(), 1f);
            final Rect meteringRect = CameraUtils.calculateTouchArea(x, y, getWidth(), getHeight(), 1.5f);

            final Camera.Parameters params = camera.getParameters();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (maxFocusAreas > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 1000));
                params.setFocusAreas(focusAreas);
            }

            if (maxMeteringAreas > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(meteringRect, 1000));
                params.setMeteringAreas(meteringAreas);
            }

            // Drivers may reject the areas with a RuntimeException; it is only logged, so a bad
            // touch does not end the preview.
            try {
                camera.setParameters(params);
                camera.autoFocus(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * facing changes only when Camera.open succeeds; if opening fails, camera keeps its previous
     * value, and if no camera has the requested facing nothing changes at all.
     */
    private void openCamera(int id) {
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == id) {
                try {
                    camera = Camera.open(i);
                    facing = id;
                } catch (RuntimeException re) {
                    Toast.makeText(context, R.string.permission_camera_not_grant, Toast.LENGTH_SHORT).show();
                }

                if (camera != null) {
                    // Area limits are cached here so focusAt does not need to query them on every
                    // touch.
                    Camera.Parameters parameters = camera.getParameters();
                    maxFocusAreas = parameters.getMaxNumFocusAreas();
                    maxMeteringAreas = parameters.getMaxNumMeteringAreas();
                    camera.setParameters(parameters);
                }
                break;
            }
        }
    }

    /**
     * Requires a non-null camera; the preview callback is cleared before stopping so no frame
     * arrives for a released camera.
     */
    private void releaseCamera() {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        previewing = false;
        camera.release();
        camera = null;
    }

    /**
     * Can run again on an active preview (surfaceChanged is called again), so the running preview
     * is stopped before the parameters change.
     */
    private void startPreview() {
        if (camera == null)
            return;
        if (previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        final Camera.Parameters params = camera.getParameters();
        List<Integer> formats = params.getSupportedPreviewFormats();
        // NV21 is preferred because the callback buffer below is sized for a 12-bit-per-pixel
        // frame; otherwise the first supported format is used.
        if (formats.contains(ImageFormat.NV21)) {
            params.setPreviewFormat(ImageFormat.NV21);
        } else if (formats.size() > 0) {
            params.setPreviewFormat(formats.get(0));
        }
        if (params.getSupportedPictureFormats().contains(ImageFormat.JPEG)) {
            params.setPictureFormat(ImageFormat.JPEG);
        }

        List<Camera.Size> supportedPictureSizes = CameraUtils.getSupportedPictureSizes(params);
        List<Camera.Size> supportedPreviewSizes = CameraUtils.getSupportedPreviewSizes(params);
        // Without both size lists the camera stays open but no preview is started.
        if (supportedPictureSizes == null || supportedPreviewSizes == null) return;
        if (supportedPictureSizes.size() > 0 && supportedPreviewSizes.size() > 0) {

            // prefer a size matching the rotated screen or one no longer than 1280, else the first one
            Camera.Size pictureSize = supportedPictureSizes.get(0);
            // The loop stops at the first size that either equals the screen with width and height
            // swapped or has a longer side of at most 1280, so list order decides; with no match
            // the first size is kept.
            for (Camera.Size size : supportedPictureSizes) {
                if (size.width == this.screenHeight && size.height == this.screenWidth) {
                    pictureSize = size;
                    break;
                }
                if (Math.max(size.width, size.height) <= 1280) {
                    pictureSize = size;
                    break;
                }
            }

            // Example: with a 640x480 target, a listed 640x480 wins outright; if only 16:9 sizes
            // exist, the one with height closest to 480 is used.
            Camera.Size previewSize = CameraUtils.chooseBestSize(supportedPreviewSizes, 640, 480);
            // For one specific Build.BRAND and Build.MODEL pair on the front camera (facing 1),
            // the picture size is set to the preview size instead.
            if("OPPO".equals(Build.BRAND)&&"R8007".equals(Build.MODEL)&&facing==1){
                params.setPictureSize(previewSize.width,previewSize.height);
            }else {
                params.setPictureSize(pictureSize.width,pictureSize.height);
            }
            params.setPreviewSize(previewSize.width, previewSize.height);

            try {
                // Rotates the preview display by 90 degrees for portrait; frame data in the
                // callback keeps the sensor's orientation.
                camera.setDisplayOrientation(90);
                camera.setParameters(params);
                camera.setPreviewDisplay(getHolder());
                if (frameCallback != null) {
                    // Example: 640x480 needs 640*480*3/2 = 460800 bytes; a larger existing buffer
                    // is kept as is.
                    if (previewBuffer == null
                            || previewBuffer.length < previewSize.width * previewSize.height * 3 / 2) {
                        //previewBuffer 数组用于保存摄像头原生的预览图片，原生图片的格式是YUV的一种：NV21，
                        // 所以需要(宽 x 高 x 3) / 2 个字节。
                        previewBuffer = new byte[previewSize.width * previewSize.height * 3 / 2];
                    }

                    // The buffer must be queued before the with-buffer callback is set, or no
                    // frames are delivered.
                    camera.addCallbackBuffer(previewBuffer);
                    camera.setPreviewCallbackWithBuffer(this);
                }

                camera.startPreview();
                // A focus run is started once at the start of each preview; its result is ignored
                // by onAutoFocus.
                camera.autoFocus(this);
                previewing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the camera is opened here; the preview starts in surfaceChanged, once the surface
        // size is known.
        try {
            openCamera(facing);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases on every surface loss, so the camera is reopened on the next surfaceCreated.
        if (camera != null)
            releaseCamera();
    }

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }
    };

    Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    /**
     * Set by takePicture and read later by jpegCallback, so one capture must finish before the
     * next path is set.
     */
    private String savePath = "";
    /**
     * The rotation comes from the facing stored in AppPreferences, not from this view's facing
     * field: 0 rotates by 90 degrees and any other value by 270 before saving at JPEG quality 80.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            Bitmap bitmap = null;
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }

            if (bitmap != null) {

                if (AppPreferences.getCameraFacing(context) == 0) {
                    Bitmap bmp = BitmapUtils.rotateBitmap(bitmap, 90f);
                    BitmapUtils.saveBitmapWithQuality(savePath, bmp, 80);
                    captureListener.onCaptured(savePath);
                } else {
                    Bitmap flipBmp = BitmapUtils.rotateBitmap(bitmap, 270f);
                    BitmapUtils.saveBitmapWithQuality(savePath, flipBmp, 80);
                    captureListener.onCaptured(savePath);
                }
            } else {
                // A null or undecodable JPEG is reported as a capture failure.
                captureListener.onCaptureFailed();
            }
        }
    };

    private CaptureListener captureListener;

    /**
     * An empty path or null listener is ignored without a callback; with no active preview the
     * call also returns without notifying the listener.
     */
    public void takePicture(String savePath, CaptureListener captureListener) {
        if (TextUtils.isEmpty(savePath) || captureListener == null) {
            return;
        }
        this.savePath = savePath;
        this.captureListener = captureListener;
        if (previewing && camera != null) {
            camera.takePicture(shutterCallback, null, jpegCallback);
            // The camera stops its preview after takePicture, so previewing is cleared to block a
            // second capture until startPreview runs again.
            previewing = false;
        }
    }

    public interface FrameCallback {
        void onFrame(byte[] data, Camera camera, int facing);
    }

    public interface CaptureListener {
        void onCaptureFailed();

        void onCaptured(String path);
    }


    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed by this listener.
        focusAt(event.getX(), event.getY());
        return false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame is handed over before the buffer is requeued; once requeued, the next frame
        // overwrites the same array, so a consumer that keeps the bytes must copy them inside
        // onFrame.
        if (frameCallback != null) {
            //previewBuffer 作为回调参数传到外部，然后重新放回回调缓冲区
            frameCallback.onFrame(previewBuffer, camera, this.facing);
        }
        camera.addCallbackBuffer(previewBuffer);
    }

    /**
     * Any value other than the two facing constants falls back to the back camera; the change
     * takes effect on the next openCamera.
     */
    public void setCameraFacing(int facing) {
        if (facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK || android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT == facing) {
            this.facing = facing;
        } else {
            this.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    public int getCameraFacing() {
        return this.facing;
    }
}
