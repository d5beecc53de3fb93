package com.teltator.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.dingge.dingge.R;
import com.teltator.up.service.FloatWindowService;
import com.teltator.up.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    private static List<android.view.View> windows() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    // The switch item as the action bar shows it; a click on it goes through the activity.
    private static MenuItem switchItem(MainActivity activity) {
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(R.id.aciton_switch);
    }

    private static void clickSwitch(MainActivity activity) {
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(R.id.aciton_switch, 0);
    }

    @Test
    public void switchItemShowsAndHidesTheBall() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(FloatWindowService.class).create();
        int before = windows().size();

        clickSwitch(activity);
        assertEquals("您已开启桌面浮层小球快捷功能", ShadowToast.getTextOfLatestToast());
        assertTrue(AppContext.getAppContext().isOpen());
        assertEquals(R.drawable.switchopen, shadowOf(switchItem(activity).getIcon()).getCreatedFromResId());
        List<android.view.View> shown = windows();
        assertEquals(before + 1, shown.size());
        shown.get(shown.size() - 1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        clickSwitch(activity);
        assertEquals("您已关闭桌面浮层小球快捷功能", ShadowToast.getTextOfLatestToast());
        assertEquals(before, windows().size());
        assertEquals(R.drawable.switchclose, shadowOf(switchItem(activity).getIcon()).getCreatedFromResId());
    }
}
