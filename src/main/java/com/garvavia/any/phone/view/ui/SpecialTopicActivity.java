/*
 * Shows a topic screen with a banner gallery of at most six ContentBeans above a list of
 * ListTitleBeans. onCreate reads both lists from the INEED and INEED_ITEM extras, fills the banner
 * from a cached XML file if one exists, and wires the views. Every onResume then starts
 * GetDataAsyncTasksk, which downloads and parses the banner feed again and replaces
 * galleryContentBeansList. The task posts message arg1 1 or 2 to handler. On success, handler
 * rebuilds the indicator dots when needed, hands the new list to the adapter and only then
 * attaches the selection listener that moves the highlighted dot.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.data.util.ContentParser;
import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;
import com.garvavia.any.phone.view.adapter.HomeGalleryAdapter;
import com.garvavia.any.phone.view.adapter.SpecialAdapter;
import com.garvavia.any.phone.view.util.ShowToast;
import com.garvavia.any.phone.view.widget.MyGallery;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 专题主界面
 */
public class SpecialTopicActivity extends Activity {

	private ImageButton back;
	private TextView title;
	private ImageButton search;
	private MyGallery gallery;
	private ListView contentListView;
	private SpecialAdapter listAdapter;
	private HomeGalleryAdapter adapter;
	private TextView ll_focus_title;
	private LinearLayout ll_focus_indicator_container;// 轮播ICON容器
	private List<ListTitleBean> gallerylist;
	private List<ListTitleBean> listTitleBeansList;
	private List<ContentBean> galleryContentBeansList;
	private List<String> address;
	private String galleryPath;
	/**
	 * Id of the dot currently highlighted. Each dot's id equals its index, so this is also a list
	 * index.
	 */
	private int preSelImgIndex = 0;
	private ContentParser contentParser;
	/**
	 * Set once the indicator dots are built; later updates build them again only when the number
	 * of items changes.
	 */
	private boolean initfocus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialtopic);
		initLocalData();
		findView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a detail screen downloads the feed again.
		// galleryPath stays null if the INEED extras gave no address.
		new GetDataAsyncTasksk().execute(galleryPath);
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@SuppressWarnings("unchecked")
	private void initLocalData() {
		galleryContentBeansList = new ArrayList<ContentBean>();
		contentParser = new ContentParser();
		gallerylist = (List<ListTitleBean>) getIntent().getSerializableExtra(
				"INEED");
		listTitleBeansList = (List<ListTitleBean>) getIntent()
				.getSerializableExtra("INEED_ITEM");
		// galleryPath is built only from the first address of the first gallery bean.
		if (null != gallerylist && gallerylist.size() > 0) {
			address = gallerylist.get(0).getAddress();
			if (null != address && address.size() > 0) {
				galleryPath = "http://m.news.example"
						+ address.get(0).trim();
				// The cache file is named after the URL's hashCode, the same rule
				// GetDataAsyncTasksk uses. So the file checked here is the one the background task
				// parses after a download.
				String pathdir = Urls.getDir + galleryPath.hashCode() + ".xml";
				File file = new File(pathdir);
				if (file.exists()) {
					try {
						List<ContentBean> conlist = contentParser.parserXml(pathdir);
						galleryContentBeansList.clear();
						int size = conlist.size();
						// With more than six parsed items only the first six are copied, so 9
						// items give 6. With six or fewer, the parsed list itself is used. A parse
						// exception leaves the list empty.
						if (size > 6) {
							for (int i = 0; i < 6; i++) {
								galleryContentBeansList.add(conlist.get(i));
							}
						} else {
							galleryContentBeansList = conlist;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void findView() {
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);

		title = (TextView) findViewById(R.id.top_title);
		title.setText("专题");

		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);

		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		ll_focus_title = (TextView) findViewById(R.id.ll_focus_title);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		gallery = (MyGallery) findViewById(R.id.banner_gallery);
		// The adapter receives the list as it stands now, which may be empty. Later updates
		// replace it through setList in handler.
		adapter = new HomeGalleryAdapter(this, galleryContentBeansList,
				screenWidth);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(galleryClickListener);

		contentListView = (ListView) findViewById(R.id.content_listview);
		listAdapter = new SpecialAdapter(this, listTitleBeansList);
		contentListView.setAdapter(listAdapter);
		contentListView.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemSelectedListener galleryListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int selIndex, long arg3) {
			if (galleryContentBeansList.size() > 0) {
				// Gallery positions can run past the list, so they are reduced modulo its size.
				// With 6 items, position 14 selects index 2.
				int i = selIndex % galleryContentBeansList.size();
				// 取出上次选择的轮播IMG并设为未选择
				ImageView preSelImg = ((ImageView) ll_focus_indicator_container
						.findViewById(preSelImgIndex));
				preSelImg.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_focus));

				// 选择当前的轮播IMG并设为选择状态
				ImageView curSelImg = ((ImageView) ll_focus_indicator_container
						.findViewById(i));
				curSelImg.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_focus_select));
				ll_focus_title.setText(galleryContentBeansList.get(i).getName()
						.toString());
				preSelImgIndex = i;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	};

	// 轮播Gallery监听
	private AdapterView.OnItemClickListener galleryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (null != galleryContentBeansList
					&& galleryContentBeansList.size() > 0) {
				Intent intent = new Intent(getApplicationContext(),
						ShowDetialActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("SHOWBEAN", galleryContentBeansList
				.get(position % galleryContentBeansList.size()));
				intent.putExtras(b);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};

	// 详细列表监听事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The list position is used directly as the index into listTitleBeansList.
			ListTitleBean bean = listTitleBeansList.get(arg2);
			if (null != bean) {
				Intent intent = new Intent();
				intent.setClass(SpecialTopicActivity.this,
						SpecialTopicPageActivity.class);
				intent.putExtra("INEED", bean);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	};

	private void InitFocusIndicatorContainer() {
		initfocus = true;
		int size = galleryContentBeansList.size();
		// Each dot gets its index as its view id, which the selection listener relies on to find
		// it. All dots start unselected.
		for (int i = 0; i < size; i++) {
			ImageView dot = new ImageView(this);
			dot.setId(i);
			dot.setScaleType(ImageView.ScaleType.FIT_XY);
			// Sizes here are raw pixels: each dot is 24 by 24 with 5 pixels of padding on every
			// side.
			dot.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
			dot.setPadding(5, 5, 5, 5);
			dot.setImageResource(R.drawable.ic_focus);
			ll_focus_indicator_container.addView(dot);
		}
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SpecialTopicActivity.this.finish();
			SpecialTopicActivity.this.overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	// 搜索按钮监听
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SpecialTopicActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The code is in arg1: 1 means a new list is ready, and 2 means the download or the
			// parse failed. Both carry their toast text in obj.
			switch (msg.arg1) {
			case 1:
				// Built again when an update brings another number of items than there are dots.
				if (!initfocus || ll_focus_indicator_container.getChildCount() != galleryContentBeansList.size()) {
					// 初始化轮播IMG
					ll_focus_indicator_container.removeAllViews();
					// Reset together with the rebuild, so the next selection does not look up a
					// dot id that no longer exists.
					preSelImgIndex = 0;
					InitFocusIndicatorContainer();
				}
				adapter.setList(galleryContentBeansList);
				adapter.notifyDataSetChanged();
				// Attached only after the dots exist, because the listener looks dots up by id.
				gallery.setOnItemSelectedListener(galleryListener);
				ShowToast.Showtoasts(getApplicationContext(), msg.obj.toString());
				
				break;
			case 2:
				ShowToast.Showtoasts(getApplicationContext(), msg.obj.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public class GetDataAsyncTasksk extends
			AsyncTask<Object, Object, String> {

		public GetDataAsyncTasksk() {
		}

		@Override
		protected String doInBackground(Object... arg0) {
			String path = (String) arg0[0];			
			// Only a result of 1 counts as a good download. Any other value posts message 2
			// without parsing.
			int result = DownloadXmlTOLocal.downloadXml(path);
			if (result == 1) {
				// Uses the same hashCode file name as initLocalData.
				String pathdirs = Urls.getDir + path.hashCode() + ".xml";
				try {
					List<ContentBean> conlist = contentParser.parserXml(pathdirs);
					// Uses the same 6-item cap as initLocalData. A parse exception also reports
					// failure. A new list: the adapter keeps the old one until message 1 hands
					// this one over on the UI thread.
					galleryContentBeansList = new ArrayList<ContentBean>();
					int size = conlist.size();
					if (size > 6) {
						for (int i = 0; i < 6; i++) {
							galleryContentBeansList.add(conlist.get(i));
						}
					} else {
						galleryContentBeansList = conlist;
					}
					// Message 1 carries the toast text that handler shows after updating the
					// banner.
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = "更新完成";
					handler.sendMessage(msg);

				} catch (Exception e) {
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = "更新失败";
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			} else {
				Message msg = new Message();
				msg.arg1 = 2;
				msg.obj = "更新失败";
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
	/**
	 * Parses the cached file for a path without downloading and applies the same six-item cap. It
	 * posts message 1 only when the file exists and parses; otherwise it posts nothing.
	 */
	public class ParserGetDataAsyncTasksk extends
	AsyncTask<Object, Object, String> {

	public ParserGetDataAsyncTasksk() {
	}

	@Override
	protected String doInBackground(Object... arg0) {
		String path = (String) arg0[0];
		String pathdirs = Urls.getDir
				+ path.hashCode() + ".xml";
		File file = new File(pathdirs);
		try {
			if (file.exists()) {
				List<ContentBean> conlist = contentParser.parserXml(pathdirs);
				
				galleryContentBeansList = new ArrayList<ContentBean>();
				int size = conlist.size();
				if (size > 6) {
					for (int i = 0; i < 6; i++) {
						galleryContentBeansList.add(conlist.get(i));
					}
				} else {
					galleryContentBeansList = conlist;
				}
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

}
