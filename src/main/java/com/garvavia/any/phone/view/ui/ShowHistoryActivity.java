/*
 * Reads the saved viewing history from an XML file on external storage into a list of ContentBean
 * and shows each entry's name, publish time and first image in a ListView. Tapping an entry
 * reopens the detail screen for it. onCreate parses the file once, and HistoryAdapter and the item
 * click listener both index the same mlistContentBeans list, so a row position is a list index.
 * The back button and the Back key both finish with a right-slide animation, and onPause and
 * onResume report the screen to MobclickAgent.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.util.ContentParser;
import com.garvavia.any.phone.view.util.ImageLoader;
import com.garvavia.any.phone.view.util.ShowToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览历史：列出ShowDetialActivity记下的/Anyang/History1/history.xml，点击再次打开详情。
 */
public class ShowHistoryActivity extends Activity {
	/**
	 * If parsing throws, this initial empty list is kept, so the size check and the adapter see
	 * zero rows.
	 */
	private List<ContentBean> mlistContentBeans = new ArrayList<ContentBean>();
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	/**
	 * Joined to each bean's first image path by plain string concatenation, so no separator is
	 * added between the two.
	 */
	private String path = "http://m.media.example";//用于图片加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_show);
		mImageLoader = new ImageLoader(this);
		mInflater = LayoutInflater.from(this);
		((ImageButton) findViewById(R.id.ib_back_to_more_history)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		ListView mlistView = (ListView) findViewById(R.id.lv_history_list);
		// Any parsing exception is only printed and the screen still opens.
		try {
			mlistContentBeans = new ContentParser().parserXml(Environment.getExternalStorageDirectory()
					+ "/Anyang/History1/history.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty list, whether there is no history or parsing failed, only shows a toast; the
		// adapter is still set and shows no rows.
		if (mlistContentBeans.size() == 0) {
			ShowToast.Showtoasts(this, "暂无浏览记录");
		}
		mlistView.setAdapter(new HistoryAdapter());
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(ShowHistoryActivity.this, ShowDetialActivity.class);
				// The adapter position indexes mlistContentBeans directly because this ListView
				// has no header rows.
				intent.putExtra("SHOWBEAN", mlistContentBeans.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on Back, then still passes the event to the superclass and returns its result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adapter over mlistContentBeans that uses the row position as the item id.
	 */
	private class HistoryAdapter extends BaseAdapter {
		public int getCount() {
			return mlistContentBeans.size();
		}

		public Object getItem(int position) {
			return mlistContentBeans.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when the ListView supplies one; the title, time and image
			// are all set on every call, so nothing from the row's previous item stays visible.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.history_list, null);
			}
			// The name is trimmed unconditionally, while a missing publish time shows as an empty
			// string.
			ContentBean bean = mlistContentBeans.get(position);
			((TextView) convertView.findViewById(R.id.tv_content_title_list_history)).setText(bean.getName().trim());
			((TextView) convertView.findViewById(R.id.tv_content_content_list_history)).setText(
					bean.getPubtime() == null ? "" : bean.getPubtime().trim());
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_content_list_history);
			// Only the first image URL is shown; with no URLs, the picture the recycled row last
			// showed is cleared.
			if (bean.getImageurl().size() > 0) {
				mImageLoader.DisplayImage(path + bean.getImageurl().get(0).trim(), iv);
			} else {
				iv.setImageDrawable(null);
			}
			return convertView;
		}
	}
}
