/*
 * Wallpaper actions called from activities. They install a live or lock-screen wallpaper and
 * report it through LogReporter, resize the native canvas, and show confirm dialogs that delete a
 * local wallpaper or send a filter request to a Handler. They also delete a wallpaper's records
 * and files, and read id, type, version and package fields from small XML descriptors. Both
 * dialogs reuse layout_back_dialog and size themselves to 80% of the cached screen width from
 * ScreenUtils.
 */
package com.ralneza.waller.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.easy3d.core.JellyFishNativeWrapper;
import com.easy3d.core.utils.LiveWallpaperHelper;
import com.ralneza.waller.MagicLiveWallpaperService;
import com.ralneza.waller.R;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.database.LocalWallpaperDao;
import com.ralneza.waller.database.OnlineWallpaperDao;
import com.ralneza.waller.locker.MagicLockScreenService;
import com.ralneza.waller.net.LogReporter;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public final class WallpaperActions {
    
    private static final String TAG = WallpaperActions.class.getSimpleName();
    /**
     * The what value sent by showFilterDialog; the receiving Handler must match on it.
     */
    private static final int MESSAGE_FILTER = 0x20;
    
    public static ApkChannel getApkChannel(Context context){
        // TEST is chosen when MagicFingerResources reports auto-save enabled, and CHINA otherwise.
        ApkChannel rc = MagicFingerResources.getInstance().isAutoSaveEnabled() ? ApkChannel.TEST : ApkChannel.CHINA;
        return rc;
    }
    
    /**
     * Installs the wallpaper and opens the live wallpaper picker unless this app's
     * wallpaper is already active.
     */
    public static void setAsWallpaper(final Activity act, String wallpaperInstallFolder, String from){
        
    	// On a failed install the user sees a failure toast and nothing is reported.
    	if(!DisplayUtils.installWallpaper(act, wallpaperInstallFolder)){
            Log.e(TAG, " ******** copy file failed");
            Toast.makeText(act, R.string.set_wallpaper_failed, Toast.LENGTH_SHORT).show();
            return;
        }
    	
    	WallpaperInfo wi = WallpaperManager.getInstance(act).getWallpaperInfo();
    	// When this package's live wallpaper is already active, only a success toast is shown;
    	// otherwise the current wallpaper drawable is kept in
    	// MagicFingerResources.DEFAULT_DRAWABLE before the picker opens on
    	// MagicLiveWallpaperService.
    	if(wi != null && wi.getPackageName().equals(act.getPackageName())){
            Toast.makeText(act, R.string.set_wallpaper_success, Toast.LENGTH_SHORT).show();
    	}else{
            MagicFingerResources.DEFAULT_DRAWABLE = WallpaperManager.getInstance(act).getDrawable();
            LiveWallpaperHelper.showLiveWallpaperPicker(act, act.getPackageName(), MagicLiveWallpaperService.class.getName());
    	}
        // Event code 3 is reported with the caller's from value after either branch.
        LogReporter.getInstance(act).report(act, 3, from);
    }
    
    /**
     * Installs the lock screen wallpaper and starts the lock screen service.
     */
	public static void startLockScreenService(final Activity act, 
			String wallpaperInstallFolder, String from) {
		// The service is started with openlocker set only when the install succeeds, but event
		// code 4 is reported either way.
		if (DisplayUtils.installLockWallpaper(act, wallpaperInstallFolder)) {
			Intent intent = new Intent(act, MagicLockScreenService.class);
			intent.putExtra("openlocker", true);
			act.startService(intent);
		}
		LogReporter.getInstance(act).report(act, 4, from);
	}
    
    /**
	 * 将内部离屏Canvas实际大小同步至显示Canvas大小
	 * */
    public static void setNativeSize(JellyFishNativeWrapper glSurfaceView, Point screenSize, JellyFishNativeWrapper.ResizeCallback callback){
        // A null surface is logged and ignored; otherwise the resize and its callback are passed
        // to the native wrapper.
        if(glSurfaceView == null){
            Log.e(TAG, " ******** mGLSurfaceView is null, error!!");
            return;
        }
        glSurfaceView.resizeCanvas(screenSize, callback);
    }
    
    /**
     * id is a file path. Confirming deletes the local database row with that path and the file
     * tree, then closes the calling activity when fromLocalPreviewActivity is set; unlike
     * deleteWallpaper, it leaves the online record alone.
     */
    public static void showDeleteDialog(final Activity act, final String id, final boolean fromLocalPreviewActivity){
		View dialogView = act.getLayoutInflater().inflate(R.layout.layout_back_dialog, null);
		final Dialog dialog = new Dialog(act, R.style.my_dialog);
		TextView tv = (TextView)dialogView.findViewById(R.id.saveAc_et);
		TextView tv_content = (TextView)dialogView.findViewById(R.id.saveAc_content);
		tv.setPadding(15, 30, 15, 30);
		tv_content.setVisibility(View.GONE);
		((TextView)dialogView.findViewById(R.id.saveAc_cancel)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					     dialog.dismiss();
					}
				});
		((TextView)dialogView.findViewById(R.id.saveAc_sure)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
        				//数据库删除
        				LocalWallpaperDao.getInstance(act).deleteByPath(id);
        				
        				//文件删除
        				File wallpaper = new File(id);
        				if (wallpaper.exists()) {
        					DisplayUtils.deleteFileTree(wallpaper);
        				}
        				dialog.dismiss();
        				
        				if(fromLocalPreviewActivity){
        				    act.finish();
        				}
					}
				});
		dialog.setContentView(dialogView);
		dialog.show();

		// The width is applied to the window after show(); with a cached screen width of 1080 it
		// becomes 864 pixels.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (ScreenUtils.getScreenSize(act).x * 0.8);
		dialog.getWindow().setAttributes(params);
    }
    
    public static void showFilterDialog(final Activity act, final Handler handler, final OnlineWallpaperInfo info){
		View dialogView = act.getLayoutInflater().inflate(R.layout.layout_back_dialog, null);
		final Dialog dialog = new Dialog(act, R.style.my_dialog);
		TextView et = (TextView)dialogView.findViewById(R.id.saveAc_et);
		TextView tv = (TextView)dialogView.findViewById(R.id.saveAc_content);
		// This dialog hides the title view and shows the centered filter tips in the content view
		// instead.
		et.setVisibility(View.GONE);
		tv.setText(R.string.dialog_filter_tips);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setLineSpacing(2.0f,1.5f);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		((TextView)dialogView.findViewById(R.id.saveAc_cancel)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					     dialog.dismiss();
					}
				});
		((TextView)dialogView.findViewById(R.id.saveAc_sure)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
        			    // The wallpaper's uid is handed to the Handler in msg.obj.
        			    Message msg = handler.obtainMessage(MESSAGE_FILTER);
        			    msg.obj = info.getUid();
        			    handler.sendMessage(msg);
        			    dialog.dismiss();
					}
				});
		dialog.setContentView(dialogView);
		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (ScreenUtils.getScreenSize(act).x * 0.8);
		dialog.getWindow().setAttributes(params);
    }
    
    public static void deleteWallpaper(final Activity act, String id){
        // Removes the path from both the local and the online database before deleting the files.
        LocalWallpaperDao.getInstance(act).deleteByPath(id);
        OnlineWallpaperDao.getInstance(act).deleteByLocalPath(id);
        File wallpaper = new File(id);
        if (wallpaper.exists()) {
            DisplayUtils.deleteFileTree(wallpaper);
        }
    }
    
    /**
     * The map is created at START_DOCUMENT, the event a freshly set input reports first. On each
     * resource_id, resource_type or resource_version start tag, the parser steps one event and
     * stores that event's text, so the element must hold plain text, and a repeated tag keeps its
     * last value; other tags are ignored.
     */
    public static HashMap<String, String> parseResourceInfo(InputStream xml)
			throws Exception {

		HashMap<String, String> info = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xml, "UTF-8"); // 为Pull解释器设置要解析的XML数据
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				info = new HashMap<String, String>();
				break;
			case XmlPullParser.START_TAG:
				if (info != null) {
					if (parser.getName().equals("resource_id")) {
						parser.next();
						info.put("resource_id", parser.getText());
					} else if (parser.getName().equals("resource_type")) {
						parser.next();
						info.put("resource_type", parser.getText());
					} else if (parser.getName().equals("resource_version")) {
						parser.next();
						info.put("resource_version", parser.getText());
					}
				}
				break;
			}
			eventType = parser.next();
		}

		return info;
	}
    
    /**
     * Uses the same single-step scheme as parseResourceInfo, for package_name and group_name;
     * input without either tag yields an empty map.
     */
    public static HashMap<String, String> parsePackageInfo(InputStream xml) throws Exception {
    		
    	HashMap<String, String> info = null;
    	XmlPullParser parser = Xml.newPullParser();
    	parser.setInput(xml,"UTF-8");//为Pull解释器设置要解析的XML数据	
    	int eventType = parser.getEventType();
    			
    	while(eventType != XmlPullParser.END_DOCUMENT){		
    		switch (eventType) {
    			case XmlPullParser.START_DOCUMENT:			
    				info = new HashMap<String,String>();			
    				break;
    			case XmlPullParser.START_TAG:
    				if(info != null) {
    					if(parser.getName().equals("package_name")){
    	    				parser.next();
    						info.put("package_name", parser.getText());
    	    			}else if(parser.getName().equals("group_name")){
    	    				parser.next();
    						info.put("group_name", parser.getText());
    	    			}
    				}
    				break;
    		}
    		eventType = parser.next();
    	}
    	
    	return info;
    }

}
