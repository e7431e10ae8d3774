/*
 * Feeds a Gallery with banner images that wrap around. The count is huge, while items repeat by
 * position modulo the list size, and each row is sized from the width passed in.
 */
package com.garvavia.any.phone.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.view.util.ImageLoader;

import java.util.List;

/**
 * 轮播图：循环显示，位置按列表长度取余，图片宽为屏幕宽（像素）、高为宽的一半。
 */
@SuppressWarnings("deprecation")
public class HomeGalleryAdapter extends BaseAdapter {
	private List<ContentBean> list;
	private int width;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;

	public HomeGalleryAdapter(Context context, List<ContentBean> list, int width) {
		this.list = list;
		this.width = width;
		inflater = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context);
	}

	/**
	 * Does not notify the Gallery; call notifyDataSetChanged after swapping lists.
	 */
	public void setList(List<ContentBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// 有数据时无限循环
		return list.size() > 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public Object getItem(int position) {
		// Example: with 3 items, position 7 maps to item 7 % 3 = 1.
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		// The raw position is used, so repeats of the same item get different ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_home_gallery_item, null);
			// The row is inflated without a parent, so its layout size is lost. Explicit Gallery
			// params give width by width/2, for example 720 by 360.
			convertView.setLayoutParams(new Gallery.LayoutParams(width, width / 2));
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.main_home_gallery_item_img);
		ContentBean bean = list.get(position % list.size());
		// Only the first image path is shown, trimmed before the host prefix is added.
		String path = bean.getImageurl().get(0).trim();
		mImageLoader.DisplayImage("http://m.media.example" + path, img);
		return convertView;
	}
}
