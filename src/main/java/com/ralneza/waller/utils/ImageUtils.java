/*
 * Launches the camera, a system crop screen or CropPictureActivity with startActivityForResult,
 * using request codes 1000, 1002 and 1003 so the calling Activity can tell the results apart.
 * Output files go under MagicFingerResources.SHARED_DIR for type 1 and USER_ICON_DIR for type 2;
 * any other type makes captureImage and cropImage return without launching. Each launch first
 * passes DisplayUtils.isIntentResolvable, so a missing handler skips it silently.
 */
package com.ralneza.waller.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.ralneza.waller.activity.CropPictureActivity;

import java.io.File;

public class ImageUtils {
	
    public static void captureImage(String photoname, Activity activity, int type) {
        if (activity == null)
            return;
        
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        if (type == 1)
            file = new File(MagicFingerResources.SHARED_DIR + "/" + photoname);
        else if (type == 2)
            file = new File(MagicFingerResources.USER_ICON_DIR + "/" + photoname);
        if (file != null){
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            try {
                // An empty file is created at the target before launch; a failure here is printed
                // and the launch still proceeds.
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + file));
            if (DisplayUtils.isIntentResolvable(activity, intent)){
                activity.startActivityForResult(intent, 1000);
            }
        }
    }

    public static void cropImage(Activity activity, Uri uri, int outputW, int outputH, boolean hasReturn, boolean square, int type){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        Point screenPoint = ScreenUtils.getScreenSize(activity);
        // Screen width over height scaled to 100 and truncated; e.g. 1080x1920 gives 56, so the
        // crop ratio is 56:100. square overrides this with 1:1.
        int width = (int)(screenPoint.x * 100f / screenPoint.y);
        if(square){
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }else{
            intent.putExtra("aspectX", width);
            intent.putExtra("aspectY", 100);
        }
        
        if (hasReturn){
            intent.putExtra("outputX", outputW);
            intent.putExtra("outputY", outputH);
        }else{
            // Without hasReturn the output is fixed at 240x240 whatever outputW and outputH are.
            intent.putExtra("outputX", 240);
            intent.putExtra("outputY", 240);
        }
        
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        File file = null;
        if (type == 1)
            file = new File(MagicFingerResources.SHARED_DIR, "background.jpg");
        else if(type == 2)
            file = new File(MagicFingerResources.USER_ICON_DIR, "usericon");
        
        if (file != null){
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }

            // When Build.BRAND equals this literal, the crop result comes back as inline data;
            // otherwise it is written as JPEG to the file and no data is returned.
            if(Build.BRAND.equals("asus")){
                intent.putExtra("return-data", true);
            }else{
                intent.putExtra("return-data", false);
                intent.putExtra("output", Uri.fromFile(file));
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            }

            try{
                if (DisplayUtils.isIntentResolvable(activity, intent)){
                    activity.startActivityForResult(intent, 1002);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    
    //壁纸裁剪处理
    public static void cropImageDefault(Activity activity, Uri uri, int type){
        // type is ignored, and CropPictureActivity always opens with no size limits.
        startCropPictureActivity(activity, uri, 0, 0, false);
    }
    
    public static void startCropPictureActivity(Activity activity, Uri uri, int outputW, int outputH, boolean hasReturn){
    	Intent intent = new Intent(activity, CropPictureActivity.class);
    	DebugLog.logError("---startCropZoom---pic uri:" + uri);
    	// Only uri.getPath() is passed, as picUri, so outputW, outputH and hasReturn never reach
    	// the activity.
    	intent.putExtra("picUri", uri.getPath());
        try{
            if (DisplayUtils.isIntentResolvable(activity, intent)){
                activity.startActivityForResult(intent, 1003);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
}
