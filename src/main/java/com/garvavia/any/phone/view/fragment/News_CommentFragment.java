/*
 * Shows a pull-to-refresh list of news items for the first column it is given. The column's
 * address list holds one page of items per entry. onCreateView first fills the list from a cached
 * XML file for the first page, if that file exists. onResume and pull-down then start
 * GetDataAsyncTasksk in mode 1, which downloads and parses that page again. Pull-up goes through
 * getMoreData, which advances pageIndex and starts the task in mode 2 to append the next address's
 * page. The task runs off the main thread and reports back through handler, which swaps the
 * adapter's list and shows a toast.
 */
package com.garvavia.any.phone.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.data.util.ContentParser;
import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;
import com.garvavia.any.phone.view.adapter.AffairAdapter;
import com.garvavia.any.phone.view.ui.ShowDetialActivity;
import com.garvavia.any.phone.view.util.ShowToast;
import com.garvavia.any.phone.view.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class News_CommentFragment extends Fragment {
	private View view;
	private Context context;
	private XListView contentListView;
	private AffairAdapter adapter;
	private String path;

	/*因为地址List<String>里存入了多个子专辑的地址，在onLoadMore里用于存入更多地址实现滑动翻页加载*/
	private int pageIndex = 0;
	/**
	 * Address list of the first ListTitleBean. Entry 0 becomes path, and each later entry is one
	 * more page for pull-up. It stays null when that bean has no addresses.
	 */
	private List<String> address;
	private String path2;
	/**
	 * Only element 0 is read. A null or empty list leaves path null, so getData never starts a
	 * task.
	 */
	private List<ListTitleBean> titleBeansList = new ArrayList<ListTitleBean>();

	/**
	 * Shared by the task, handler and the click listener. The task replaces this reference instead
	 * of editing the list the adapter already holds.
	 */
	private List<ContentBean> contentBeansList = new ArrayList<ContentBean>();

	private ContentParser contentParser = new ContentParser();// 内容的XML解析器

	/**
	 * For the framework, which builds a fragment again with no arguments; the page then has
	 * no column and loads nothing.
	 */
	public News_CommentFragment() {
	}

	public News_CommentFragment(List<ListTitleBean> list) {
		titleBeansList = list;
	}

	/**
	 * msg.arg1 picks the action: 1 gives contentBeansList to the adapter, redraws and toasts
	 * msg.obj; 2 only toasts msg.obj; any other value does nothing. It runs on the looper of the
	 * thread that created the fragment.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.arg1) {
			case 1:
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				ShowToast.Showtoasts(context, msg.obj.toString());
				break;

			case 2:
				ShowToast.Showtoasts(context, msg.obj.toString());
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		context = inflater.getContext();
		view = inflater.inflate(R.layout.news_item, null);
		initLocalData();
		findView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each return to the page, so the first page is downloaded again and replaces what
		// initLocalData read from cache.
		getData(path, 1);
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	private void initLocalData() {
		address = new ArrayList<String>();
		if (titleBeansList != null && titleBeansList.size() > 0) {
			address = titleBeansList.get(0).getAddress();
			if (address != null && address.size() > 0) {
				// The cache file is named from this full URL's hashCode, the same name the task
				// parses after a download. This lets a page fetched on an earlier visit show
				// before the network answers.
				path = "http://mobile.portal.example" + address.get(0).trim();
				String pathdir = Urls.getDir + String.valueOf(path.hashCode())
						+ ".xml";
				File file = new File(pathdir);
				if (file.exists()) {
					try {
						// If parsing fails, the list stays empty until the download arrives.
						contentBeansList = contentParser.parserXml(pathdir);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	private void findView() {
		contentListView = (XListView) view.findViewById(R.id.content_listview);
		adapter = new AffairAdapter(context, contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true); // 上拉加载
		contentListView.setPullRefreshEnable(true); // 下拉刷新
		contentListView.setFooterDividersEnabled(false); // 不显示底部分隔线
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		                        long id) {
			Intent intent = new Intent(context, ShowDetialActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("SHOWBEAN",
					contentBeansList.get(position - 1));
			intent.putExtras(b);
			startActivity(intent);
		}
	};

	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// onLoad stops the pull indicators as soon as the task is queued; the list itself
			// changes later, when handler gets the result.
			getData(path, 1);
			onLoad();
		}

		@Override
		public void onLoadMore() {
			getMoreData();
			onLoad();
		}
	};

	public class GetDataAsyncTasksk extends
			AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {

			String path = (String) params[0];
			int code = (Integer) params[1];

			// Mode 1 replaces the whole list with a fresh copy of the first page; any other code
			// appends the page at path.
			if (code == 1) {
				// Reset so the next pull-up asks for address index 1 again.
				pageIndex = 0;
				int result = DownloadXmlTOLocal.downloadXml(path);
				if (result == 1) {
					// Parses the file named from path's hashCode, the same name initLocalData
					// looks up.
					String pathdirs = Urls.getDir + String.valueOf(path.hashCode()) + ".xml";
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
					pageIndex--;
				}
				if (result == 1) {
					if (Environment.MEDIA_MOUNTED.equals(Urls.getESD)) {
						File file = new File(Urls.getESD, "Anyang");
						if (!file.exists()) {
							file.mkdirs();
						}
					}
					try {
						String localpath = Urls.getDir
								+ String.valueOf(path.hashCode())
								+ ".xml";
						List<ContentBean> morelist = contentParser.parserXml(localpath);
						contentBeansList = new ArrayList<ContentBean>(contentBeansList); // 在副本上追加, 适配器的列表只在主线程更换
						contentBeansList.addAll(morelist);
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

	/**
	 * 加载更多 ；pageIndex++，自增1，读取下一个地址下的新闻列表
	 */
	private void getMoreData() {
		// pageIndex counts pages already requested. Index 0 was loaded as path, so the first call
		// asks for index 1. The count keeps growing past the end, and each extra call only shows
		// the toast.
		pageIndex++;
		if (address == null || pageIndex >= address.size()) {
			Message msg = new Message();
			msg.arg1 = 2;
			msg.obj = "没有更多的信息可以加载了";
			handler.sendMessage(msg);
		} else {
			if (address != null && address.size() > 0) {
				path2 = "http://mobile.portal.example" + address.get(pageIndex);
				// 第二个参数（非1 即是刷新后面的操作）
				getData(path2, 2);
			}
		}
	}

	private void getData(String path, int code) {
		// A null or empty path, as when no address was given, starts no task and sends no message.
		if (path != null && !"".equals(path)) {
			new GetDataAsyncTasksk().execute(path, code);
		}
	}

	/**
	 * Stops both pull indicators and sets the header's last-refresh label to the current local
	 * time in the pattern below.
	 */
	protected void onLoad() {
		// 设置刷新时间。此处格式化时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);
	}

}
