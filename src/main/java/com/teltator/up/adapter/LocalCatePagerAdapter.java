/*
 * Splits the followed apps of a category into pages of twelve and builds every page view once, in
 * the constructor. Each app becomes an icon and name added into one of twelve fixed slot layouts
 * on its page. Tapping the icon launches the app when it has a launch intent. The pager callbacks
 * then only attach and detach these prebuilt views, so the page count is fixed once construction
 * ends.
 */
package com.teltator.up.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dingge.dingge.R;
import com.teltator.up.info.AppInfo;
import com.teltator.up.info.CateShowInfo;
import com.teltator.up.listener.ImageTouchListener;

import java.util.ArrayList;
import java.util.List;

// 单位ViewPager 中的Adapter类
public class LocalCatePagerAdapter extends PagerAdapter {

	private Context context;
	private List<View> views;
	private CateShowInfo cateShowInfo;
	/**
	 * Must not exceed the length of items, because setView indexes items by an app's position
	 * within its page.
	 */
	private final int PAGE_SIZE = 12;//每页显示的并列程序数量
	private LayoutInflater inflater;

	/**
	 * Slot container ids for one page in display order; the i-th app of a page goes into items[i].
	 */
	private int[] items = new int[] { R.id.page_item1, R.id.page_item2,R.id.page_item3, 
			R.id.page_item4, R.id.page_item5, R.id.page_item6,
			R.id.page_item7, R.id.page_item8, R.id.page_item9, 
			R.id.page_item10,R.id.page_item11, R.id.page_item12 };

	
	public LocalCatePagerAdapter(Context context,CateShowInfo cateShowInfo) {

		this.context = context;
		this.views = new ArrayList<View>();
		this.cateShowInfo = cateShowInfo;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initData();// 初始化数据
	}
	
	@SuppressLint("InflateParams")
	private void initData() {

		List<AppInfo> followApps = cateShowInfo.getFollowApps();
		
		if (followApps != null && followApps.size() > 0) {
			
			// Page count is (n-1)/12+1, that is ceil(n/12): 12 apps give 1 page, 13 give 2 and 25
			// give 3.
			for (int i = 0; i < (followApps.size() - 1) / PAGE_SIZE + 1; i++) {
				
				if(((i+1) * PAGE_SIZE) > i * PAGE_SIZE){
					
					// Page i covers indices i*12 up to min((i+1)*12, n). With 25 apps, the third
					// page holds only index 24.
					List<AppInfo> pageApps = followApps.subList(i * PAGE_SIZE,	((i + 1) * PAGE_SIZE) > followApps.size() ? 
							followApps.size() : (i + 1) * PAGE_SIZE);
					
					View view = inflater.inflate(R.layout.cate_localapp_page, null);
					setView(view, pageApps);
					views.add(view);
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	private void setView(View view, List<AppInfo> pageApps) {

		if(pageApps !=null && pageApps.size()>0){
			
			for(int i=0;i<pageApps.size() ;i++){
				
				final AppInfo appInfo = pageApps.get(i);
				LinearLayout itemView = (LinearLayout)view.findViewById(items[i]);
				View itemLayout = inflater.inflate(R.layout.cate_localapp_page_item, null);
				
				ImageView imageView = (ImageView)itemLayout.findViewById(R.id.pageitem_img);
				TextView textView   = (TextView)itemLayout.findViewById(R.id.pageitem_name);
				
				// getApplicationIcon throws NameNotFoundException for a package that is not
				// installed. Because addView is inside the try, that app is skipped and its slot
				// stays empty.
				try {
					imageView.setImageDrawable(context.getPackageManager().getApplicationIcon(appInfo.getPackageName()));
					// 打开相应的程序
					imageView.setOnClickListener(new View.OnClickListener(){
						
						@Override
						public void onClick(View v) {
							
							Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
							// 程序已卸载或无启动界面时不处理
							if (LaunchIntent != null) {
								context.startActivity(LaunchIntent);
							}
						}
					});
					
					imageView.setOnTouchListener(new ImageTouchListener());// 程序图标的按下效果
					textView.setText(appInfo.getAppName());
					
					itemView.addView(itemLayout);
					
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// Only detaches the view; it stays in views so instantiateItem can attach it again later.
		container.removeView(views.get(position));
	}

	 @Override
	 public Object instantiateItem(ViewGroup container, int position) {
	
		 // Returns the view itself as the page key, which is what the identity check in
		 // isViewFromObject expects.
		 container.addView(views.get(position));  
		 return views.get(position);  
	 }
}
