/*
 * Starts the app once under Robolectric against a backend given by the host.url property, then
 * renders the screen it ends on and saves it. The single test points the app's preferences and the
 * waller.ad.host property at the host, grants every permission the package declares, and resolves
 * the launcher activity through the package manager. It then follows started activities for at
 * most five hops, waiting on the main looper and the application's executor after each hop. The
 * last screen's decor view is laid out at 720 by 1280 and written as a PNG under target.
 */
package com.ralneza.waller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, and no more: points the app at the backend, grants what the
 * manifest asks for, starts the manifest's launcher and follows the screens it opens, then
 * prints the screen that shows and saves it as target/start-screen.png.
 * Run: mvn -B -ntp test -Dtest=HostStart -Dhost.url=http://127.0.0.1:8080/
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The default matches the run line in the class comment, so a plain run expects the
        // backend on local port 8080.
        String host = System.getProperty("host.url", "http://127.0.0.1:8080/");
        AppPreferences.setUrlHost(app, host);
        System.setProperty("waller.ad.host", host);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        // requestedPermissions is filled because of GET_PERMISSIONS above; granting all of them up
        // front lets the screens run as if the user had accepted every request.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        // The casts assume the application is a MagicApplication and its executor a
        // ThreadPoolExecutor; the loop below polls that executor's active count and queue.
        ThreadPoolExecutor work = (ThreadPoolExecutor) ((MagicApplication) app).executor;

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) takes the first launcher match and throws if the package declares none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent next = launch.setClassName(app, launcher.activityInfo.name);
        Activity screen = null;
        // Each hop builds the activity that next names and takes the activity it started as the
        // next target. The cap of five ends a chain of redirects, and screen keeps the last
        // activity built.
        for (int hop = 0; next != null && hop < 5; hop++) {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            // lets the start-up run until the app's background work is done (the guide unpacks its resources)
            do {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            } while (work.getActiveCount() > 0 || !work.getQueue().isEmpty());
            // getNextStartedActivity consumes the started intent; null means the screen opened
            // nothing and ends the loop.
            next = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Showing: " + screen.getClass().getName());

        View root = screen.getWindow().getDecorView();
        // EXACTLY specs force a 720 by 1280 portrait frame, whatever layout params the window's
        // views carry.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on the class gives the canvas real pixels, so the PNG shows
        // the drawn screen.
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved: " + png.getAbsolutePath());
    }
}
