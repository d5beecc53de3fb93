/*
 * Shows a row of page-indicator dots that follows a ViewPager's selected page. init stores the
 * page count and inflater, then draws the row with the first page selected. Each onPageSelected
 * call rebuilds the row, giving the selected page's dot a different drawable. init must run before
 * any page callback, because the inflater is only set there.
 */
package com.teltator.up.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dingge.dingge.R;

public class PageControlView extends LinearLayout implements ViewPager.OnPageChangeListener {
    private LayoutInflater inflater;
    private int totalPage;
    private Context context;

    public void init(int num) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        totalPage = num;
        onPageSelected(0);
    }

    public PageControlView(Context context) {
        super(context);
        this.context = context;
    }

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clearing first keeps the child count equal to totalPage instead of adding a new row on
        // each selection.
        removeAllViews();
        // A single page shows no indicator
        if (totalPage != 1) {
            // A totalPage of zero adds no dots.
            for (int i = 0; i < totalPage; i++) {
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pagecontrol, null);
                // With 3 pages and position 1, only the middle dot gets the selected drawable.
                if (i == position) {
                    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.page_point_select));
                } else {
                    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.page_point_unselect));
                }
                addView(layout);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
