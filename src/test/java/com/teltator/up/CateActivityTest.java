package com.teltator.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dingge.dingge.R;
import com.teltator.up.info.AppInfo;
import com.teltator.up.info.CateShowInfo;
import com.teltator.up.ui.CateActivity;
import com.teltator.up.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CateActivityTest {

    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    private CateActivity open(int apps) {
        CateShowInfo info = new CateShowInfo("10000000", "社交通讯", 3);
        for (int i = 0; i < apps; i++) {
            TestHost.install("org.sample.app" + i);
            info.getFollowApps().add(new AppInfo("org.sample.app" + i, "App " + i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CateActivity.class)
                .putExtra("cate_show_info", info).putExtra("CATE_NAME", "社交");
        return Robolectric.buildActivity(CateActivity.class, intent).setup().get();
    }

    private static AbsListView loaded(CateActivity activity, int id) throws Exception {
        AbsListView view = (AbsListView) activity.findViewById(id);
        TestHost.waitFor(() -> view.getAdapter() != null);
        return view;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsInstalledAppsByPageAndRecommendedIcons() throws Exception {
        TestHost.startServer();
        CateActivity activity = open(13);
        assertEquals("社交", activity.getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.cate_pager);
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.cate_page_control);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(R.drawable.page_point_unselect, MainActivityTest.background(dots.getChildAt(0)));
        assertEquals(R.drawable.page_point_select, MainActivityTest.background(dots.getChildAt(1)));
        pager.findViewById(R.id.page_item1).findViewById(R.id.pageitem_img).performClick();
        assertEquals("org.sample.app0", app.getNextStartedActivity().getComponent().getPackageName());

        AbsListView grid = loaded(activity, R.id.rec_grid);
        assertEquals(3, grid.getAdapter().getCount());
        TestHost.waitFor(() -> ((ImageView) grid.getAdapter().getView(2, null, grid)).getDrawable() != null);
    }

    @Test
    public void recommendedListRowsDownloadAndFooter() throws Exception {
        TestHost.startServer();
        AbsListView list = loaded(open(1), R.id.rec_list);
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1 聊天室 5.2M 聊天 热门", text(row, R.id.rec_order_num) + " " + text(row, R.id.rec_name)
                + " " + text(row, R.id.rec_size) + " " + text(row, R.id.rec_sec_cate) + " "
                + text(row, R.id.rec_label));
        row.findViewById(R.id.down_button).performClick();
        Intent download = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(System.getProperty("api.base") + "/apk/org.sample.chatroom.apk", download.getDataString());
        // A label alone stands in the sub-category's place; a recycled row keeps no old label.
        assertEquals("邮件 ", text(list.getAdapter().getView(1, row, list), R.id.rec_sec_cate) + " "
                + text(row, R.id.rec_label));
        assertEquals("新品 ", text(list.getAdapter().getView(2, row, list), R.id.rec_sec_cate) + " "
                + text(row, R.id.rec_label));
        View footer = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.bottom_text).getVisibility());
        assertEquals(View.INVISIBLE, footer.findViewById(R.id.down_button).getVisibility());
    }

    @Test
    public void noServerLeavesNoRecommendedApps() throws Exception {
        TestHost.stopServer();
        CateActivity activity = open(1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((AbsListView) activity.findViewById(R.id.rec_grid)).getAdapter());
    }

    @Test
    public void toolsItemOpensTheToolsCategory() throws Exception {
        TestHost.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.tile(main, 0);
        app.clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.aciton_tools);
        Intent intent = app.getNextStartedActivity();
        assertEquals("实用工具", intent.getStringExtra("CATE_NAME"));
        CateShowInfo info = (CateShowInfo) intent.getSerializableExtra("cate_show_info");
        assertEquals("10000005", info.getCateId());
        assertEquals(R.drawable.cate_bkg6, info.getBkg_source());

        // Data without the tools category still fills the tiles, and the item then opens nothing.
        Map<String, CateShowInfo> data = new HashMap<String, CateShowInfo>();
        data.put("10000000", new CateShowInfo("10000000", "聊天", 1));
        ReflectionHelpers.<Handler>getField(main, "mHandler").obtainMessage(1, data).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("聊天", text(MainActivityTest.tile(main, 0), R.id.cate_text));
        shadowOf(main).clickMenuItem(R.id.aciton_tools);
        assertNull(app.getNextStartedActivity());
    }
}
