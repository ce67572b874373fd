package com.ralneza.waller;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.ralneza.waller.utils.AppPreferences;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: the backend stand-in on a free port of 127.0.0.1 with a fresh copy of the sample
 * catalogue, the app pointed at it as the start does, and the manifest's permissions granted.
 * The app's static URLs outlive a test in this process, so every test serves on the first one's port.
 */
public class TestBackend extends ExternalResource {

    private static int port;

    private final TemporaryFolder folder = new TemporaryFolder();
    public BackendServer server;
    public String base;
    /** The served copy of the sample catalogue. */
    public File data;
    public Application app;

    @Override
    protected void before() throws Throwable {
        folder.create();
        data = folder.newFolder("data");
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path rel = from.relativize(p);
                if (rel.startsWith("state")) continue;
                Path to = data.toPath().resolve(rel.toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
        server = BackendServer.start(port, data);
        port = server.getPort();
        base = "http://127.0.0.1:" + server.getPort() + "/";
        System.setProperty("waller.ad.host", base);
        app = RuntimeEnvironment.getApplication();
        AppPreferences.setUrlHost(app, base);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    /** Lets background work and the main looper run until the condition holds (60 s at most, for a busy machine). */
    public static void settle(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for the app");
    }
}
