package com.teltator.up.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dingge.dingge.R;
import com.teltator.up.AppContext;
import com.teltator.up.ui.MainActivity;

// The desktop floating ball: shown over other apps while AppContext's switch is on.
public class FloatWindowService extends Service {

    private WindowManager windowManager;
    private ImageView ball;
    private SharedPreferences preferences;

    // Follows the switch, so the ball goes and comes back without a restart of the service. Held
    // in a field, as SharedPreferences keeps its listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener follow =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (AppContext.getAppContext().isOpen()) {
                showBall();
            } else {
                hideBall();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The same preferences that AppContext keeps the switch in.
        preferences = getSharedPreferences("AppInfo", MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(follow);
        follow.onSharedPreferenceChanged(preferences, null);
    }

    @Override
    public void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(follow);
        hideBall();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showBall() {
        if (ball != null) {
            return;
        }
        ball = new ImageView(this);
        ball.setImageResource(R.drawable.float_ball);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatWindowService.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        windowManager.addView(ball, params);
    }

    private void hideBall() {
        if (ball != null) {
            windowManager.removeView(ball);
            ball = null;
        }
    }
}
