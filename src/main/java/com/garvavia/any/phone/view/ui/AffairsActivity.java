/*
 * Shows a pull-to-refresh list of content items whose page addresses come from the first
 * ListTitleBean in the launching intent. At creation it fills the list from a cached XML file
 * named after the first page's URL. Each resume or pull-down downloads that page again and
 * replaces the list, while a pull-up appends the page at the next address. Downloading and parsing
 * run in GetDataAsyncTasksk, and results reach the UI as handler messages: arg1 1 swaps in the
 * list and shows a toast, arg1 2 only shows a toast. pageIndex is shared by the task and
 * getMoreData and holds the index of the last address loaded.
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AffairsActivity extends Activity
{	
	private ImageButton back,search;
	private TextView title;
	private XListView contentListView;
	private AffairAdapter adapter;
	private ContentParser contentParser;
	/**
	 * statu picks the title text, path is the first page's full URL, and path2 is the URL of the
	 * most recently requested extra page.
	 */
	private String statu,path,path2;
	/**
	 * Index into address of the last page requested; a full reload resets it to 0, and a failed
	 * append steps it back.
	 */
	private int pageIndex=0;
	private List<ContentBean> contentBeansList;
	private List<ListTitleBean> titleBeansList;
	private List<String> address;
	
	/**
	 * Built with the activity, so messages sent from the worker thread are handled on the thread
	 * that created the activity. Any arg1 other than 1 or 2 is ignored.
	 */
	private Handler handler=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.arg1)
			{
			case 1:
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				ShowToast.Showtoasts(getApplicationContext(),msg.obj.toString());
				break;
			case 2:
				ShowToast.Showtoasts(getApplicationContext(),msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.affairs);
		initLocalData();
		findView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first page is downloaded on every resume, including the first display and each
		// return from a detail or search screen.
		getData(path,1);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@SuppressWarnings("unchecked")
	private void initLocalData()
	{
		address=new ArrayList<String>();
		contentBeansList=new ArrayList<ContentBean>();
		contentParser=new ContentParser();
		statu=getIntent().getStringExtra("statu");
		// Only the first entry's address list is used; the other entries are ignored.
		titleBeansList=(List<ListTitleBean>) getIntent().getSerializableExtra("INEED");
		if(titleBeansList!=null&&titleBeansList.size()>0)
		{
			address=titleBeansList.get(0).getAddress();
			if(address!=null&&address.size()>0)
			{
				// Address entries are paths appended to a fixed host, and only this first one is
				// trimmed.
				path="http://mobile.example"+address.get(0).trim();
				// The cache name is the URL's hashCode plus ".xml" under Urls.getDir, the same
				// name the task parses after a download; a hash of -123, for example, gives
				// "-123.xml".
				String pathdir=Urls.getDir+String.valueOf(path.hashCode())+".xml";
				File file=new File(pathdir);
				// If there is no cache file or parsing fails, the list stays empty until the
				// download started in onResume finishes.
				if(file.exists())
				{
					try
					{
						contentBeansList=contentParser.parserXml(pathdir);
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private void findView()
	{
		back=(ImageButton)findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		
		title=(TextView)findViewById(R.id.top_title);
		if("affairs".equals(statu))
			title.setText("政务");
		else if("movie".equals(statu))
			title.setText("电影");
		search=(ImageButton)findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		
		contentListView=(XListView)findViewById(R.id.content_listview);
		// The adapter takes the list built in initLocalData, so initLocalData has to run before
		// findView.
		adapter=new AffairAdapter(this, contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true);
		contentListView.setPullRefreshEnable(true);
		contentListView.setFooterDividersEnabled(false);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}
	
	private View.OnClickListener backClickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	private View.OnClickListener searchClickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent=new Intent();
			intent.setClass(AffairsActivity.this,SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			Intent intent=new Intent(getApplicationContext(),ShowDetialActivity.class);
			Bundle bundle=new Bundle();
			// position is shifted by one because of the list header
			bundle.putSerializable("SHOWBEAN", contentBeansList.get(position-1));
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	private void getData(String path, int code)
	{
		// A null or empty path, as when the intent carried no addresses, starts no download and
		// shows no message.
		if(path!=null&&!"".equals(path))
		{
			// The code is boxed to an Integer and cast back in doInBackground: 1 means reload the
			// first page, and any other value means append.
			new GetDataAsyncTasksk().execute(path,code);
		}
	}
	
	private void getMoreData()
	{
		// The index moves forward before the check. With 3 addresses, two pulls load indexes 1 and
		// 2; a third pull makes pageIndex 3 and only shows the no-more toast.
		pageIndex++;
		if(address==null||pageIndex>=address.size())
		{
			Message msg=new Message();
			msg.arg1=2;
			msg.obj="没有更多的信息可以加载了";
			handler.sendMessage(msg);
		}
		else if(address!=null&&address.size()>0)
		{
			// Unlike path, this address is not trimmed.
			path2="http://mobile.example"+address.get(pageIndex);
			getData(path2,2);
		}
	}
	
	private XListView.IXListViewListener listViewListener=new XListView.IXListViewListener()
	{
		public void onRefresh() 
		{
			getData(path,1);
			// onLoad runs as soon as the task starts, so the refresh header stops and gets its
			// time stamp before the download finishes.
			onLoad();
		}
		public void onLoadMore()
		{
			getMoreData();
			onLoad();
		}
	};
	
	/**
	 * Reports everything through handler messages and always returns null, so it has no
	 * onPostExecute step.
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String>
	{
		@SuppressWarnings("unchecked")
		protected String doInBackground(Object... params)
		{
			String path = (String) params[0];
			int code = (Integer) params[1];
			if (code == 1)
			{
				// The reset makes the next load-more request the second address again.
				pageIndex = 0;
				// A result of 1 means the page was saved under its hash name; any other value ends
				// in the failure toast.
				int result = DownloadXmlTOLocal.downloadXml(path);
				if (result == 1)
				{
					String pathdirs=Urls.getDir+String.valueOf(path.hashCode())+".xml";
					try
					{
						// Assigned on the worker thread; the arg1 1 message then hands this list
						// to the adapter on the handler's thread.
						contentBeansList=contentParser.parserXml(pathdirs);
						Message msg=new Message();
						msg.arg1 = 1;
						msg.obj="更新完成";
						handler.sendMessage(msg);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Message msg=new Message();
						msg.arg1=2;
						msg.obj = "更新失败";
						handler.sendMessage(msg);
					}
				}
				else
				{
					Message msg=new Message();
					msg.arg1=2;
					msg.obj="更新失败";
					handler.sendMessage(msg);
				}
			}
			else
			{
				int result = DownloadXmlTOLocal.downloadXml(path);
				if (result != 1)
				{
					// not downloaded: the next pull asks for this page again
					pageIndex--;
				}
				// Only results 2 and 4 get their own toasts; other values that are not 1 send no
				// message at all.
				if (result == 1)
				{
					if (Environment.MEDIA_MOUNTED.equals(Urls.getESD))
					{
						File dir = new File(Urls.getESD,"Anyang");
						if (!dir.exists())
						{
							dir.mkdirs();
						}
					}
					try
					{
						// The file of path, the URL this task downloaded; path2 may already name a
						// later page that a second pull asked for.
						String localpath = Urls.getDir+ String.valueOf(path.hashCode()) + ".xml";
						List<ContentBean> morelist = contentParser.parserXml(localpath);
						contentBeansList = new ArrayList<ContentBean>(contentBeansList); // 在副本上追加, 适配器的列表只在主线程更换
						contentBeansList.addAll(morelist);
						// Clearing the parsed list does not touch the items already copied into
						// contentBeansList.
						morelist.clear();
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = "加载更多完成";
						handler.sendMessage(msg);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Message msg=new Message();
						msg.arg1=2;
						msg.obj = "加载失败!";
						handler.sendMessage(msg);
					}
				}
				else if (result == 2)
				{
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = "网络连接失败,请检查您网络是否可用!";
					handler.sendMessage(msg);
				}
				else if (result == 4)
				{
					Message msg=new Message();
					msg.arg1=2;
					msg.obj = "很抱歉,没加载到最新信息!";
					handler.sendMessage(msg);
				}
			}
			return null;
		}
	}
	
	protected void onLoad() 
	{
		// Builds the "last refreshed" stamp shown by the list header.
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate=new Date(System.currentTimeMillis());
		String refreshTime=formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(refreshTime);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen with the right-slide animation, and the event is still passed on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
