/*
 * Feeds a grid with up to sixteen recommended apps. Each cell is a single image view whose icon is
 * loaded asynchronously from the app's icon URL. Recycled cells are reused as they are and only
 * re-pointed at the new URL.
 */
package com.teltator.up.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dingge.dingge.R;
import com.teltator.up.util.AsyncImageLoader2;
import com.teltator.up.vo.RecApp;

import java.util.List;

// 推荐程序页，单位并列程序展示。
public class CateRecGridAdapter extends BaseAdapter {

	private Context context;	
	private List<RecApp> recAppList;
	private LayoutInflater inflater;
	private AsyncImageLoader2 asynImageLoader;
	
	public CateRecGridAdapter(Context context,List<RecApp> recAppList,GridView gridView) {
		super();
		this.context = context;
		this.recAppList = recAppList;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.asynImageLoader = new AsyncImageLoader2();
	}

	@Override
	public int getCount() {
		// Caps the cell count at 16, so 20 apps give 16 cells and 5 apps give 5 cells.
		return recAppList.size()<=16?recAppList.size():16;
	}

	@Override
	public Object getItem(int position) {
		return recAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImageView imageView;
		if(convertView==null){
			// The layout's root is cast straight to ImageView, so the root of that layout must be
			// an ImageView.
			imageView = (ImageView)inflater.inflate(R.layout.cate_activity_recapp, null);
		}else{
			imageView = (ImageView)convertView;
		}
		
		if(recAppList!=null && recAppList.size() >0){
			RecApp recApp = recAppList.get(position);
			String imgUrl = recApp.getIconUrl();
			// Each bind re-tags the possibly recycled view with this position's URL before handing
			// both URL and view to the loader.
			imageView.setTag(imgUrl);
			asynImageLoader.loadDrawable(imgUrl, imageView);
		}
		
		return imageView;
	}
}
