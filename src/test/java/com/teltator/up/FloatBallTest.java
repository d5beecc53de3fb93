package com.teltator.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.dingge.dingge.R;
import com.teltator.up.service.FloatWindowService;
import com.teltator.up.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    private static List<View> windows() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Test
    public void switchItemShowsAndHidesTheBall() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(FloatWindowService.class).create();
        int before = windows().size();
        // The action bar's own menu, so that the icon set on the item shows.
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();

        menu.performIdentifierAction(R.id.aciton_switch, 0);
        assertEquals("您已开启桌面浮层小球快捷功能", ShadowToast.getTextOfLatestToast());
        assertTrue(AppContext.getAppContext().isOpen());
        assertEquals(R.drawable.switchopen,
                shadowOf(menu.findItem(R.id.aciton_switch).getIcon()).getCreatedFromResId());
        List<View> shown = windows();
        assertEquals(before + 1, shown.size());
        shown.get(before).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        menu.performIdentifierAction(R.id.aciton_switch, 0);
        assertEquals("您已关闭桌面浮层小球快捷功能", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.switchclose,
                shadowOf(menu.findItem(R.id.aciton_switch).getIcon()).getCreatedFromResId());
        assertEquals(before, windows().size());
    }
}
