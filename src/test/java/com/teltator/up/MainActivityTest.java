/*
 * Robolectric tests of the main screen, some run against the ApiServer that TestHost starts on the
 * api.base port. They cover tiles filled from it, tile and icon clicks, the one-time splash, the
 * toast when no server answers, a refetch on resume, the options menu, the closing fling and the
 * home-key broadcast. The server is a static in TestHost and outlives a test. The toast test stops
 * it, and later tests start a new one.
 */
package com.teltator.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dingge.dingge.R;
import com.teltator.up.info.CateShowInfo;
import com.teltator.up.ui.CateActivity;
import com.teltator.up.ui.MainActivity;
import com.teltator.up.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    static View tile(MainActivity activity, int index) throws Exception {
        // The tile's inner views may not exist yet when the activity is set up, so it waits until
        // cate_text is found inside it.
        View tile = activity.findViewById(AppConfig.cateLayoutIds[index]);
        TestHost.waitFor(() -> tile.findViewById(R.id.cate_text) != null);
        return tile;
    }

    static ImageView view(View parent, int id) {
        return (ImageView) parent.findViewById(id);
    }

    /**
     * Compares drawables by the resource id the shadow records for them, not by instance.
     */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void tilesShowCategoriesOpenThemAndLaunchApps() throws Exception {
        TestHost.startServer();
        TestHost.install("org.sample.chat", "org.sample.mail", "org.sample.talk", "org.sample.news");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tile = tile(activity, 0);
        assertEquals(SplashActivity.class.getName(),
                app.getNextStartedActivity().getComponent().getClassName());
        assertEquals("社交通讯", ((TextView) tile.findViewById(R.id.cate_text)).getText());
        // A filled third and an empty fourth grade view mean a score of three. This matches the
        // three followed apps asserted below, since ApiServer scores a category by how many of the
        // device's apps it holds, capped at five.
        assertEquals(R.drawable.grade_03, background(tile.findViewById(R.id.cate_grade3)));
        assertEquals(R.drawable.grade_none, background(tile.findViewById(R.id.cate_grade4)));
        assertNotNull(view(tile, R.id.cate_img2).getDrawable());
        assertNull(view(tile, R.id.cate_img3).getDrawable());
        assertEquals(R.drawable.grade_none, background(tile(activity, 3).findViewById(R.id.cate_grade2)));

        tile.performClick();
        Intent open = app.getNextStartedActivity();
        assertEquals(CateActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("社交通讯", open.getStringExtra("CATE_NAME"));
        CateShowInfo info = (CateShowInfo) open.getSerializableExtra("cate_show_info");
        assertEquals(3, info.getFollowApps().size());
        assertEquals(R.drawable.cate_bkg1, info.getBkg_source());

        tile.findViewById(R.id.cate_img).performClick();
        assertEquals("org.sample.chat", app.getNextStartedActivity().getComponent().getPackageName());

        // The splash shows on the first start only.
        app.clearNextStartedActivities();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the second activity's background work time to run before the queue is drained;
        // every queued start is checked, and none may be the splash.
        Thread.sleep(200);
        for (Intent next; (next = app.getNextStartedActivity()) != null; ) {
            assertNotEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void noServerShowsTheFailureToast() throws Exception {
        // With no server, requests to the api.base port find nothing listening; the toast is
        // polled for because it comes after that failure.
        TestHost.stopServer();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.waitFor(() -> "获取数据失败,请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changedAppsAreFetchedAgainOnResume() throws Exception {
        TestHost.startServer();
        TestHost.install("org.sample.chat");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .setup();
        // Index 1 is the tile that shows org.sample.music once it is installed; with only chat
        // installed, its first icon slot is empty.
        View musicTile = tile(controller.get(), 1);
        assertNull(view(musicTile, R.id.cate_img).getDrawable());
        TestHost.install("org.sample.music");
        // Runs onPause and then onResume, where the changed app list must be fetched again.
        controller.pause().resume();
        TestHost.waitFor(() -> view(musicTile, R.id.cate_img).getDrawable() != null);
    }

    @Test
    public void menuKeyOpenedAgainShowsEachItemOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Three press-and-release pairs open, close and open the menu; two items afterwards show
        // that reopening adds none again.
        for (int i = 0; i < 3; i++) { // open, close, open
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        }
        assertEquals(2, ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar))
                .getMenu().size());
    }

    @Test
    public void downwardFlingClosesAndLongHomePressIsLogged() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[][] flings = { { 300, 350 }, { 300, 550 } };
        // The first drag moves 50 px down and must not finish the activity; the second moves 250
        // px and must, since the threshold is more than 200 px. The short drag comes first because
        // isFinishing never goes back to false.
        for (int[] y : flings) {
            // The arguments are down time, event time, action, x, y and meta state; x stays at
            // 100, so only the vertical distance changes.
            activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y[0], 0));
            activity.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, y[1], 0));
            activity.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, y[1], 0));
            assertEquals(y[1] - y[0] > 200, activity.isFinishing());
        }
        assertEquals(R.anim.slide_up_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        for (String reason : new String[] { "homekey", "recentapps" }) {
            // Only one of the two reasons may leave a log entry under the tag jason.
            activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("jason").size());
    }
}
