package com.teltator.up.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dingge.dingge.R;

// Shown on the first start only; a tap closes it.
public class SplashActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        findViewById(R.id.splash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
