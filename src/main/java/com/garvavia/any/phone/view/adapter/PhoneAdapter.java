/*
 * Lists phone entries, one row per ContentBean, and reuses row views through a Holder stored as
 * each view's tag.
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

import java.util.List;

/**
 * 便民电话列表适配器: 名称和电话号码(preTitle)
 */
public class PhoneAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ContentBean> list;

	/**
	 * Caches the two text views, so findViewById runs only when a row is first inflated.
	 */
	private class Holder {
		TextView phone_name;
		TextView phone_num;
	}

	public PhoneAdapter(Context context, List<ContentBean> list) {
		this.inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.phone_item, null);
			holder.phone_name = (TextView) convertView.findViewById(R.id.phone_name);
			holder.phone_num = (TextView) convertView.findViewById(R.id.phone_num);
			// Stored on the view, so a recycled convertView returns its holder through getTag.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ContentBean bean = list.get(position);
		// A null entry skips binding, and a recycled row then keeps the text it showed before.
		if (bean != null) {
			holder.phone_name.setText(bean.getName().trim());
			holder.phone_num.setText(bean.getPreTitle().trim());
		}
		return convertView;
	}

	/**
	 * Swaps the backing list without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setList(List<ContentBean> list) {
		this.list = list;
	}
}
