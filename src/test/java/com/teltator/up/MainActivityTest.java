package com.teltator.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dingge.dingge.R;
import com.teltator.up.info.CateShowInfo;
import com.teltator.up.ui.CateActivity;
import com.teltator.up.ui.MainActivity;
import com.teltator.up.ui.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    static Callable<Boolean> tileFilled(final MainActivity activity, final int index) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ((LinearLayout) activity.findViewById(AppConfig.cateLayoutIds[index]))
                        .getChildCount() > 0;
            }
        };
    }

    static int background(View tile, int id) {
        return shadowOf(tile.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tilesShowCategoriesOpenThemAndLaunchApps() throws Exception {
        TestHost.startServer();
        TestHost.install("org.sample.chat", "org.sample.mail", "org.sample.talk", "org.sample.news");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor(tileFilled(activity, 0));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(SplashActivity.class.getName(),
                app.getNextStartedActivity().getComponent().getClassName());

        View tile = activity.findViewById(AppConfig.cateLayoutIds[0]);
        assertEquals("社交通讯", ((TextView) tile.findViewById(R.id.cate_text)).getText());
        assertEquals(R.drawable.grade_03, background(tile, R.id.cate_grade3));
        assertEquals(R.drawable.grade_none, background(tile, R.id.cate_grade4));
        assertNotNull(((ImageView) tile.findViewById(R.id.cate_img2)).getDrawable());
        assertNull(((ImageView) tile.findViewById(R.id.cate_img3)).getDrawable());
        View newsTile = activity.findViewById(AppConfig.cateLayoutIds[3]);
        assertEquals(R.drawable.grade_01, background(newsTile, R.id.cate_grade1));
        assertEquals(R.drawable.grade_none, background(newsTile, R.id.cate_grade2));

        tile.performClick();
        Intent open = app.getNextStartedActivity();
        assertEquals(CateActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("社交通讯", open.getStringExtra("CATE_NAME"));
        CateShowInfo info = (CateShowInfo) open.getSerializableExtra("cate_show_info");
        assertEquals(3, info.getFollowApps().size());
        assertEquals(R.drawable.cate_bkg1, info.getBkg_source());

        tile.findViewById(R.id.cate_img).performClick();
        assertEquals("org.sample.chat", app.getNextStartedActivity().getComponent().getPackageName());

        // The first-start flag is down: a second start shows no splash.
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(200);
        Intent next;
        while ((next = app.getNextStartedActivity()) != null) {
            assertTrue(!SplashActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void noServerShowsTheFailureToast() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "获取数据失败,请检查网络连接".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void changedAppsAreFetchedAgainOnResume() throws Exception {
        TestHost.startServer();
        TestHost.install("org.sample.chat");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .setup();
        MainActivity activity = controller.get();
        TestHost.waitFor(tileFilled(activity, 0));
        final View musicTile = activity.findViewById(AppConfig.cateLayoutIds[1]);
        assertNull(((ImageView) musicTile.findViewById(R.id.cate_img)).getDrawable());

        TestHost.install("org.sample.music");
        controller.pause().resume();
        TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) musicTile.findViewById(R.id.cate_img)).getDrawable() != null;
            }
        });
    }

    @Test
    public void downwardFlingClosesAndLongHomePressIsLogged() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 100, 350, 0));
        assertTrue(!activity.isFinishing());
        activity.onTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 100, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(100, 110, MotionEvent.ACTION_MOVE, 100, 420, 0));
        activity.onTouchEvent(MotionEvent.obtain(100, 120, MotionEvent.ACTION_UP, 100, 550, 0));
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_up_in,
                shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        String action = Intent.ACTION_CLOSE_SYSTEM_DIALOGS;
        activity.sendBroadcast(new Intent(action).putExtra("reason", "homekey"));
        activity.sendBroadcast(new Intent(action).putExtra("reason", "recentapps"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("jason").size());
    }
}
