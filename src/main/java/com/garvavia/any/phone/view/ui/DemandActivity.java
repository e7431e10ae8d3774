/*
 * Shows the on-demand section as a grid, one cell per ListTitleBean from the INEED extra, each
 * with its trimmed name and first image. onCreate reads the list before findView installs the
 * adapter, because the adapter's count and cells read titleBeansList directly. Tapping a cell
 * forwards that single bean to DemandPagesActivity. The top-bar back button and the hardware back
 * key both close the screen with a right-slide animation. The search button opens SearchActivity.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.view.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 点播: 每个点播栏目一个格子, 点击进入该栏目的列表(DemandPagesActivity)
 */
public class DemandActivity extends Activity {
	private ImageButton back;
	private ImageButton search;
	private TextView title;
	private GridView gridView;
	private List<ListTitleBean> titleBeansList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demand);

		// The caller must supply this list, because the adapter dereferences it without a null
		// check once the grid lays out.
		titleBeansList = (List<ListTitleBean>) getIntent().getSerializableExtra("INEED");
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findView() {
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		title = (TextView) findViewById(R.id.top_title);
		title.setText("点播");
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);

		gridView = (GridView) findViewById(R.id.demand_gridview);
		gridView.setAdapter(new DemandGridAdapter());
		gridView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * The grid position equals the list index, so the bean at that index is passed on as a
	 * Serializable extra under the same INEED key.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(DemandActivity.this, DemandPagesActivity.class);
			intent.putExtra("INEED", titleBeansList.get(position));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DemandActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	/**
	 * Back finishes with the matching exit animation, and the event is still handed to the
	 * superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 栏目格子: 栏目图片和名称
	 */
	private class DemandGridAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(DemandActivity.this);
		private ImageLoader mImageLoader = new ImageLoader(DemandActivity.this);

		@Override
		public int getCount() {
			return titleBeansList.size();
		}

		@Override
		public Object getItem(int position) {
			return titleBeansList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled cell is reused when the grid offers one, and the layout is inflated only
		 * otherwise. The name is trimmed before display. An image is requested only when the bean
		 * has at least one URL; only the first URL is used, trimmed and appended to a fixed host
		 * prefix.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_list, null);
			}
			ListTitleBean bean = titleBeansList.get(position);
			((TextView) convertView.findViewById(R.id.tv_gridview_list)).setText(bean.getName().trim());
			ImageView img = (ImageView) convertView.findViewById(R.id.iv_gridview_list);
			if (bean.getImageurl() != null && bean.getImageurl().size() > 0) {
				mImageLoader.DisplayImage("http://m.media.example" + bean.getImageurl().get(0).trim(), img);
			}
			return convertView;
		}
	}
}
