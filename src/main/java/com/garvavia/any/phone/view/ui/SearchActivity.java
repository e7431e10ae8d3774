/*
 * Search screen that shows a grid of hot words and sends a typed or tapped keyword to a search
 * endpoint, then opens ShowSearchActivity with the parsed results. onCreate parses a locally saved
 * first-level XML file and keeps the node whose attr is 200 as the hot-word source.
 * GetDataAsyncTasksk downloads and parses that node's first address in the background and reports
 * to mHandler with what 0, which fills the grid, or 1, which shows a toast. searchClickListener
 * rejects empty input and otherwise runs an AsyncTask that posts the keyword and passes the result
 * list in the "RESULT" extra. Tapping a grid item copies its name into the box and reuses that
 * same listener.
 */
package com.garvavia.any.phone.view.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.data.util.ContentHttpParser;
import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;
import com.garvavia.any.phone.data.util.FirstXmlParser;
import com.garvavia.any.phone.data.util.HttpClientToServer;
import com.garvavia.any.phone.data.util.SearchParser;
import com.garvavia.any.phone.view.adapter.SearchAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @className SearchActivity
 * @description 搜索界面
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressLint("NewApi")
public class SearchActivity extends Activity 
{
	/**
	 * Local folder for downloaded XML files. Each file is named by the hash code of its full URL
	 * followed by ".xml".
	 */
	private String xmlDir = Urls.getDir;// 节点文件本地地址
	private String path;// 二级xml保存的地址
	private ImageButton back;
	private TextView title;
	private EditText et_search_for;//搜索内容
	private Button search; //搜索
	private ImageButton ib_search_btn;//搜索
	private ImageButton ed_search_canbtn; //取消搜索
	private ProgressDialog mypDialog;//水晶等待
	private List<ListTitleBean> mTitleBeans;// 所有节点集合
	private List<ContentBean> mContentBeans;// 节点下所含内容集合
	/**
	 * Starts as an empty bean and stays so if no node has attr 200. The background task then fails
	 * reading its address, and the catch there sends what 1.
	 */
	private ListTitleBean mListReWord;// 获取热词的节点
	private ProgressDialog mpd;//搜索水晶等待
	
	private GridView search_gridview;
	private SearchAdapter adapter;
	
	private FirstXmlParser mFirstXmlParser;// 一级xml解析
	private ContentHttpParser mContentParser;// 二级Xml解析
	/**
	 * Replaced by each search's onPostExecute with that search's list.
	 */
	private List<ContentBean> mContentSearch;// 搜索结果集合
	private HttpClientToServer httpClientToServer;//网络请求的类
	private SearchParser mParser;
	
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// API 9 以上开启 StrictMode 检测
		String ver = Build.VERSION.SDK;
		// Build.VERSION.SDK is a numeric string, so values above FROYO (8) mean API 9 or newer,
		// where StrictMode exists.
		if (Integer.parseInt(ver.trim()) > Build.VERSION_CODES.FROYO) 
		{
			StrictMode
					.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
							.detectDiskReads().detectDiskWrites()
							.detectNetwork() // or .detectAll() for
												// all detectable problems
							.penaltyLog().build());
			// penaltyDeath kills the process when a leaked SQLite object is detected.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}
		
		mTitleBeans = new ArrayList<ListTitleBean>();
		mContentBeans = new ArrayList<ContentBean>();
		mContentSearch = new ArrayList<ContentBean>();
		mListReWord = new ListTitleBean();
		mFirstXmlParser = new FirstXmlParser();
		mContentParser = new ContentHttpParser();
		httpClientToServer = new HttpClientToServer();
		mParser = new SearchParser();
		
		// 根据本地路径读取热词
		mypDialog = new ProgressDialog(this);
		// 实例化
		// 设置进度条风格，风格为圆形，旋转的
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog标题
		mypDialog.setTitle("提示");
		// 设置ProgressDialog提示信息
		mypDialog.setMessage("正在加载热词，请稍后...");
		// 设置ProgressDialog 的进度条是否不明确
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog 是否可以按退回按键取消
		mypDialog.setCancelable(true);
		// 显示ProgressDialog
		mypDialog.show();
		
		// 搜索提醒
		mpd = new ProgressDialog(SearchActivity.this);
		mpd.setTitle("提示");
		mpd.setMessage("请稍后，正在搜索中...");
		
		// 获取搜索节点地址
		path = Urls.getDir
				+ String.valueOf(Urls.BASIC_URL.hashCode()) 
				+ ".xml";
		// path is the directory plus the hash code of Urls.BASIC_URL plus ".xml", the same naming
		// the download uses.
		try {
			// 解析一级xml
			mTitleBeans = mFirstXmlParser.parserXml(path);
			// get the sign of hot word
			for (ListTitleBean titleBean : mTitleBeans) 
			{
				// The loop keeps going, so the last node with attr 200 wins. A non-numeric attr
				// throws and ends the loop through the catch below.
				if (200 == Integer.parseInt(titleBean.getAttr())) 
				{
					mListReWord = titleBean;
				}
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}

		// 寻找控件
		findView();
		// 开启线程加载热词
		new GetDataAsyncTasksk().execute();
	}
	
