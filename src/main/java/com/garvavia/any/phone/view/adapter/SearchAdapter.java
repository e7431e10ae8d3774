/*
 * Shows search hot words in a grid, one ContentBean name per cell, and reuses cell views through a
 * Holder tag.
 */
package com.garvavia.any.phone.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.ContentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面热词适配器
 */
public class SearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * This empty list is replaced by the constructor argument, so getCount depends on a non-null
	 * list being passed.
	 */
	private List<ContentBean> list = new ArrayList<ContentBean>();

	private class Holder {
		TextView tv_gridview_show_list;
	}

	public SearchAdapter(Context context, List<ContentBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the list only; the grid updates after notifyDataSetChanged.
	 */
	public void setList(List<ContentBean> list) {
		this.list = list;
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
			convertView = inflater.inflate(R.layout.gird_view_list, null);
			holder.tv_gridview_show_list = (TextView) convertView
					.findViewById(R.id.tv_gridview_show_list);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The name is shown untrimmed, unlike in the phone and travel adapters.
		holder.tv_gridview_show_list.setText(list.get(position).getName());
		return convertView;
	}
}
