package com.teltator.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dingge.dingge.R;
import com.teltator.up.info.AppInfo;
import com.teltator.up.info.CateShowInfo;
import com.teltator.up.ui.CateActivity;
import com.teltator.up.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CateActivityTest {

    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    private CateActivity open(int apps) {
        CateShowInfo info = new CateShowInfo("10000000", "社交通讯", 3);
        info.setBkg_source(R.drawable.cate_bkg1);
        for (int i = 0; i < apps; i++) {
            TestHost.install("org.sample.app" + i);
            info.getFollowApps().add(new AppInfo("org.sample.app" + i, "App " + i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CateActivity.class)
                .putExtra("cate_show_info", info).putExtra("CATE_NAME", "社交通讯");
        return Robolectric.buildActivity(CateActivity.class, intent).setup().get();
    }

    private static int dot(CateActivity activity, int index) {
        View dots = activity.findViewById(R.id.cate_page_control);
        return shadowOf(((android.view.ViewGroup) dots).getChildAt(index).getBackground())
                .getCreatedFromResId();
    }

    @Test
    public void showsInstalledAppsByPageAndRecommendedIcons() throws Exception {
        TestHost.startServer();
        final CateActivity activity = open(13);
        assertEquals("社交通讯", activity.getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.cate_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(R.drawable.page_point_select, dot(activity, 0));
        pager.setCurrentItem(1);
        assertEquals(R.drawable.page_point_unselect, dot(activity, 0));
        assertEquals(R.drawable.page_point_select, dot(activity, 1));
        pager.findViewById(R.id.page_item1).findViewById(R.id.pageitem_img).performClick();
        assertEquals("org.sample.app0", app.getNextStartedActivity().getComponent().getPackageName());

        final GridView grid = (GridView) activity.findViewById(R.id.rec_grid);
        TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 3
                        && ((ImageView) grid.getAdapter().getView(2, null, grid)).getDrawable() != null;
            }
        });
    }

    @Test
    public void recommendedListRowsDownloadAndFooter() throws Exception {
        TestHost.startServer();
        CateActivity activity = open(1);
        final ListView list = (ListView) activity.findViewById(R.id.rec_list);
        TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.rec_order_num)).getText());
        assertEquals("聊天室", ((TextView) row.findViewById(R.id.rec_name)).getText());
        assertEquals("5.2M", ((TextView) row.findViewById(R.id.rec_size)).getText());
        assertEquals("聊天", ((TextView) row.findViewById(R.id.rec_sec_cate)).getText());
        assertEquals("热门", ((TextView) row.findViewById(R.id.rec_label)).getText());
        row.findViewById(R.id.down_button).performClick();
        Intent download = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(System.getProperty("api.base") + "/apk/org.sample.chatroom.apk",
                download.getDataString());
        // Only a label: it stands in the sub-category's place.
        View labelOnly = list.getAdapter().getView(2, null, list);
        assertEquals("新品", ((TextView) labelOnly.findViewById(R.id.rec_sec_cate)).getText());
        View footer = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.bottom_text).getVisibility());
        assertEquals(View.INVISIBLE, footer.findViewById(R.id.down_button).getVisibility());
    }

    @Test
    public void noServerLeavesNoRecommendedApps() throws Exception {
        CateActivity activity = open(1);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(((GridView) activity.findViewById(R.id.rec_grid)).getAdapter());
    }

    @Test
    public void toolsItemOpensTheToolsCategory() throws Exception {
        TestHost.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor(MainActivityTest.tileFilled(main, 0));
        app.clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.aciton_tools);
        Intent intent = app.getNextStartedActivity();
        assertNotNull(intent);
        assertEquals("实用工具", intent.getStringExtra("CATE_NAME"));
        CateShowInfo info = (CateShowInfo) intent.getSerializableExtra("cate_show_info");
        assertEquals("10000005", info.getCateId());
        assertEquals(R.drawable.cate_bkg6, info.getBkg_source());
    }
}
