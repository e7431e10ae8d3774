/*
 * News list screen: the first ListTitleBean in the "INEED" extra supplies relative paths, each
 * appended to a fixed host to form one page URL. A cached XML copy of page 0 is parsed at
 * creation. Every onResume or pull-to-refresh downloads page 0 again, while pulling up loads the
 * next path and appends it. Downloads and parsing run in GetDataAsyncTasksk, and results reach the
 * UI thread through handler, which alone hands contentBeansList to the adapter. pageNum is shared
 * by getMoreData and the task and tracks the last page loaded.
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
import android.widget.Button;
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

/**
 * 最新爆料
 *
 */
public class LatestRevelationsActivity extends Activity {

private TextView title;
	
	// 头部监听控件
	private ImageButton back;
	private Button search;
	
	// itemView 中的控件
	private XListView contentListView;
	
	/**
	 * URL of page 0. It stays null when the extra has no addresses, which makes every refresh a
	 * no-op.
	 */
	private String path;
	private String path2;
	/**
	 * Relative page paths, where index i is page i, so the list's size bounds load-more.
	 */
	private List<String> address;
	
	private List<ListTitleBean> titleBeansList;
	private List<ContentBean> contentBeansList;
	
	private ContentParser contentParser;
	
	private AffairAdapter adapter;
	
	/**
	 * Index into address of the last page loaded; a refresh resets it to 0.
	 */
	private int pageNum = 0; // 用来控制加载更多时会用到
	
