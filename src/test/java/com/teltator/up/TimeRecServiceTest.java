/*
 * Checks that TimeRecService reports how long each package stays in front. The test sets the
 * foreground task through the ActivityManager shadow, advances the main looper's clock, and waits
 * for ApiServer's per-device totals to reach the expected milliseconds. A server restart shows
 * that time counted while no server answered is sent later.
 */
package com.teltator.up;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.teltator.up.service.TimeRecService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TimeRecServiceTest {

    private static void inFront(String packageName, int seconds) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, "Main");
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Passes only once the total equals the value exactly, so an over-count also fails after the
     * wait.
     */
    private static void received(ApiServer server, String packageName, long millis) throws Exception {
        String device = AppContext.getAppContext().getApiDeviceId();
        TestHost.waitFor(() -> Long.valueOf(millis).equals(server.durations(device).get(packageName)));
    }

    @Test
    public void sendsTimeInFrontAndKeepsItWhileNoServerAnswers() throws Exception {
        ApiServer server = TestHost.startServer();
        AppContext.getAppContext().init();
        Robolectric.buildService(TimeRecService.class).create();
        inFront("org.sample.chat", 20);
        inFront("org.sample.music", 40);
        received(server, "org.sample.chat", 20000);
        received(server, "org.sample.music", 40000);

        TestHost.stopServer();
        inFront("org.sample.chat", 60);
        Thread.sleep(500);
        server = TestHost.startServer();
        inFront("org.sample.chat", 60);
        // A new ApiServer starts with empty totals, so 120000 means the 60 s counted while no
        // server answered were kept and sent along with the next 60 s.
        received(server, "org.sample.chat", 120000);
        // Music's 40 s, already accepted by the first server, is not sent again.
        assertEquals(1, server.durations(AppContext.getAppContext().getApiDeviceId()).size());
    }
}
