package com.teltator.up.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.dingge.dingge.R;
import com.teltator.up.adapter.CateRecGridAdapter;
import com.teltator.up.adapter.CateRecListAdapter;
import com.teltator.up.adapter.LocalCatePagerAdapter;
import com.teltator.up.api.ApiClient;
import com.teltator.up.info.CateShowInfo;
import com.teltator.up.ui.view.PageControlView;
import com.teltator.up.vo.RecApp;

import org.apache.commons.httpclient.NameValuePair;

import java.util.List;

// A category: this device's apps of it, page by page, and the server's recommended apps.
public class CateActivity extends ActionBarActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cate_activity);
        final CateShowInfo cateShowInfo = (CateShowInfo) getIntent().getSerializableExtra(
                "cate_show_info");
        setTitle(getIntent().getStringExtra("CATE_NAME"));
        findViewById(R.id.cate_root).setBackgroundResource(cateShowInfo.getBkg_source());

        ViewPager pager = (ViewPager) findViewById(R.id.cate_pager);
        LocalCatePagerAdapter pagerAdapter = new LocalCatePagerAdapter(this, cateShowInfo);
        pager.setAdapter(pagerAdapter);
        PageControlView pageControl = (PageControlView) findViewById(R.id.cate_page_control);
        pageControl.init(pagerAdapter.getCount());
        pager.addOnPageChangeListener(pageControl);

        final Handler handler = new Handler();
        new Thread() {
            public void run() {
                final List<RecApp> recApps = ApiClient.getRecApps(new NameValuePair[] {
                        new NameValuePair("cateId", cateShowInfo.getCateId()) });
                if (recApps == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GridView gridView = (GridView) findViewById(R.id.rec_grid);
                        gridView.setAdapter(new CateRecGridAdapter(CateActivity.this, recApps,
                                gridView));
                        ListView listView = (ListView) findViewById(R.id.rec_list);
                        listView.setAdapter(new CateRecListAdapter(CateActivity.this, recApps));
                    }
                });
            }
        }.start();
    }
}
