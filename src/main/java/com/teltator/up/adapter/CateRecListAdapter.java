/*
 * Backs a ranked list of recommended apps with one extra trailing row used as a footer. Each app
 * row shows a 1-based rank, an asynchronously loaded icon, the name and size, a secondary category
 * and/or first label, and a button that opens the app's file URL with ACTION_VIEW. Rows are
 * recycled through a ViewHolder kept in the view's tag. Every bind therefore resets the visibility
 * of each field, because a reused row may last have been the footer or an app row.
 */
package com.teltator.up.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dingge.dingge.R;
import com.teltator.up.util.AsyncImageLoader2;
import com.teltator.up.vo.RecApp;

import java.util.List;

// 单位推荐程序列表
@SuppressLint("InflateParams")
public class CateRecListAdapter extends BaseAdapter{

	private Context context;
	private List<RecApp> recApps;
	private LayoutInflater inflater;
	private AsyncImageLoader2 asynImageLoader;
	
	public CateRecListAdapter(Context context,List<RecApp> recApps){

		this.context = context;
		this.recApps = recApps;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.asynImageLoader = new AsyncImageLoader2();
	}
	
	@Override
	public int getCount() {

		// With 10 apps, positions 0 to 9 are apps and position 10 is the footer, so an empty list
		// still yields one row.
		return recApps.size()+1;// 最后一个为列表页脚
	}

	@Override
	public Object getItem(int position) {

		// The footer position has no data item and returns null.
		return position < recApps.size()? recApps.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if(convertView==null){
			
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cate_recpage_item, null);
			viewHolder.rec_order_num = (TextView)convertView.findViewById(R.id.rec_order_num);
			viewHolder.rec_img  = (ImageView)convertView.findViewById(R.id.rec_img);
			viewHolder.rec_name = (TextView)convertView.findViewById(R.id.rec_name);
			viewHolder.rec_size = (TextView)convertView.findViewById(R.id.rec_size);
			viewHolder.rec_sec_cate = (TextView)convertView.findViewById(R.id.rec_sec_cate);
			viewHolder.rec_label = (TextView)convertView.findViewById(R.id.rec_label);
			viewHolder.down_button= (Button)convertView.findViewById(R.id.down_button);
			viewHolder.bottom_text= (TextView)convertView.findViewById(R.id.bottom_text);
			convertView.setTag(viewHolder);
			convertView.setClickable(false);
		}else{	
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		if(recApps != null && recApps.size() >0){
			
			// Footer row: the app fields are INVISIBLE rather than GONE, so the row keeps its
			// layout, and only bottom_text shows. The cut line is not held in the ViewHolder, so
			// it is looked up on each bind.
			if(position==recApps.size()){
				viewHolder.rec_order_num.setVisibility(View.INVISIBLE);
				viewHolder.rec_img.setVisibility(View.INVISIBLE);
				viewHolder.rec_name.setVisibility(View.INVISIBLE);
				viewHolder.rec_size.setVisibility(View.INVISIBLE);
				viewHolder.rec_sec_cate.setVisibility(View.INVISIBLE);
				viewHolder.rec_label.setVisibility(View.INVISIBLE);
				viewHolder.down_button.setVisibility(View.INVISIBLE);
				viewHolder.bottom_text.setVisibility(View.VISIBLE);
				viewHolder.bottom_text.setClickable(false);
				convertView.findViewById(R.id.rec_cutline).setVisibility(View.INVISIBLE);
			}else{
				// Restores every field because this recycled row may have been rendered as the
				// footer before.
				viewHolder.rec_order_num.setVisibility(View.VISIBLE);
				viewHolder.rec_img.setVisibility(View.VISIBLE);
				viewHolder.rec_name.setVisibility(View.VISIBLE);
				viewHolder.rec_size.setVisibility(View.VISIBLE);
				viewHolder.rec_sec_cate.setVisibility(View.VISIBLE);
				viewHolder.rec_label.setVisibility(View.VISIBLE);
				viewHolder.down_button.setVisibility(View.VISIBLE);
				viewHolder.bottom_text.setVisibility(View.INVISIBLE);
				viewHolder.bottom_text.setClickable(false);
				
				final RecApp recApp = recApps.get(position);
				// The rank is 1-based, so position 0 shows "1".
				viewHolder.rec_order_num.setText(String.valueOf(position+1));
				
				String imgUrl = recApp.getIconUrl();
				viewHolder.rec_img.setTag(imgUrl);
				asynImageLoader.loadDrawable(imgUrl, viewHolder.rec_img);
				
				viewHolder.rec_name.setText(recApp.getAppName());
				viewHolder.rec_size.setText(recApp.getViewApkFileSize());
				
				String scname = recApp.getScname() ;
				String lable = null ;
				// Only the first label is used, and an empty first label counts as no label. An
				// empty labels array also leaves lable null.
				if(recApp.getLabels().length > 0 ){
					lable =  "".equals(recApp.getLabels()[0])? null : recApp.getLabels()[0];
				}
				
				// When both a category and a label exist, they go in separate fields with the cut
				// line between them. Otherwise the cut line is hidden, rec_label is cleared, and
				// whichever value exists goes into rec_sec_cate, with the category preferred. For
				// example, scname "Games" with label "" shows only "Games".
				if(scname !=null && !"".equals(scname) && lable !=null){
					convertView.findViewById(R.id.rec_cutline).setVisibility(View.VISIBLE);
					viewHolder.rec_sec_cate.setText(scname);
					viewHolder.rec_label.setText(lable);
				}else{
					convertView.findViewById(R.id.rec_cutline).setVisibility(View.INVISIBLE);
					viewHolder.rec_label.setText("");
					if(scname !=null && !"".equals(scname)){
						viewHolder.rec_sec_cate.setText(scname);
					}else if(lable !=null){
						viewHolder.rec_sec_cate.setText(lable);
					}else{
						viewHolder.rec_sec_cate.setText("");
					}
				}
				
				// A new listener is set on every bind, so a recycled button always targets the app
				// at this position. recApp is final so the anonymous class can capture it.
				viewHolder.down_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// 用浏览器打开
						Intent intent= new Intent();
						intent.setAction(Intent.ACTION_VIEW);    
						Uri content_url = Uri.parse(recApp.getApkFileUrl());   
						intent.setData(content_url);  
						context.startActivity(intent);
					}
				});
			}
		}
		
	
		return convertView;
	}
	
	class ViewHolder{
		
		TextView rec_order_num;
		ImageView rec_img;
		TextView rec_name;
		TextView rec_size;
		TextView rec_sec_cate;
		TextView rec_label;
		Button   down_button;
		TextView bottom_text;
	}
	

}
