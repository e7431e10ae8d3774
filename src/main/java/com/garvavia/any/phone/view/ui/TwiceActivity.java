/*
 * Shows the business news list in a pull-to-refresh XListView. Its pages come from the address
 * list of the first ListTitleBean passed as "INEED", and each page's download is cached in a file
 * named from its URL's hashCode. A refresh, and every onResume, starts GetDataAsyncTasksk with
 * code 1, which resets addressIndex and replaces contentBeansList. Load-more advances addressIndex
 * and starts the task with code 2, which appends the parsed page. Either way the task reports
 * through handler, whose arg1 1 hands the current list to the adapter on the main thread.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.data.util.ContentParser;
import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;
import com.garvavia.any.phone.view.adapter.AffairAdapter;
import com.garvavia.any.phone.view.util.ShowToast;
import com.garvavia.any.phone.view.widget.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 商讯的 展示界面
 *
 */
public class TwiceActivity extends Activity {
	private AffairAdapter adapter;
	private ContentParser contentParser;

	private ImageButton back, search;
	private XListView contentListView;
	private TextView title;

	private List<String> address;
	private List<ListTitleBean> titleBeansList;
	private List<ContentBean> contentBeansList;

	/**
	 * Index into address of the last page requested; 0 is the first page, whose URL is in path.
	 * getMoreData changes it on the main thread and the task changes it in the background.
	 */
	private int addressIndex = 0;
	private String flag = "";

	/**
	 * path holds the first page's URL and path2 the most recent load-more URL.
	 */
	private String path, path2;
	/**
	 * arg1 1 sets the adapter's list to contentBeansList and refreshes it before toasting msg.obj;
	 * arg1 2 only toasts.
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
	
	private View.OnClickListener backClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			TwiceActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
	};
	
	private View.OnClickListener searchClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(TwiceActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twice);
		init();
		initLocalData();
		findView();
	}

	private void init() {
		flag = getIntent().getStringExtra("flag");

	}

	protected void onResume() {
		super.onResume();
		// getData skips the request while path is null or empty, which is the case when no address
		// came in the extras.
		getData(path, 1);
	}

	/**
	 * 首次进入请求本地数据出来填充到页面
	 */
	private void initLocalData() {
		address = new ArrayList<String>();
		contentBeansList = new ArrayList<ContentBean>();
		contentParser = new ContentParser();

		titleBeansList = (List<ListTitleBean>) getIntent().getSerializableExtra(
				"INEED");

		if (titleBeansList != null && titleBeansList.size() > 0) {
			address = titleBeansList.get(0).getAddress();
			if (address != null && address.size() > 0) {
				// Only this first address is trimmed; getMoreData builds load-more URLs from the
				// address as stored.
				path = "http://m.city-portal.example" + address.get(0).trim();
				String pathdir = Urls.getDir + path.hashCode() + ".xml";
				File file = new File(pathdir);
				if (file.exists()) {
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
		// Only the flag "twice" gives a title; anything else, null included, leaves it blank.
		if ("twice".equals(flag)) {
			title.setText("商讯");
		} else {
			title.setText("");
		}
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);

		contentListView = (XListView) findViewById(R.id.content_listview);
		adapter = new AffairAdapter(this, contentBeansList);
		contentListView.setAdapter(adapter);

		// Both pull directions are enabled and call onRefresh and onLoadMore of listViewListener.
		contentListView.setPullLoadEnable(true);
		contentListView.setPullRefreshEnable(true);
		contentListView.setFooterDividersEnabled(false);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}

	private void getData(String path, int code) {
		if (path != null && !"".equals(path)) {
			// The params travel as Object, so code is autoboxed here and unboxed in
			// doInBackground, which expects exactly these two values in this order.
			new GetDataAsyncTasksk().execute(path, code);
		}

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(getApplicationContext(),
					ShowDetialActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("SHOWBEAN",
					contentBeansList.get(arg2 - 1));
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	/**
	 * 根据地址等数据进行内容的下载并加载
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {
		protected String doInBackground(Object... params) {
			String path = (String) params[0];
			int code = (Integer) params[1];

			if (code == 1) {
				// A refresh restarts paging, so the next load-more fetches address[1] again.
				addressIndex = 0;
				int result = DownloadXmlTOLocal.downloadXml(path);
				if (result == 1) {
					String pathdirs = Urls.getDir + path.hashCode() + ".xml";
					try {
						contentBeansList = contentParser.parserXml(pathdirs);
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = "更新完成";
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.arg1 = 2;
						msg.obj = "更新失败";
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = "更新失败";
					handler.sendMessage(msg);
				}
			} else {
				int result = DownloadXmlTOLocal.downloadXml(path);
				if (result != 1) {
					// not downloaded: the next pull asks for this page again
					addressIndex--;
				}
				if (result == 1) {
					if (Environment.MEDIA_MOUNTED.equals(Urls.getESD)) {
						File file = new File(Urls.getESD, "Anyang");
						if (!file.exists()) {
							file.mkdirs();
						}
					}
					try {
						// The file of path, the URL this task downloaded; path2 may already name a
						// later page that a second pull asked for.
						String localpath = Urls.getDir
								+ String.valueOf(path.hashCode()) + ".xml";
						List<ContentBean> morelist = contentParser.parserXml(localpath);
						contentBeansList = new ArrayList<ContentBean>(contentBeansList); // 在副本上追加, 适配器的列表只在主线程更换
						contentBeansList.addAll(morelist);
						// morelist has already been copied into contentBeansList, so clearing it
						// leaves the new list intact.
						morelist.clear();
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = "加载更多完成";
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.arg1 = 2;
						msg.obj = "加载失败!";
						handler.sendMessage(msg);
					}
				} else if (result == 2) {
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = "网络连接失败,请检查您网络是否可用!";
					handler.sendMessage(msg);
				} else if (result == 4) {
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = "很抱歉,没加载到最新信息!";
					handler.sendMessage(msg);
				}
			}

			return null;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getMoreData() {
		// The index is incremented before use, so the first load-more fetches address[1]. With 3
		// addresses, two load-mores fetch indexes 1 and 2, and the third reports nothing more. A
		// refresh sets the index back to 0.
		addressIndex = addressIndex + 1;
		// The null check comes first, so size() is only called on a non-null list. Past the end,
		// no task starts and addressIndex stays raised, so each later load-more raises it again
		// and shows the same message until a refresh resets it.
		if (address == null || addressIndex >= address.size()) {
			Message msg = new Message();
			msg.arg1 = 2;
			msg.obj = "没有更多的信息可以加载了";
			handler.sendMessage(msg);
		} else {
			if (address != null && address.size() > 0) {
				path2 = "http://m.city-portal.example" + address.get(addressIndex);
				getData(path2, 2);
			}
		}
	}

	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// onLoad runs right after the task is started, so the pull indicator ends without
			// waiting for the download.
			getData(path, 1);
			onLoad();
		}

		@Override
		public void onLoadMore() {
			getMoreData();
			onLoad();
		}
	};

	/**
	 * Stops both the refresh and the load-more animation and shows the current time, in the
	 * pattern below, as the last refresh time.
	 */
	protected void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);
	}

}
