/*
 * Shows a list of DirectoryPlayBean channels, each row holding the name and a mark image loaded
 * from a fixed host plus the bean's image path. Rows are reused when offered, but their views are
 * looked up again on every call.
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
import com.garvavia.any.phone.data.bean.DirectoryPlayBean;
import com.garvavia.any.phone.view.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TvInfoAdapter extends BaseAdapter {
	private List<DirectoryPlayBean> list = new ArrayList<DirectoryPlayBean>();
	private LayoutInflater inflater;
	private ImageLoader loader;

	public TvInfoAdapter(Context context, List<DirectoryPlayBean> mPlayBeans) {
		inflater = LayoutInflater.from(context);
		this.list = mPlayBeans;
		loader = new ImageLoader(context);
	}

	public List<DirectoryPlayBean> getList() {
		return list;
	}

	public void setList(List<DirectoryPlayBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId return placeholders; read beans through getList.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.tv_info_list, null);
		}

		TextView tv = (TextView) view.findViewById(R.id.tv_tv_info);
		tv.setText(list.get(position).getName());
		ImageView iv = (ImageView) view.findViewById(R.id.iv_mark);
		// 去掉图片地址首尾的括号
		String load_init = list.get(position).getImageurl();
		// The stored path carries one wrapping character at each end, so "[/logo.png]" becomes
		// "/logo.png". A value shorter than two characters makes substring throw.
		String load_pic = load_init.substring(1, load_init.length() - 1).trim();
		String load = "http://m.media.example" + load_pic;
		loader.DisplayImage(load, iv);
		return view;
	}
}
