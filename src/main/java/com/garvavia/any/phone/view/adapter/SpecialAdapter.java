/*
 * Binds a list of ListTitleBean topics to rows of the content_list1 layout. The first image path,
 * prefixed with a fixed host, is loaded into the icon, and the name becomes the title. Rows reuse
 * their Holder through the view tag, so only the image and the title are reset for each position.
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
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.view.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表
 * 
 *
 */
public class SpecialAdapter extends BaseAdapter {

	
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this default with the caller's list, so a null list makes getCount
	 * throw.
	 */
	private List<ListTitleBean> list = new ArrayList<ListTitleBean>();
	private ImageLoader mImageLoader;

	private class Holder {
		ImageView iv_content_list;
		TextView tv_content_title_list;
		TextView tv_content_content_list;

	}

	public SpecialAdapter(Context context, List<ListTitleBean> list) {
		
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
		
		// getItem and getItemId return placeholders, so callers must read the topic through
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

		ListTitleBean bean = list.get(position);
		String url = "";
		String path = "";
		if (bean != null) {
			// Each bean needs at least one image path and a non-null name, or drawing the row
			// throws; only the first path is shown.
			path = bean.getImageurl().get(0).trim();
			url = "http://m.media.example" + path;
			mImageLoader.DisplayImage(url, holder.iv_content_list);
			String content_list = bean.getName().trim();
			holder.tv_content_title_list.setText(content_list);
			
		}
		return convertView;
	}
	public List<ListTitleBean> getList() {
		return list;
	}

	public void setList(List<ListTitleBean> list) {
		// A new list is shown only after notifyDataSetChanged is called.
		this.list = list;
	}
	
}
