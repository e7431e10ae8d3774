/*
 * Shows a news list with pull-to-refresh and load-more, built from the title list passed to the
 * constructor. The first address of the first title becomes path: it is read from its cache file
 * on view creation and downloaded again on each resume or refresh. Load-more walks later addresses
 * through pageIndex. GetDataAsyncTasksk does the work: code 1 replaces the content list, any other
 * code appends to a copy of it. In both cases the handler then rebinds the adapter on its own
 * thread and shows a toast.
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

/**
 * 新闻 时政
 * 
 * 
 */
public class News_AffairFragment extends Fragment {
	private Context context;
	private View view;

	private ContentParser contentParser;
	private List<String> address; // 一级地址
	private List<ContentBean> contentBeansList; // 新闻内容列表
	private XListView contentListView;
	private AffairAdapter adapter; // 适配器
	/**
	 * path is the first page address; path2 holds the latest load-more address.
	 */
	private String path;
	private String path2;
	// 已加载到的地址下标
	private int pageIndex = 0;
	/**
	 * arg1 1 rebinds the adapter to contentBeansList and toasts; arg1 2 only shows the message in
	 * obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				ShowToast.Showtoasts(context, msg.obj.toString());
				break;
			case 2:
				ShowToast.Showtoasts(context, msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};

	public News_AffairFragment() {
	}

	// 声明接收一级标题列表的construction
	private List<ListTitleBean> titleBeansList;

	/**
	 * Creates the empty content list and the parser that initLocalData and findView use later.
	 */
	public News_AffairFragment(List<ListTitleBean> list) {
		this.contentBeansList = new ArrayList<ContentBean>();
		this.contentParser = new ContentParser();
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

	// fragment再次获得焦点时刷新数据
	@Override
	public void onResume() {
		super.onResume();
		// If no title or address was given, path stays null and getData starts nothing.
		getData(path, 1);
		// 统计
		MobclickAgent.onPageStart("SplashScreen"); // 手动统计页面("SplashScreen"为页面名称，可自定义)

	}

	public void onPause() {
		super.onPause();
		// 统计
		MobclickAgent.onPageEnd("SplashScreen");
	}

	// 获取本地缓存的xml数据
	private void initLocalData() {
		// address stays this empty list unless the first title supplies one.
		address = new ArrayList<String>();
		if (titleBeansList != null && titleBeansList.size() > 0) {
			address = titleBeansList.get(0).getAddress();
			if (address != null && address.size() > 0) {
				// The trimmed first address is appended to the host; the hash of the result names
				// the cache file read below.
				path = "http://m.media.example" + address.get(0).trim();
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

	// 适配数据
	private void findView() {
		contentListView = (XListView) view.findViewById(R.id.content_listview);
		// 适配器
		adapter = new AffairAdapter(context, contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true);
		contentListView.setPullRefreshEnable(true);
		contentListView.setFooterDividersEnabled(false);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}

	/*
	 * 请求网络数据
	 */
	private void getData(String path, int code) {
		// A null or empty path starts no task and shows no toast.
		if (path != null && !"".equals(path)) {
			new GetDataAsyncTasksk().execute(path, code);
		}
	}

	/*
	 * 加载更多
	 */
	private void getMoreData() {
		// pageIndex is incremented before use, so the first load-more fetches address.get(1);
		// address.get(0) is the page loaded by refresh. With 3 addresses, load-more fetches
		// indices 1 and 2, and the third call reaches 3 and only shows the no-more message.
		// A refresh sets pageIndex back to 0.
		pageIndex++;
		// The null check means a missing address list also gets the no-more message.
		if (address == null || pageIndex >= address.size()) {
			Message msg = new Message();
			msg.arg1 = 2;
			msg.obj = "没有更多的信息可以加载了";
			handler.sendMessage(msg);
		}else {
			if (address != null && address.size() > 0) {
				path2 = "http://m.media.example" + address.get(pageIndex);
				getData(path2, 2);
			}
		}

	}

	/**
	 * 新闻具体内容点击事件
	 */
	// 给listview设置监听事件,以便对用户的单击事件进行响应
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			/*
			 * 由于增加listview刷新头文件 且刷新头文件 在listview的头部 之前相应的click点击到的为头部 *
			 * 所以position-1 就需要手动减一，防止报指针越界 当position = 0为刷新头文件*
			 */
			Intent intent = new Intent(context, ShowDetialActivity.class);
			Bundle b = new Bundle();
			// The tapped item is passed under the key SHOWBEAN as a Serializable extra.
			b.putSerializable("SHOWBEAN", contentBeansList.get(position - 1));
			intent.putExtras(b);
			startActivity(intent);
		}
	};
	/*
	 * 监听下拉刷新和加载更多
	 */
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
		public void onRefresh() {
			// 刷新数据
			getData(path, 1);
			// onLoad runs as soon as the task is started, so the header stops before the download
			// ends; the list changes later, when the handler gets the result.
			onLoad();
		}

		public void onLoadMore() {
			getMoreData();
			onLoad();
		}
	};
	/**
	 * Stops both the refresh header and the load-more footer, then sets the current time as the
	 * refresh time, year-month-day first and then hours:minutes:seconds.
	 */
	protected void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy年MM月dd日   HH:mm:ss");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);
	}

	// 点击刷新的时候请求数据是在子线程中进行的
	public class GetDataAsyncTasksk extends
			AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			String path = (String) params[0];
			// The int given to execute arrives boxed as an Integer; 1 means refresh and every
			// other value is handled as load-more.
			int code = (Integer) params[1];
			if (code == 1) {
				// Reset before downloading, so even a refresh that fails makes the next load-more
				// start again at the second address.
				pageIndex = 0;
				int result = DownloadXmlTOLocal.downloadXml(path);
				if (result == 1) {
					String pathdirs = Urls.getDir
							+ String.valueOf(path.hashCode()) + ".xml";
					try {
						// The refreshed first page replaces everything earlier load-more calls
						// appended.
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
				if(result == 1){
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
						// Clearing morelist leaves contentBeansList intact, because addAll already
						// copied the element references.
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
				}else {
					// On load-more, results other than 1, 2 and 4 post no message, though
					// pageIndex has already been stepped back.
					if(result==2){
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
			}
			return null;
		}
	}

}
