/*
 * Reads the MIUI version name by running getprop, and checks whether the app may draw overlays.
 * From API 19 that check queries the SYSTEM_ALERT_WINDOW app op through AppOpsManager.checkOp,
 * called by reflection; below API 19 it tests a bit in the application flags.
 */
package com.ralneza.waller.locker.keyguard;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class MiuiUtils {

    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static String getMiuiVersionName() {
        // Stays "UNKNOWN" when exec or reading fails; if getprop prints nothing, readLine returns
        // null and null is returned.
        String miuiVersionName = "UNKNOWN";
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024);
            miuiVersionName = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Destroyed in finally so the child process is ended even after a read error.
            if (process != null) {
                process.destroy();
            }
        }
        return miuiVersionName;
    }

    @TargetApi(19)
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT >= 19 ?
                checkOpAllowed(context, OP_SYSTEM_ALERT_WINDOW) :
                (context.getApplicationInfo().flags & 0x8000000) != 0;
    }

    @TargetApi(19)
    public static boolean checkOpAllowed(Context context, int op) {
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // Binder.getCallingUid returns this process's own uid outside a binder call. Any
                // reflection failure is printed and reported as false, so a denied op and a failed
                // check look the same.
                int mode = (int) invokeAppOpsMethod(manager, "checkOp", op, Binder.getCallingUid(), context.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static Object invokeAppOpsMethod(Object object, String method, int op, int uid, String packageName) throws Exception {
        Class clazz = object.getClass();
        // The method is looked up by the exact parameters (int, int, String), and invoke autoboxes
        // the arguments.
        Method methodObj = clazz.getMethod(method,int.class,int.class,String.class);
        return methodObj.invoke(object,op,uid,packageName);
    }
}
