// Stand-in for the Umeng analytics service, which can't be had here: it takes the calls the app
// makes and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
