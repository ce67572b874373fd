/*
 * Static helpers for screen metrics: status and navigation bar heights read from system dimension
 * resources, a full physical screen size cached in one shared Point, and conversions between dp,
 * pixels and fractions of the screen. Bar heights come back as 0 when a resource cannot be found,
 * and the conversions return 0 when Resources is null.
 */
package com.ralneza.waller.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Field;

public final class ScreenUtils {
	
	/**
	 * Shared by all callers and returned directly by getScreenSize; it only grows, and it stays
	 * 0x0 until a first successful measurement.
	 */
	private static final Point cachedScreenSize = new Point();
	
	/**
	 * 获取状态栏高度
	 * */
	public static int getStatusBarHeight(){
		int bar = 0;
		try{
			// Reads the platform's internal status_bar_height resource id by reflection; any
			// failure leaves the result at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
	        Object dimenObj = c.newInstance();
	        Field field = c.getField("status_bar_height");
	        int y = Integer.parseInt(field.get(dimenObj).toString());
			bar = Resources.getSystem().getDimensionPixelSize(y);
		}catch(Exception e){
			e.printStackTrace();
		}
		return bar;
	}
	
	/**
	 * 获取虚拟按键高度
	 * */
   public static int getNavigationBarHeight(Context context) {
       // A device with neither a permanent menu key nor a back key is taken to have an on-screen
       // bar; any other device gets 0.
       boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
       boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

       if (!hasMenuKey && !hasBackKey) {
           //The device does not have physical keys.
           final Resources res = context.getResources();

           // On screens that are not large, the bar moves to the side in landscape, so its width
           // is returned; large screens keep the bar at the bottom and use the landscape height
           // resource. getIdentifier returns 0 when the name does not exist.
           if (!isLargeScreen(context)) {
               //Only phones will have the navigation bar at the bottom or the right.
        	   int w_h = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT?
            		   res.getIdentifier("navigation_bar_height", "dimen", "android"):
            		   res.getIdentifier("navigation_bar_width", "dimen", "android");
               if (w_h > 0) {
                   return res.getDimensionPixelSize(w_h);
               }
           }else{
               int h = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT?
            		   res.getIdentifier("navigation_bar_height", "dimen", "android"):
            		   res.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
               if (h > 0) {
                   return res.getDimensionPixelSize(h);
               }
           }
       }
       return 0;
   }
   
   private static boolean isLargeScreen(Context context) {
	        // True for the LARGE and XLARGE size classes.
	        return (context.getResources().getConfiguration().screenLayout
	                & Configuration.SCREENLAYOUT_SIZE_MASK)
	                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
   }
   
   	public static boolean hasOnScreenNavigation(Context context){
	       boolean bHasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
	       boolean bHasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	
		   return !bHasMenuKey && !bHasBackKey;
	}
	
	/**
	 * 同步getScreenSize
	 * 
	 * @param context
	 * @return point.x宽，point.y高
	 */
	@SuppressLint("NewApi")
	public static Point getScreenSize(Context context) {
		// With no context, the last cached size is returned, which is 0x0 if nothing has been
		// measured yet.
		if(context == null){
			return cachedScreenSize;
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = wm.getDefaultDisplay();
			display.getMetrics(metrics);
			int widthPixels = metrics.widthPixels;
			int heightPixels = metrics.heightPixels;

			// includes window decorations (statusbar bar/menu bar)
			if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
				// On API 14 to 16 the raw height, reached by reflection, replaces the metrics
				// height; a failure keeps the metrics value.
				try {
					heightPixels = (Integer) Display.class.getMethod(
							"getRawHeight").invoke(display);
				} catch (Exception ignored) {
				}
			}
			// includes window decorations (statusbar bar/menu bar)
			if (Build.VERSION.SDK_INT >= 17) {
				// From API 17, getRealSize replaces both width and height.
				try {
					Point realSize = new Point();
					Display.class.getMethod("getRealSize", Point.class).invoke(
							display, realSize);
					widthPixels = realSize.x;
					heightPixels = realSize.y;
				} catch (Exception ignored) {
				}
			}
			// The cache changes only when the product is positive and at least one side exceeds
			// the cached value; for example, cached 1080x1920 followed by 1920x1080 after rotation
			// becomes 1920x1080 because the width grew.
			if (widthPixels * heightPixels > 0
					&& (widthPixels > cachedScreenSize.x || heightPixels > cachedScreenSize.y)) {
				cachedScreenSize.set(widthPixels, heightPixels);
			}
		}

		return cachedScreenSize;
	}

	/**
	 * 获取屏幕尺寸
	 */
	public static String getScreenSizeString(Context context) {
		String result;
		// Uses plain display metrics rather than the real size and formats them as width*height,
		// for example "1080*1920".
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
		result = localDisplayMetrics.widthPixels + "*"
				+ localDisplayMetrics.heightPixels;
		return result;
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dipToPx(Resources res, int dip) {
		if (res == null) {
			return 0;
		}
		// applyDimension scales by density and the cast truncates, so 10dp at density 2.75 gives
		// 27.5 and returns 27.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
	}
	
	public static int dpToPx(Resources res, float dpValue) {
    	if (res == null) {
    		return 0;
    	}
        final float scale = res.getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10.2dp at density 3.0 gives 30.6 + 0.5 = 31.1,
        // returned as 31.
        return (int) (dpValue * scale + 0.5f);
    }
	
	public static int pxToDp(Resources res, float pxValue) {
    	if (res == null) {
    		return 0;
    	}
        final float scale = res.getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
	
	public static int widthPercent(Resources res, double per) {
		if (res == null || per < 0 || per > 1) {
			return 0;
		}
		// per must lie in 0..1, otherwise 0 is returned; ceil rounds up, so 0.33 of 1080 is 356.4,
		// returned as 357.
		int px = (int)Math.ceil(res.getDisplayMetrics().widthPixels * per);
		return px;
	}
	
	public static int heightPercent(Resources res, double per) {
		if (res == null || per < 0 || per > 1) {
			return 0;
		}
		int px = (int)Math.ceil(res.getDisplayMetrics().heightPixels * per);
		return px;
	}
}
