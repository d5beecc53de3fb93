package com.teltator.up.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.teltator.up.AppContext;
import com.teltator.up.api.ApiClient;

import org.apache.commons.httpclient.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Adds up how long each app is in front and sends the durations to the server.
public class TimeRecService extends Service {

    static final long REC_INTERVAL = 1000;
    static final long SYNC_INTERVAL = 60 * 1000;

    // Milliseconds in front by package, not yet sent; touched on the main thread only.
    private final Map<String, Long> durations = new HashMap<String, Long>();
    private final Handler handler = new Handler();
    private long sinceSync;

    private final Runnable record = new Runnable() {
        @Override
        public void run() {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                add(tasks.get(0).topActivity.getPackageName(), REC_INTERVAL);
            }
            sinceSync += REC_INTERVAL;
            if (sinceSync >= SYNC_INTERVAL) {
                sinceSync = 0;
                sync();
            }
            handler.postDelayed(this, REC_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.postDelayed(record, REC_INTERVAL);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(record);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Sends a copy of the durations off the main thread; on success the sent times are taken off.
    private void sync() {
        if (durations.isEmpty()) {
            return;
        }
        final Map<String, Long> sent = new HashMap<String, Long>(durations);
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("deviceId", AppContext.getAppContext().getApiDeviceId()));
        for (Map.Entry<String, Long> entry : sent.entrySet()) {
            params.add(new NameValuePair("packageName", entry.getKey()));
            params.add(new NameValuePair("duration", String.valueOf(entry.getValue())));
        }
        new Thread() {
            public void run() {
                if (ApiClient.sync_app_durations(params.toArray(new NameValuePair[0]))) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Map.Entry<String, Long> entry : sent.entrySet()) {
                                add(entry.getKey(), -entry.getValue());
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private void add(String packageName, long time) {
        Long old = durations.get(packageName);
        long now = (old == null ? 0 : old) + time;
        if (now == 0) {
            durations.remove(packageName);
        } else {
            durations.put(packageName, now);
        }
    }
}