	/**
	 * Created on the UI thread, so messages are handled there. arg1 1 means contentBeansList holds
	 * new data for the adapter; 2 means show the toast text only. obj always carries the toast
	 * text.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			case 1 :
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				ShowToast.Showtoasts(getApplicationContext(), msg.obj.toString());
				break;
			case 2 :
				ShowToast.Showtoasts(getApplicationContext(), msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.latestrevelation);
		
		initLocalData();
		findView();
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		
		getData(path,1);
		MobclickAgent.onResume(this);
	};
	
	/**
	 * Runs before findView so that the adapter starts with the cached items. The cache file name
	 * is the URL's hashCode plus .xml under Urls.getDir, the same name the task parses after a
	 * download. A parse error leaves the list empty.
	 */
	private void initLocalData(){
		contentBeansList = new ArrayList<ContentBean>();
		contentParser = new ContentParser();
		titleBeansList = (List<ListTitleBean>) this.getIntent().getSerializableExtra("INEED");
		if(titleBeansList != null && titleBeansList.size() > 0){
			address = titleBeansList.get(0).getAddress();
			if(address != null && address.size() > 0){
				path = "http://m.media.example"+address.get(0).trim();
				String pathdir =Urls.getDir +String.valueOf(path.hashCode()) + ".xml";
				
				File file = new File(pathdir);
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
	
	private void findView(){
		back = (ImageButton)findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		
		title = (TextView)findViewById(R.id.top_title);
		title.setText("最新爆料");
		
		search = (Button)findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		
		contentListView = (XListView)findViewById(R.id.content_listview);
		adapter = new AffairAdapter(this, contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true); // 是否可以加载更多
		contentListView.setPullRefreshEnable(true); // 是否可以刷新更新
		contentListView.setFooterDividersEnabled(false);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}
	
	// 获取数据
	private void getData(String path,int code){
		// A null or empty path skips the request. Code 1 refreshes page 0; code 2 appends the page
		// at path.
		if(path!=null&&!"".equals(path)){
			new GetDataAsyncTasksk().execute(path,code);
			
		}
	}
	
	// 更多事件处理
	private void getMoreData(){
		// Example with three addresses: the first pull-up asks for address[1] and the second for
		// address[2]. The third reaches 3 and only shows the no-more toast. pageNum keeps growing
		// on further pulls until a refresh resets it. Unlike page 0, these paths are not trimmed.
		pageNum 
		= pageNum + 1;
		if(address == null || pageNum >= address.size()){
			Message msg =new Message();
			msg.arg1 = 2;
			msg.obj = "没有更多的信息可以加载了";
			handler.sendMessage(msg);
		} else {
			if(address != null && address.size() > 0){
				path2 = "http://m.media.example"+address.get(pageNum);
				getData(path2,2);
			}
			 
		}
	}
	
	
	/**
	 * Stops both list spinners and stamps the time. listViewListener calls it right after starting
	 * the task, so the spinners stop before the download finishes.
	 */
	protected void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String refreshTime = formatter.format(curDate);
		
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(refreshTime);
	}
	
	/**
	 * 返回
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	/**
	 * 搜索Activity
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(LatestRevelationsActivity.this, DroksActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	/**
	 * ListView 的 监听事件处理
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position is one more than the data index, so row 1 opens element 0. The bean is
			// passed as a Serializable under SHOWBEAN.
			Intent intent = new Intent(getApplicationContext(),ShowDetialActivity.class);
			Bundle b = new Bundle();
			// 把item的数据传递过去
			b.putSerializable("SHOWBEAN", contentBeansList.get(position-1));
			intent.putExtras(b);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
		}
		
	};
	
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener(){

		@Override
		public void onRefresh() {
			getData(path,1);
			onLoad();
		}

		@Override
		public void onLoadMore() {
			getMoreData();
			onLoad();
		}
		
	};
	
	/**
	 * params are a path String and an Integer code, in that order. The task returns null and
	 * reports only through handler messages.
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object,String> {

		@Override
		protected String doInBackground(Object... params) {
			String path = (String)params[0];
			int code = (Integer)params[1];
			if(code==1){ // 刷新时的更新
				// Written from the background thread; a refresh restarts paging at page 0.
				pageNum = 0;
				
				// Only result 1 leads to parsing the cached copy; any other value reports an
				// update failure.
				int result =  DownloadXmlTOLocal.downloadXml(path);
				
				if(result == 1){
					String pathdirs = Urls.getDir + String.valueOf(path.hashCode()) + ".xml";
					try {
						// Replaces the list reference; handler case 1 then passes this new list to
						// the adapter.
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
				
			} else { // 更多 加载更多数据
				int result =  DownloadXmlTOLocal.downloadXml(path);
				if (result != 1) {
					// not downloaded: the next pull asks for this page again
					pageNum--;
				}
				
				if(result == 1){
					
					if (Environment.MEDIA_MOUNTED.equals(Urls.getESD)) {
						File file = new File(Urls.getESD, "Anyang");
						if (!file.exists()) {
							file.mkdirs();
						}
					}
					try{
						String localpath = Urls.getDir + 
								String.valueOf(path.hashCode())+ 
								".xml";
						List<ContentBean> morelist = contentParser.parserXml(localpath);
						contentBeansList = new ArrayList<ContentBean>(contentBeansList); // 在副本上追加, 适配器的列表只在主线程更换
						contentBeansList.addAll(morelist);
						// Clearing morelist leaves the appended items in place, because its
						// elements were already copied into the new list.
						morelist.clear();
						Message msg = new Message();
						msg.arg1=1;
						msg.obj="加载更多完成";
						handler.sendMessage(msg);
					
					} catch (Exception e) {
						e.printStackTrace();
						
						Message msg = new Message();
						msg.arg1 =2;
						msg.obj ="加载失败!";
						handler.sendMessage(msg);
					}
				} else if (result == 2){
					Message msg = new Message();
					msg.arg1 =2;
					msg.obj ="网络连接失败,请检查您网络是否可用!";
					handler.sendMessage(msg);
				} else if (result == 4){
					Message msg = new Message();
					msg.arg1 =2;
					msg.obj ="很抱歉,没加载到最新信息!";
					handler.sendMessage(msg);
				}
				
			}
			return null;
		}
		
	}
	
	/**
	 * Back finishes with the slide-right animation, then still passes the key on to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
