/*
 * Shows one news column as a pull-to-refresh list of content items, and opens a detail screen when
 * an item is tapped. The column's addresses come from the first title bean given to the
 * constructor. The first address is the refresh page, and each later address is one load-more
 * page. onCreateView fills the list from a cached XML file if one exists, and onResume then starts
 * a refresh. GetDataAsyncTasksk downloads and parses in the background, replaces or extends
 * contentBeansList, and posts a message that the handler turns into an adapter update and a toast;
 * pageIndex and contentBeansList are written by both threads.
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

public class News_HotspotFragment extends Fragment {

	private View view;
	private XListView contentListView;
	private int pageIndex = 0;
	/**
	 * path is the refresh URL, set once in initLocalData; path2 holds the latest load-more URL.
	 */
	private String path, path2;
	/**
	 * Address suffixes appended to the portal host; if this is null or empty, no path is built and
	 * nothing is downloaded.
	 */
	private List<String> address;
	private AffairAdapter adapter;
	private Context context;
	/**
	 * 这儿handler处理更新数据时候的提示
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 1 means new data is ready, so the adapter takes the current contentBeansList
			// and the list is swapped only on this thread; arg1 2 only shows the text; any other
			// arg1 is ignored.
			switch (msg.arg1) {
			case 1:// 刷新或者添加完成
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				ShowToast.Showtoasts(context, msg.obj.toString());
				break;
			case 2:// 刷新或添加失败
				ShowToast.Showtoasts(context, msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * 列表点击事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(context, ShowDetialActivity.class);
			Bundle b = new Bundle();
			// The bean index is one less than position, so position 1 opens the first item.
			b.putSerializable("SHOWBEAN",
					contentBeansList.get(position - 1));
			intent.putExtras(b);
			startActivity(intent);
		}
	};

	/**
	 * 上啦加载更多和下拉刷新事件
	 */
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {

			// onLoad runs right after the task is started, so the pull indicator closes before the
			// download finishes.
			getData(path, 1);
			onLoad();
		}

		@Override
		public void onLoadMore() {

			getMoreData();
			onLoad();
		}
	};
	private List<ListTitleBean> titleBeansList = new ArrayList<ListTitleBean>();
	private List<ContentBean> contentBeansList = new ArrayList<ContentBean>();
	private ContentParser contentParser = new ContentParser();

	/**
	 * For the framework, which builds a fragment again with no arguments; the page then has
	 * no column and loads nothing.
	 */
	public News_HotspotFragment() {
	}

	/**
	 * The list must be set before onCreateView, since initLocalData reads only its first element.
	 */
	public News_HotspotFragment(List<ListTitleBean> list) {
		super();
		this.titleBeansList = list;
	}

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
		// Refreshes on every resume, so cached items from initLocalData show first and are
		// replaced once a download succeeds.
		getData(path, 1);
		MobclickAgent.onPageStart("SplashScreen"); // 手动统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	/**
	 * 初始化列表名称
	 */
	private void initLocalData() {

		address = new ArrayList<String>();
		if (titleBeansList != null && titleBeansList.size() > 0) {
			// Only the first title bean is used; its first address, trimmed, becomes the refresh
			// URL.
			address = titleBeansList.get(0).getAddress();

			if (address != null && address.size() > 0) {
				path = "http://m.portal.example" + address.get(0).trim();
				// The cache file is named by the full URL's hashCode, the same name the task
				// builds after downloading; a hash of -42 gives Urls.getDir + "-42.xml".
				String pathdir = Urls.getDir + String.valueOf(path.hashCode())
						+ ".xml";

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

	/**
	 * 找到控件
	 */
	private void findView() {
		contentListView = (XListView) view.findViewById(R.id.content_listview);
		// The adapter starts with whatever initLocalData loaded, which may be an empty list.
		adapter = new AffairAdapter(context, contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true);
		contentListView.setPullRefreshEnable(true);
		contentListView.setFooterDividersEnabled(false);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}

	/**
	 * 
	 * @param path
	 *            下载地址
	 * @param code
	 *            code为1的时候代表下拉刷新
	 */
	private void getData(String path, int code) {
		// A null or empty path, as when the column has no address, starts no task.
		if (path != null && !"".equals(path)) {

			// code is boxed to Integer here and unboxed in doInBackground.
			new GetDataAsyncTasksk().execute(path, code);
		}
	}

	/**
	 * 加载下一个地址的数据
	 */
	private void getMoreData() {
		// pageIndex indexes address. Index 0 is the refresh address, so the first load-more takes
		// index 1. Past the last address only a message is sent, and pageIndex keeps growing.
		pageIndex++;
		if (address == null || pageIndex >= address.size()) {

			Message msg = new Message();
			// arg1 2 makes the handler show the text without touching the list.
			msg.arg1 = 2;
			msg.obj = "没有更多的信息可以加载了";
			handler.sendMessage(msg);
			return;
		}
		if (address != null && address.size() > 0) {

			path2 = "http://m.portal.example" + address.get(pageIndex);
			getData(path2, 2);
		}
	}

	/**
	 * 加载控件关闭
	 */
	protected void onLoad() {

		// Formats the time as year, month and day with Chinese unit characters, then three spaces,
		// then 24-hour time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);

		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);

	}

	/**
	 * 从网络下载文件
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			// params must be a String followed by an Integer, the order getData passes them in.
			String path = (String) params[0];
			int code = (Integer) params[1];
			if (code == 1) {// code为1的时候代表下拉刷新
				// Reset before downloading, so the next load-more asks for address index 1 again.
				pageIndex = 0;
				// downloadXml returns 1 on success; for a refresh, any other value gives the same
				// failure message.
				int result = DownloadXmlTOLocal.downloadXml(path);
				if (result == 1) {// 下拉刷新成功
					String pathdirs = Urls.getDir
							+ String.valueOf(path.hashCode()) + ".xml";
					try {
						// Replaces the whole list from the fresh file; the adapter sees it when
						// the handler receives arg1 1.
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

			} else {// 上拉加载更多
				// In this branch, 2 and 4 each get their own message and any other non-1 value
				// sends none.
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
						// The file of path, the URL this task downloaded; path2 may already name a
						// later page that a second pull asked for.
						String localpath = Urls.getDir
								+ String.valueOf(path.hashCode()) + ".xml";
						List<ContentBean> morelist = contentParser.parserXml(localpath);
						contentBeansList = new ArrayList<ContentBean>(contentBeansList); // 在副本上追加, 适配器的列表只在主线程更换
						// Old items stay first and the new page follows; for example, 10 items
						// plus a page of 8 gives 18.
						contentBeansList.addAll(morelist);
						// Clearing morelist does not shrink the list, since addAll copied its
						// references.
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

			// Results reach the UI only through handler messages; the task's own result is null.
			return null;
		}

	}

}
