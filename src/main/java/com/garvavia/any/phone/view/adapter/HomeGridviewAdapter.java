/*
 * Feeds the home screen grid with a fixed set of shortcut tiles, each an icon and a title taken
 * from two parallel arrays at the same position. The icon array's length sets the tile count, and
 * rows are recycled through a ViewHolder in the view tag. Tiles have no backing objects, so
 * getItem and getItemId return placeholders and a click handler must map the position itself.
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

public class HomeGridviewAdapter extends BaseAdapter {

	/**
	 * drs and titles must keep the same length and order. The count comes from drs, so an extra
	 * icon would index past titles and throw. Both hold 29 entries, and the tuangou icon is used
	 * at indexes 12 and 26.
	 */
	private int[] drs = new int[] { R.drawable.main_news,
			R.drawable.main_live,R.drawable.main_demand,R.drawable.yaokan,R.drawable.main_straight,
			R.drawable.main_broke,R.drawable.main_travel,R.drawable.main_food,R.drawable.main_hospital,R.drawable.water,
			R.drawable.electricity,R.drawable.gas,R.drawable.tuangou,R.drawable.main_business,
			R.drawable.main_weather,R.drawable.main_movie,R.drawable.lukuang,
			R.drawable.main_bus,R.drawable.main_train,R.drawable.weizhangchaxun,R.drawable.qiche,R.drawable.fangchan,R.drawable.hunjie,
			R.drawable.peixun,R.drawable.huodong,R.drawable.fuji,R.drawable.tuangou,R.drawable.main_setting,R.drawable.main_special };

	/**
	 * Position 0 pairs main_news with 新闻, position 5 pairs main_broke with 爆料, and position 28
	 * pairs main_special with 专题.
	 */
	private String[] titles = new String[] { "新闻", "直播", "点播", "摇看", "政风投诉", "爆料",
			"旅游", "美食", "导医","水务","电力","燃气","商城",
			"商讯", "天气", "电影", "路况", "公交客运", "列车",
			"违章查询", "汽车", "房产","婚介", "培训", "活动", "附近", "团购","设置","专题" };
	private LayoutInflater inflater;

	private class ViewHolder {
		private ImageView icon;
		private TextView title;
	}

	public HomeGridviewAdapter(Context context) {
		inflater= LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		
		return drs.length;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns null for every position, so a click handler must work from the position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.main_graidview_item,
					null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.main_grid_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.main_grid_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon is set as the view's background, so it is stretched to the view bounds instead
		// of being scaled like a source image.
		holder.icon.setBackgroundResource(drs[position]);
		holder.title.setText(titles[position].toString());
		return convertView;
	}

}
