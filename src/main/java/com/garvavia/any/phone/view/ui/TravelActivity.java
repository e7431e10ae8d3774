/*
 * Shows a grid of content items for the food or travel section, chosen by the "flag" extra.
 * onCreate reads the extras and looks for a cached XML file for the first address of the first
 * ListTitleBean passed as "INEED"; if one exists, it parses it into contentBeansList. It then
 * binds the grid to that list. Every onResume starts GetDataAsyncTasksk, which downloads the same
 * URL again and reparses it. The task posts a Message to handler, which swaps the new list into
 * the adapter on the main thread. The URL in path and the cache file name built from its hash must
 * match in both steps.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.data.util.ContentParser;
import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;
import com.garvavia.any.phone.view.adapter.TravelGridAdapter;
import com.garvavia.any.phone.view.util.ShowToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 旅游 或美食的 展示界面
 *
 */
public class TravelActivity extends Activity {
	private TravelGridAdapter adapter;
	private ContentParser contentParser;
	private ImageButton back, search;
	private GridView gridView;
	private TextView title;
	private List<String> address;
	private List<ListTitleBean> titleBeansList;
	private List<ContentBean> contentBeansList;
	private String flag = "";
	private String path;
	/**
	 * arg1 selects the action: 1 replaces the adapter's list with contentBeansList and refreshes,
	 * 2 only toasts. In both cases msg.obj carries the toast text. The Handler is created with the
	 * activity, so it runs on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				ShowToast.Showtoasts(getApplicationContext(),msg.obj.toString());
				break;
			case 2:
				ShowToast.Showtoasts(getApplicationContext(),msg.obj.toString());
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	private AdapterView.OnItemClickListener gridviewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(getApplicationContext(),
					ShowDetialActivity.class);
			Bundle bundle = new Bundle();
			// The grid position is used directly as the list index, and the clicked bean is passed
			// whole as a Serializable under "SHOWBEAN".
			bundle.putSerializable("SHOWBEAN", contentBeansList
					.get(arg2));
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
	};
	
	private View.OnClickListener searchClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(TravelActivity.this,SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
	};

	/**
	 * The order matters: init sets flag and initLocalData sets contentBeansList and path before
	 * findView uses them to pick the title and build the adapter.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel);
		init();
		initLocalData();
		findView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		flag = getIntent().getStringExtra("flag");
	}

	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the first, so the cached list shown by onCreate is
		// replaced once the download finishes.
		new GetDataAsyncTasksk().execute(path);
		MobclickAgent.onResume(this);
	}


	private void initLocalData() {
		address = new ArrayList<String>();
		contentBeansList = new ArrayList<ContentBean>();
		contentParser = new ContentParser();

		titleBeansList = (List<ListTitleBean>) getIntent().getSerializableExtra(
				"INEED");

		if (titleBeansList != null && titleBeansList.size() > 0) {
			address = titleBeansList.get(0).getAddress();
			if (address != null && address.size() > 0) {
				// The cache file is named from the URL's hashCode, and the task later rebuilds the
				// same name from the same path. For example, a hashCode of -42 gives Urls.getDir +
				// "-42.xml".
				path = "http://m.city-portal.example" + address.get(0).trim();
				String pathdir = Urls.getDir + path.hashCode() + ".xml";
				File file = new File(pathdir);
				// With no cache file, or if parsing fails, contentBeansList stays empty and the
				// grid starts blank until the download finishes.
				if(file.exists()){
					try {
						contentBeansList = contentParser.parserXml(pathdir);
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
		// Any flag other than "food" or "travel", including null, leaves the title blank.
		if ("food".equals(flag)) {
			title.setText("美食");
		} else if ("travel".equals(flag)) {
			title.setText("旅游");
		} else {
			title.setText("");
		}
		
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);

		gridView = (GridView) findViewById(R.id.travel_gridview);
		adapter = new TravelGridAdapter(this, contentBeansList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(gridviewClickListener);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	};
	

	/**
	 * 根据地址等数据进行内容的下载并加载
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {
		protected String doInBackground(Object... params) {
			String path = (String) params[0];
			// 将数据下载到本地并解析
			int result = DownloadXmlTOLocal.downloadXml(path);
			// Only a return of 1 from downloadXml counts as success; every other value sends the
			// failure message with arg1 2.
			if (result == 1) {
				String pathdirs = Urls.getDir + path.hashCode() + ".xml";
				try {
					// The parsed list replaces the field from the background thread, and the arg1
					// 1 message then hands it to the adapter.
					contentBeansList = contentParser.parserXml(pathdirs);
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
}
