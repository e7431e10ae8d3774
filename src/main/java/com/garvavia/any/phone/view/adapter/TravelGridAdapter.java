/*
 * Binds travel and food entries to grid cells. The trimmed name goes into the text view, and the
 * first image is loaded behind a fixed host through ImageLoader. Cells are reused through a Holder
 * tag.
 */
package com.garvavia.any.phone.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.view.util.ImageLoader;

import java.util.List;

/**
 * 旅游/美食 网格适配器: 图片和名称
 */
public class TravelGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ContentBean> list;
	/**
	 * One loader per adapter, made from the context and shared by all cells.
	 */
	private ImageLoader mImageLoader;

	private class Holder {
		ImageView iv_gridview_list;
		TextView tv_gridview_list;
	}

	public TravelGridAdapter(Context context, List<ContentBean> list) {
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
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.gridview_list, null);
			holder.iv_gridview_list = (ImageView) convertView.findViewById(R.id.iv_gridview_list);
			holder.tv_gridview_list = (TextView) convertView.findViewById(R.id.tv_gridview_list);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ContentBean bean = list.get(position);
		// A null entry leaves the recycled cell as it was.
		if (bean != null) {
			holder.tv_gridview_list.setText(bean.getName().trim());
			// With no images the ImageView is not touched, so a recycled cell can still show the
			// previous item's picture.
			if (bean.getImageurl() != null && bean.getImageurl().size() > 0) {
				mImageLoader.DisplayImage("http://m.media.example" + bean.getImageurl().get(0).trim(),
						holder.iv_gridview_list);
			}
		}
		return convertView;
	}

	/**
	 * Call notifyDataSetChanged after swapping the list.
	 */
	public void setList(List<ContentBean> list) {
		this.list = list;
	}
}
