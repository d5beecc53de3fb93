package com.teltator.up;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

// The host's part for the tests: the API replacement where api.base points, installed apps, and
// time for the app's threads and main looper.
public class TestHost {

    private static ApiServer server;

    // Starts the server once; it stays up for the tests that follow.
    public static ApiServer startServer() throws Exception {
        if (server == null) {
            server = new ApiServer(new File("stubs"));
            server.start(URI.create(System.getProperty("api.base")).getPort());
        }
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    // Installs user apps that each have an icon and a launcher activity.
    public static void install(String... packageNames) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.name = packageName;
            pm.installPackage(info);
            pm.setApplicationIcon(packageName, new ColorDrawable(0xFF000000 | packageName.hashCode()));
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    // Lets the app's threads and the main looper run until the condition holds.
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
