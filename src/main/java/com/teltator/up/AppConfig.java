package com.teltator.up;

import com.dingge.dingge.R;

public class AppConfig {

    // Parallel arrays read by the same index: the five tiles of activity_main, then the tools
    // category as the sixth and last entry of the others.
    public static final int[] cateLayoutIds = { R.id.cate_layout1, R.id.cate_layout2,
            R.id.cate_layout3, R.id.cate_layout4, R.id.cate_layout5 };

    public static final String[] cateIds = { "10000000", "10000001", "10000002", "10000003",
            "10000004", "10000005" };

    public static final int[] bkgs = { R.drawable.cate_bkg1, R.drawable.cate_bkg2,
            R.drawable.cate_bkg3, R.drawable.cate_bkg4, R.drawable.cate_bkg5,
            R.drawable.cate_bkg6 };

    public static final String[] cateNames = { "社交通讯", "影音娱乐", "生活购物", "新闻阅读",
            "休闲游戏", "实用工具" };
}
