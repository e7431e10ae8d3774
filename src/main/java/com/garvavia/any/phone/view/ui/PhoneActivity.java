/*
 * Shows a pageable list of phone-number entries, and tapping an entry opens the dialer with that
 * number. onCreate reads the title beans passed in the "INEED" extra and builds the page-0 path
 * from the first bean's first address. If a cached XML file for that path exists, it is parsed so
 * the list appears before any download. Resume and pull-to-refresh run the task with code 1, which
 * downloads page 0 again and replaces the list; load-more advances pageIndex and runs code 2,
 * which appends the next page. The task only sends messages, and the handler puts the new list
 * into the adapter on the main thread.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.garvavia.any.phone.view.adapter.PhoneAdapter;
import com.garvavia.any.phone.view.util.ShowToast;
import com.garvavia.any.phone.view.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 便民电话activity
 * 
 *
 */
public class PhoneActivity extends Activity {
	private ImageButton back;//返回按钮
	private TextView title;//标题
	private ImageButton search;
	
	private XListView contentListView;//内容显示
	private List<ContentBean> contentBeansList;//内容解析bean传递
	private List<ListTitleBean> titleBeansList;
	
	private String path;//解析XML文件路径
	private List<String> address;//网络请求路径集合
	private String path2;
	private int pageIndex = 0; //地址索引
	private ContentParser contentParser;
	private PhoneAdapter adapter;
	
	/**
	 * Created on the main thread, so this runs there. arg1 1 means contentBeansList was replaced
	 * and goes to the adapter, with the toast text in obj; arg1 2 only shows the toast text in
	 * obj.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone);
		// initLocalData must run before findView so the adapter is built around the cached
		// entries.
		initLocalData();
		findView();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including return from the dialer or search, so page 0 is fetched
		// again and paging is reset each time.
		getData(path,1);
			
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
	
	/**
	 * 初始化本地数据
	 */
	private void initLocalData(){
		address = new ArrayList<String>();
		contentBeansList = new ArrayList<ContentBean>();
		contentParser = new ContentParser();
		
		// If the extra is missing or empty, path stays null and getData later starts nothing.
		titleBeansList = (List<ListTitleBean>) getIntent().getSerializableExtra("INEED");
		
		if(titleBeansList!=null&&titleBeansList.size()>0){
			address = titleBeansList.get(0).getAddress();
			if(address!=null&&address.size()>0){
				path = "http://m.news.example" + address.get(0).trim();
				// The cache name is the path's hashCode plus ".xml", the same rule the task uses
				// after a download; a hashCode of -42 gives "-42.xml".
				String pathdir = Urls.getDir+String.valueOf(path.hashCode())+".xml";
				File file = new File(pathdir);
				if(file.exists()){
					try {
						// If parsing fails, the empty list from initLocalData stays, so the screen
						// starts blank.
						contentBeansList = contentParser.parserXml(pathdir);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	
	/**
	 *  找控件
	 */
	private void findView(){
		back = (ImageButton)findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		title = (TextView)findViewById(R.id.top_title);
		title.setText("便民电话");
		
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		 
		contentListView = (XListView)findViewById(R.id.content_listview);
		
		adapter = new PhoneAdapter(PhoneActivity.this, contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true);
		contentListView.setPullRefreshEnable(true);
		contentListView.setFooterDividersEnabled(false);
		
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
		
	}
	
	/**
	 *  开启异步联网处理
	 * @param path
	 * @param code
	 */
	private void getData(String path,int code){
		//如果是暂无数据,直接返回
		if(path!=null&&!"".equals(path)){
			// The code travels as a boxed Integer in the Object array and is unboxed in
			// doInBackground.
			new GetDataAsyncTasksk().execute(path,code);
		}
	}
	
	/**
	 * 改变网络地址,为获取更多数据做准备
	 */
	private void getMoreData(){
		// The index grows before the check. With 3 addresses, two load-mores fetch indexes 1 and
		// 2, and the third gets 3 >= 3 and only shows a toast; only a code-1 task sets it back to
		// 0.
		pageIndex = pageIndex+1;
		if(address==null||pageIndex>=address.size()){
			Message msg=new Message();
			msg.arg1=2;
			msg.obj="没有更多的信息可以加载了";
			handler.sendMessage(msg);
		} else if(address!=null&&address.size()>0){
			path2 = "http://m.news.example" + address.get(pageIndex);
			getData(path2,2);
		}
	}
	
	
	/**
	 * Called right after the task starts, so the pull indicators stop and the time label changes
	 * before the download ends.
	 */
	protected void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");     
		Date curDate =  new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);
	}
	
	/**
	 * 返回击事件
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(PhoneActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			// The position is shifted by one, so position 1 selects the first entry; getPreTitle
			// supplies the number, and ACTION_DIAL only fills in the dialer.
			ContentBean bean = contentBeansList.get(arg2-1);
			
			Uri telUri = Uri.parse("tel:"+bean.getPreTitle());
			
			Intent intent = new Intent(Intent.ACTION_DIAL,telUri);
			
			startActivity(intent);
		}
	};
	
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
		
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide animation as the back button.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 取数据
	 * 
	 *
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String>{

		@Override
		protected String doInBackground(Object... arg0) {
			String path = (String)arg0[0];
			int code = (Integer)arg0[1];
			
			if(code==1){
				// After a refresh, the next load-more asks for address index 1.
				pageIndex = 0;
				int result = DownloadXmlTOLocal.downloadXml(path);
				// Only result 1 is treated as a saved file; any other value gives the failure
				// toast.
				if(result==1){
					String pathdirs = Urls.getDir+String.valueOf(path.hashCode())+".xml";
					try {
						contentBeansList = contentParser.parserXml(pathdirs);
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj="更新完成";
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.arg1 = 2;
						msg.obj="更新失败";
						handler.sendMessage(msg);
					} 
					
				}else{
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj="更新失败";
					handler.sendMessage(msg);
				}
				
			}else{
				int result = DownloadXmlTOLocal.downloadXml(path);
				if (result != 1) {
					// not downloaded: the next pull asks for this page again
					pageIndex--;
				}
				if(result==1){
					//进行文件操作保存
					if(Environment.MEDIA_MOUNTED.equals(Urls.getESD)){
						File file = new File(Urls.getESD, "Anyang");
						if(!file.exists()){
							file.mkdirs();
						}
					}
					
					try {
						String localpath = Urls.getDir+String.valueOf(path.hashCode())+".xml";
						
						List<ContentBean> morelist = contentParser.parserXml(localpath);
						contentBeansList = new ArrayList<ContentBean>(contentBeansList); // 在副本上追加, 适配器的列表只在主线程更换
						contentBeansList.addAll(morelist);
						// Clearing morelist empties only that list; the entries already added to
						// contentBeansList remain.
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
					
				}else if (result==2){
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = "网络连接失败,请检查您网络是否可用!";
					handler.sendMessage(msg);
				}else if(result==4){
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = "很抱歉,没加载到最新信息!";
					handler.sendMessage(msg);
				}
				
			}
			// The return value is not used; all UI changes go through the handler.
			return null;
		}
	}

}
