/*
 * Shows a pull-to-refresh list of content items parsed from XML pages whose addresses come from
 * the ListTitleBean passed as "INEED". At creation a cached copy of the first page, named by the
 * URL's hashCode under Urls.getDir, is parsed so the list appears before any network call. Each
 * onResume and each pull-down downloads that page again, and each pull-up loads the next address.
 * GetDataAsyncTasksk downloads and parses on a background thread, replaces contentBeansList and
 * posts a Message to handler. On the main thread, arg1 1 gives the adapter the new list and shows
 * a toast, and arg1 2 only shows the toast.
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DemandPagesActivity extends Activity {
	
	private ImageButton back;
	private TextView  title;
	private ImageButton search;
	private XListView contentListView;
	/**
	 * Current items; the background task replaces this reference, and handler passes it to the
	 * adapter.
	 */
	private List<ContentBean> contentBeansList;
	private ListTitleBean listTitleBean;
	/**
	 * Page addresses: index 0 is the first page, and later indexes are the pages fetched by load
	 * more.
	 */
	private List<String> address;
	private ContentParser contentParser;
	/**
	 * URL of the first page; path2 holds the URL of the latest load-more page.
	 */
	private String path;
	private String path2;
	private AffairAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demand_page);
		
		initLocalData();
		findView();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen downloads the first page again, and the refresh replaces the
		// list with that page alone.
		getData(path, 1);
		 MobclickAgent.onResume(this);
		System.out.println("onResume");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 加载本地数据
	 */
	private void initLocalData(){
		contentBeansList = new ArrayList<ContentBean>();
		contentParser = new ContentParser();
		// address may be null or empty; path then stays null and getData never starts a download.
		listTitleBean = (ListTitleBean) getIntent().getSerializableExtra("INEED");
		address = listTitleBean.getAddress();
		if(address != null && address.size() > 0){
			//拼连接
			path = "http://m.news.example" + address.get(0).trim();
			// This is the same file name the task parses after a download, so this step reads what
			// an earlier download left there.
			String pathdir = Urls.getDir+String.valueOf(path.hashCode())+".xml";
			File file = new File(pathdir);
			if(file.exists()){
				try {
					//布局资源加载本地数据
					contentBeansList =contentParser.parserXml(pathdir);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 控件加载数据
	 */
	private void findView(){
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		title = (TextView) findViewById(R.id.top_title);
		title.setText("点播");
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		contentListView = (XListView) findViewById(R.id.demand_page_listview);
		// The adapter starts with the cached items, or with an empty list when there is no cache
		// or parsing failed.
		adapter = new AffairAdapter(this ,contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true);
		contentListView.setPullRefreshEnable(true);
		contentListView.setFooterDividersEnabled(false);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
		
	}
private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getApplicationContext(), ShowDetialActivity.class);
			Bundle b = new Bundle();
			// position is one ahead of the index in contentBeansList, so position 1 opens the
			// first item.
			b.putSerializable("SHOWBEAN", contentBeansList.get(position-1));
			intent.putExtras(b);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			getData(path, 1);
			// onLoad runs right after the task starts, so the indicator stops before the data
			// arrives.
			onLoad();
			
		}

		@Override
		public void onLoadMore() {
			getMoreData();
			onLoad();
		}
	};
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {// 返回主页面
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {// 跳转到搜索界面
			Intent intent = new Intent();
			intent.setClass(DemandPagesActivity.this,SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	};
	


	/**
	 * 异步加载网络数据
	 * @param path
	 * @param code 1为刷新, 2为加载更多
	 */
	private void getData(String path ,int code){
		// Nothing starts when the path is null or empty, which happens when the bean had no
		// addresses.
		if(path != null && !"".equals(path)){
			new GetDataAsyncTasksk().execute(path,code);
		}
		
	}

	/**
	 * 获得更多数据
	 */
	private int pageIndex = 0;
	private void getMoreData(){
		// A refresh sets pageIndex back to 0. Once it reaches address.size(), every later pull
		// only shows the "no more" message.
		pageIndex++;
		// With three addresses, the first two pulls load addresses 1 and 2; the third pull makes
		// pageIndex 3 and only posts the message.
		if(address == null || pageIndex >= address.size()){
			Message msg = new Message();
			msg.arg1 = 2;
			msg.obj = "没有更多的信息可以加载了";
			handler.sendMessage(msg);
			return;
		}
		if(address != null && address.size() > 0){
			//拼连接
			path2 = "http://m.news.example" + address.get(pageIndex);
			getData(path2, 2);
		}
		
	}
	/**
	 * 
	 * 方法:onLoad
	 * 注释:界面刷新
	 * 参数/返回值:void
	 */
	protected void onLoad() {
		// Stops both pull indicators and shows the current time as the last refresh time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);
	}
	
	/**
	 * 类名:GetDataAsyncTasksk.java </p> 
	 *功能描述: 异步加载[本地数据]
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String>{

		@Override
		protected String doInBackground(Object... params) {
			String path = (String) params[0];//得到网址
			// Code 1 reloads the first page and resets pageIndex; any other code appends one page.
			int code = (Integer) params[1];//加载生成code,控制刷新
			if(code == 1){//刷新
				// Written on the background thread, while getMoreData reads and writes it on the
				// main thread.
				pageIndex = 0;
				int result = DownloadXmlTOLocal.downloadXml(path);//下载写入文件中
				if(result == 1){
					String pathdirs = Urls.getDir+String.valueOf(path.hashCode())+".xml";
					try {
						// Replaces the whole list; the adapter receives it only when handler
						// handles the arg1 1 message.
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
				}else{
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = "更新失败";
					handler.sendMessage(msg);
				}
			}else{
				int result = DownloadXmlTOLocal.downloadXml(path);//下载写入文件中
				if (result != 1) {
					// not downloaded: the next pull asks for this page again
					pageIndex--;
				}
				// Result 1 appends the page, and results 2 and 4 each post their own toast; any
				// other result posts no message.
				if(result == 1){
					//没SDcard不可用。。。
					if(android.os.Environment.MEDIA_MOUNTED.equals(Urls.getESD)){
						File file = new File(Urls.getESD,"Anyang");
						if(!file.exists()){
							file.mkdirs();
						}
					}
					try{
						// The file of path, the URL this task downloaded; path2 may already name a
						// later page that a second pull asked for.
						String localpath = Urls.getDir+String.valueOf(path.hashCode())+".xml";
						List<ContentBean> morelist = contentParser.parserXml(localpath);
						contentBeansList = new ArrayList<ContentBean>(contentBeansList); // 在副本上追加, 适配器的列表只在主线程更换
						contentBeansList.addAll(morelist);
						morelist.clear();
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = "加载更多完成";
						handler.sendMessage(msg);
					}catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.arg1 = 2;
						msg.obj = "加载失败!";
						handler.sendMessage(msg);
					}
				}else if(result == 2){
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = "网络连接失败,请检查您网络是否可用!";
					handler.sendMessage(msg);
				}else if(result == 4){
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
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch the adapter.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.arg1){
			case 1:
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				ShowToast.Showtoasts(getApplicationContext(), msg.obj.toString());
				break;
			case 2 :
				ShowToast.Showtoasts(getApplicationContext(), msg.obj.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Back closes the screen with the slide-right animation and still passes the key on to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	}
