/*
 * Binds a list of ContentBean programs to rows of the content_list1 layout. The first image path,
 * prefixed with a fixed host, is loaded into the icon, and the publish time goes in the second
 * line. The name is the title, grey when the program is marked as viewed and black otherwise. Rows
 * are recycled through a Holder kept in the view tag.
 */
package com.garvavia.any.phone.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.view.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表适配器
 * 
 *
 */
public class AffairAdapter extends BaseAdapter {

	
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this default with the caller's list, so passing null makes getCount
	 * throw.
	 */
	private List<ContentBean> list = new ArrayList<ContentBean>();
	private ImageLoader mImageLoader;

	private class Holder {
		ImageView iv_content_list;
		TextView tv_content_title_list;
		TextView tv_content_content_list;

	}

	public AffairAdapter(Context context, List<ContentBean> list) {
		
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		// getItem and getItemId return placeholders; callers that need a bean must read it from
		// getList by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;

		if (convertView == null) {
			holder = new Holder();
			// Inflating with a null parent ignores the layout parameters set on the root of the
			// row layout.
			convertView = inflater.inflate(R.layout.content_list1, null);
			holder.iv_content_list = (ImageView) convertView
					.findViewById(R.id.iv_content_list);
			holder.tv_content_content_list = (TextView) convertView
					.findViewById(R.id.tv_content_content_list);
			holder.tv_content_title_list = (TextView) convertView
					.findViewById(R.id.tv_content_title_list);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ContentBean contentBean = list.get(position);
		String url = "";
		String path = "";
		if (contentBean != null) {
			// Each bean must have at least one image path and a non-null pubtime and name, or
			// drawing this row throws; only the first image is used.
			path = contentBean.getImageurl().get(0).trim();
			url = "http://m.media.example" + path;
			mImageLoader.DisplayImage(url, holder.iv_content_list);
			holder.tv_content_content_list.setText(contentBean.getPubtime().trim());
			String content_list = contentBean.getName().trim();
			holder.tv_content_title_list.setText(content_list);
			if (contentBean.isHISTORY()) {//浏览器缓存记录控制颜色
				// The colour is set in both branches because a recycled row keeps the colour of
				// the program it showed before.
				holder.tv_content_title_list.setTextColor(Color.GRAY);
				holder.tv_content_title_list.setText(content_list);
			} else {
				holder.tv_content_title_list.setTextColor(Color.BLACK);
				holder.tv_content_title_list.setText(content_list);
			}
			
		}
		return convertView;
	}
	public List<ContentBean> getList() {
		return list;
	}

	public void setList(List<ContentBean> list) {
		// Swapping the list does not refresh the view; the caller must also call
		// notifyDataSetChanged.
		this.list = list;
	}
	
}
