/*
 * Shows one news special topic: a header with a picture and a summary above a pull-to-refresh list
 * of articles. The article pages come from the address list of the ListTitleBean passed in the
 * launching intent. onCreate fills contentBeansList from a cached XML copy of the first page, if
 * one exists, and binds it to AffairAdapter, and every onResume then starts a refresh.
 * GetDataAsyncTasksk downloads and parses off the main thread, replaces or extends
 * contentBeansList, and posts a Message to handler, which rebinds the adapter and shows a toast.
 * Pull-to-load-more walks address by pageIndex, one page per pull.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.data.util.ContentParser;
import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;
import com.garvavia.any.phone.view.util.ImageLoader;
import com.garvavia.any.phone.view.util.ShowToast;
import com.garvavia.any.phone.view.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新闻专题界面
 */
public class SpecialTopicPageActivity extends Activity {

	/**
	 * Items shown in the list; refresh and load more assign a new list object here, and handler
	 * passes it to the adapter.
	 */
	private List<ContentBean> contentBeansList;
	private ContentParser contentParser;
	private XListView contentListView;
	private AffairAdapter adapter;
	private ListTitleBean listTitleBean;
	/**
	 * Full URL of the first page, built from address[0]; stays null when the topic has no
	 * addresses, and getData then starts nothing.
	 */
	private String path;
	/**
	 * Full URL of the page most recently requested by load more.
	 */
	private String path2;
	private ImageButton back;
	private TextView title;
	private ImageButton search;
	private List<String> address;
	private ImageLoader loader;
	private ImageView headerImg;
	private TextView sumTv;
	/**
	 * Index into address of the last page requested. Page 0 is loaded by getData(path, 1), and
	 * getMoreData increments pageIndex before using it.
	 */
	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialtopic_item);
		initLocalData();
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData(path, 1);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 初始化本地数据
	private void initLocalData() {

		contentBeansList = new ArrayList<ContentBean>();

		contentParser = new ContentParser();

		loader = new ImageLoader(this);

		Intent intent = super.getIntent();
		// The launching intent must carry a ListTitleBean under "INEED"; its address list gives
		// the page URLs in order.
		listTitleBean = (ListTitleBean) intent
				.getSerializableExtra("INEED");

		address = listTitleBean.getAddress();

		if (address != null && address.size() > 0) {

			path = "http://m.portal.example" + address.get(0).trim();

			// The cache file name is Urls.getDir plus the URL's hashCode plus ".xml", the same
			// name GetDataAsyncTasksk reads after a download, so the last saved copy of page 0 is
			// shown until the refresh finishes.
			String pathdir = Urls.getDir + String.valueOf(path.hashCode())
					+ ".xml";
			File file = new File(pathdir);
			if (file.exists()) {

				try {

					// If parsing throws, the empty list created above stays in place.
					contentBeansList = contentParser.parserXml(pathdir);

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	}

	// 通用头部finByID
	private void findView() {

		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);

		title = (TextView) findViewById(R.id.top_title);
		title.setText("专题");

		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		
		View view = LayoutInflater.from(this).inflate(R.layout.apecit, null);
		headerImg = (ImageView) view.findViewById(R.id.specialtop_page_img);
		// The header picture is the second entry of getImageurl, so the bean must carry at least
		// two image URLs.
		String url = "http://m.portal.example"
				+ listTitleBean.getImageurl().get(1).trim();
		loader.DisplayImage(url, headerImg);
		sumTv = (TextView) view.findViewById(R.id.specialtop_page_sumTv);
		String prop = listTitleBean.getProp1().trim();
		// 设置摘要字体颜色
		String source = "<font color='#2D76A9'>摘要:</font>" + prop;
		sumTv.setText(Html.fromHtml(source));
		
		contentListView = (XListView) findViewById(R.id.content_listview);
		/** 添加头部 **/
		contentListView.addHeaderView(view);
		contentListView.setHeaderDividersEnabled(false);

		// The adapter starts on the same list object as contentBeansList; later changes reach it
		// through setList in handler.
		adapter = new AffairAdapter(SpecialTopicPageActivity.this,
				contentBeansList);
	
		
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true);
		contentListView.setPullRefreshEnable(true);
		// 设置脚部
		contentListView.setFooterDividersEnabled(false);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. arg1 1 means new data: rebind to contentBeansList, refresh the rows and
	 * toast msg.obj; arg1 2 only toasts msg.obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				ShowToast.Showtoasts(getApplicationContext(), msg.obj
						.toString());
				break;
			case 2:
				ShowToast.Showtoasts(getApplicationContext(), msg.obj
						.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 返回按钮
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	/**
	 * 搜索按钮
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(SpecialTopicPageActivity.this,
					SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	};

	/**
	 * ListView条目点击事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// Rows map to contentBeansList at position minus 2, so tapping position 3 opens item
			// 1; position 1 is the header with the picture and summary and opens nothing.
			if (position != 1) { // 转向新闻详情点击事件
				Intent intent = new Intent(getApplicationContext(),
						ShowDetialActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("SHOWBEAN",
						contentBeansList.get(position - 2));
				intent.putExtras(b);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}

	};

	/**
	 * 刷新和加载接口
	 */
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			getData(path, 1);
			// onLoad runs right after the task is started, so the pull indicator stops before the
			// download ends.
			onLoad();
		}

		@Override
		public void onLoadMore() {
			getMoreData();
			onLoad();
		}
	};

	/**
	 * Builds the list rows: a thumbnail from the bean's first image URL, the publish time, and the
	 * name, shown gray when the bean is marked as history and black otherwise.
	 */
	class AffairAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ContentBean> list = new ArrayList<ContentBean>();
		private ImageLoader mImageLoader;

		public AffairAdapter(Context context, List<ContentBean> list) {
			super();
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			this.mImageLoader = new ImageLoader(context);
		}

		@Override
		public int getCount() {
			// Counts whichever list was last given by the constructor or setList.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				// Rows are inflated once and reused; Holder caches the three child views in the
				// row's tag.
				convertView = inflater.inflate(R.layout.content_list1, null);

				holder.iv_content_list = (ImageView) convertView
						.findViewById(R.id.iv_content_list);

				holder.tv_content_content_list = (TextView) convertView
						.findViewById(R.id.tv_content_content_list);
				holder.tv_content_title_list = (TextView) convertView
						.findViewById(R.id.tv_content_title_list);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ContentBean bean = list.get(position);
			if (bean != null) {
				// Each bean needs at least one image URL and a non-null pubtime and name, since
				// they are read and trimmed here.
				String path = bean.getImageurl().get(0).trim();
				String url = "http://m.portal.example" + path;
				mImageLoader.DisplayImage(url, holder.iv_content_list);
				holder.tv_content_content_list.setText(bean.getPubtime()
						.trim());
				String content_list = bean.getName().trim();
				holder.tv_content_title_list.setText(content_list);

				if (bean.isHISTORY()) {
					holder.tv_content_title_list
							.setTextColor(Color.GRAY);
					holder.tv_content_title_list
							.setText(content_list);
				} else {
					holder.tv_content_title_list
							.setTextColor(Color.BLACK);
					holder.tv_content_title_list
							.setText(content_list);
				}
			}
			// The list's divider height is set on every bind: -1 while binding position 0, 1 for
			// any other position.
			if(position == 0){  
			     contentListView.setDividerHeight(-1);  
			}else{  
			     contentListView.setDividerHeight(1);  
			} 
			
			return convertView;
		}

		public List<ContentBean> getList() {
			return list;
		}

		public void setList(List<ContentBean> list) {
			this.list = list;
		}

		private class Holder {
			ImageView iv_content_list;
			TextView tv_content_content_list;
			TextView tv_content_title_list;
		}
	}

	/**
	 * Downloads one page with arg0[0] as the URL and arg0[1] as the mode: 1 is a refresh that
	 * replaces the list, and any other value loads one more page and appends it. Results reach the
	 * screen only through handler; doInBackground returns null and no onPostExecute is overridden.
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... arg0) {
			String path = (String) arg0[0];
			int code = (Integer) arg0[1];
			if (code == 1) {
				pageIndex = 0;
				// A downloadXml result of 1 means the XML was saved locally; any other result here
				// gives the "update failed" toast.
				int result = DownloadXmlTOLocal.downloadXml(path);
				if (result == 1) {
					String pathdirs = Urls.getDir
							+ String.valueOf(path.hashCode()) + ".xml";
					try {
						// A refresh discards everything loaded so far, including appended pages,
						// and pageIndex goes back to 0 above.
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
				// 加载更多
				int result = DownloadXmlTOLocal.downloadXml(path);
				if (result != 1) {
					// not downloaded: the next pull asks for this page again
					pageIndex--;
				}
				if (result == 1) {


					if (Environment.MEDIA_MOUNTED.equals(Urls.getESD)) {
						File file = new File(Urls.getESD, "Anyang");
						if (!file.exists())// 判断文件目录是否存在
							file.mkdirs();
					}
					try {
						// The file of path, the URL this task downloaded; path2 may already name a
						// later page that a second pull asked for.
						String localpath = Urls.getDir
								+ String.valueOf(path.hashCode()) + ".xml";
						List<ContentBean> morelist = contentParser.parserXml(localpath);
						// New items are appended to a copy of the list, and message arg1 = 1 then
						// rebinds the adapter to it.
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
	 * 获取更多数据的方法
	 */
	private void getMoreData() {
		// pageIndex is incremented before the bound check. With 3 addresses, pulls load address[1]
		// and then address[2], and every later pull shows the "no more" toast while pageIndex keeps
		// growing.
		pageIndex++;
		if (address == null || pageIndex >= address.size()) {
			Message msg = new Message();

			msg.arg1 = 2;
			msg.obj = "没有更多的信息可以加载了";
			handler.sendMessage(msg);
		} else {
			// Always true at this point, since the branch above already handled a null address.
			if (address != null && address.size() > 0) {
				// Unlike page 0, this address is not trimmed.
				path2 = "http://m.portal.example" + address.get(pageIndex);
				getData(path2, 2);
			}
		}
	}

	protected void onLoad() {
		// Stops both pull indicators and stamps the list with the current time as year, month, day
		// and 24-hour time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);
	}

	/**
	 * 执行异步任务获取数据的方法
	 * @param path 路径
	 * @param code 类别
	 */
	private void getData(final String path, final int code) {
		// A null or empty path starts nothing; any other call starts a new task, and earlier tasks
		// are not cancelled.
		if (path != null && !"".equals(path)) {
			GetDataAsyncTasksk asyncTasksk = new GetDataAsyncTasksk();
			asyncTasksk.execute(path, code);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the right-slide transition, and the key still goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