	//友盟统计
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 寻找控件
	 */
	private void findView() 
	{
		// back
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		
		// 标题
		title = (TextView) findViewById(R.id.top_title);
		title.setText("搜索");
		
		// 搜索框
		et_search_for = (EditText) findViewById(R.id.et_search_for);
		// 搜索按钮
		search = (Button) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		ib_search_btn=(ImageButton) findViewById(R.id.ib_search_btn);
		ib_search_btn.setOnClickListener(searchClickListener);
		ed_search_canbtn=(ImageButton) findViewById(R.id.ed_search_canbtn);
		ed_search_canbtn.setOnClickListener(canbtnClickListener);
		
		// 热词的grid的控件初始化
		search_gridview = (GridView) findViewById(R.id.search_gridview);
		// The task replaces mContentBeans with a new list, so the handler must pass that list to
		// the adapter again.
		adapter = new SearchAdapter(this, mContentBeans);
		search_gridview.setAdapter(adapter);
		search_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes mContentBeans with the grid position, so it relies on the adapter
				// showing that same list.
				et_search_for.setText(mContentBeans.get(position).getName().trim());
				// The view passed in is ignored by searchClickListener, which reads only the text
				// box.
				searchClickListener.onClick(view);
			}
		});
	}
	
	/**
	 * back监听
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			finish();
			// Plays a slide-to-the-right animation as the screen closes.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};
	
	/**
	 * canbtn 取消搜索
	 */
	private View.OnClickListener canbtnClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			et_search_for.setText("");
		}
	};
	
	/**
	 * 点击搜索转到 ShowSearchActivity
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			mpd.show();
			// 获取查询内容
			String search_for_result = et_search_for.getText().toString();
			
			if(mpd!=null)
			{
				mpd.cancel();
			}
			
			// 判断是否为空
			if ("".equals(search_for_result)) 
			{
				// Only the exact empty string is rejected, so input of just spaces is still sent.
				new AlertDialog.Builder(SearchActivity.this)
						.setTitle("提示")
						.setMessage("搜索内容不能为空")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} 
			else 
			{
				// The box is cleared here, and the keyword travels as the execute argument
				// instead.
				et_search_for.setText("");
				
				// 根据关键字搜索, 请求和解析在后台线程, 结果回到界面线程再打开结果页
				new AsyncTask<String, Object, List<ContentBean>>() {
					@Override
					protected List<ContentBean> doInBackground(String... params) {
						InputStream is = httpClientToServer.doPost(params[0], "20", "1",
								"http://m.portal.example:8282/searcher/search");
						List<ContentBean> found = new ArrayList<ContentBean>();
						
						try 
						{
							// If parsing fails, found stays an empty list, so the result page
							// still opens with no items.
							found = mParser.parserXml(is);
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
						return found;
					}

					@Override
					protected void onPostExecute(List<ContentBean> found) {
						mContentSearch = found;
						System.out.println("mContentSearch:  " + mContentSearch.size());
						Intent intent = new Intent(getApplicationContext(),
								ShowSearchActivity.class);
						// 传输搜索数据
						intent.putExtra("RESULT", (Serializable) mContentSearch);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}.execute(search_for_result);
			}
		}
	};
	
	/**
	 * 开启线程加载热词
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> 
	{
		/**
		 * There is no onPostExecute. Results go through mHandler, which was created with the
		 * activity on the UI thread, so the grid is updated there.
		 */
		@Override
		protected String doInBackground(Object... params) 
		{
			try 
			{
				// 下载数据，保存本地
				DownloadXmlTOLocal
						.downloadXml("http://m.portal.example"
								+ mListReWord.getAddress().get(0));
				// 该次xml本地数据地址
				File file1 = new File(xmlDir, String
						.valueOf(("http://m.portal.example" + mListReWord
								.getAddress().get(0)).hashCode())
						+ ".xml");
				
				// Success is judged by whether the expected file exists after downloadXml, not by
				// anything it returns.
				if (file1.exists()) 
				{
					// 执行解析操作
					mContentBeans = mContentParser.parserXml(xmlDir
							+ String.valueOf(("http://m.portal.example" + mListReWord
									.getAddress().get(0)).hashCode())
							+ ".xml");
					
					// mContentBeans was assigned on the background thread just above and is read
					// by the handler after this message.
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} 
				else 
				{
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);

			}
			return null;
		}
	}
	/**
	 * 返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes with the slide-right animation and is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://成功
				// Both cases cancel the loading dialog before updating the screen.
				if (mypDialog != null) {
					mypDialog.cancel();
				}
				// The adapter gets the list that the task assigned, then redraws the grid.
				adapter.setList(mContentBeans);
				adapter.notifyDataSetChanged();
				break;

			case 1://加载失败
				if (mypDialog != null) {
					mypDialog.cancel();
				}
				Toast.makeText(SearchActivity.this,"加载热词失败", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
}
