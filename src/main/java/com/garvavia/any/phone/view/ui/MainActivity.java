/*
 * The app's home screen. Each time it starts, a background task reads a locally cached column list
 * and sorts its entries into category lists by their numeric attribute. It then loads banner and
 * bulletin XML, from cache or by download, and posts the results to a Handler so the views update
 * on the UI thread. Handler codes: 1 refreshes the banner gallery and its dots, 2 starts bulletin
 * rotation, 3 shows one bulletin, and 12 shows a failure toast. Grid taps open feature screens and
 * pass along the category lists.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.data.util.ContentParser;
import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;
import com.garvavia.any.phone.data.util.FirstXmlParser;
import com.garvavia.any.phone.receiver.JPushParser;
import com.garvavia.any.phone.view.adapter.HomeGalleryAdapter;
import com.garvavia.any.phone.view.adapter.HomeGridviewAdapter;
import com.garvavia.any.phone.view.util.HttpUntils;
import com.garvavia.any.phone.view.util.ShowToast;
import com.garvavia.any.phone.view.widget.MyGallery;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	/**
	 * Its hashCode names the cached column-list file that GetDataAsyncTasksk parses.
	 */
	private String baseUrl = Urls.BASIC_URL;
	private Context context;
	/**
	 * Cleared on every start, then replaced by the list the background task parses.
	 */
	private List<ListTitleBean> mTitleBeans = new ArrayList<ListTitleBean>();
	private HomeGalleryAdapter adapter;
	private MyGallery gallery;
	/**
	 * Index of the highlighted indicator dot; it doubles as the dot's view id, because
	 * InitFocusIndicatorContainer gives each dot its position as id.
	 */
	private int preSelImgIndex = 0;
	/**
	 * Banner items, never more than five, because parser copies only the first five entries.
	 */
	private List<ContentBean> mContentBeans;

	private ContentParser contentParser; 
	private FirstXmlParser mFirstXmlParser;
	/**
	 * Each category list is named after the attr code it collects and is filled by
	 * GetDataAsyncTasksk; the grid listener passes some of them to other activities.
	 */
	private List<ListTitleBean> grelly_101;
	
	private List<ListTitleBean> bulletin_102;
	private List<ListTitleBean> affairs_140;
	private List<ListTitleBean> news_111;
	private List<ListTitleBean> demand_131;
	private List<ListTitleBean> live_121;
	private List<ListTitleBean> broke_180;
	private List<ListTitleBean> travel_150;
	private List<ListTitleBean> food_142;
	private List<ListTitleBean> hospital_141;
	private List<ListTitleBean> special_171;
	private List<ListTitleBean> special_item_172;
	private List<ListTitleBean> twice_160;
	private List<ListTitleBean> movie_196;
	private List<ListTitleBean> phone_194;
	/**
	 * Rotating bulletin items; parser replaces the whole list when mark is 2.
	 */
	private List<ContentBean> bulletinContentBeans;
	/**
	 * Written by the timer thread just before it posts message 3, and read by that message and by
	 * the bulletin click listener.
	 */
	private int bulletinIndex;
	private TextView placardTV;
	private Timer timer = null;  
	private TimerTask task = null; 
	/**
	 * The timer's next position; it wraps to 0 once it passes the last bulletin.
	 */
	private int nextBulletinIndex = 0;
	private LinearLayout ll_focus_indicator_container;
	private TextView ll_focus_title;
	
	/**
	 * False until the indicator dots have been built once.
	 */
	private boolean inited = false;
 
 
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Application context, later used to build the gallery click intents.
		context=getApplicationContext();
		
		// The lists are created once and reused; clearData empties them, so each load refills the
		// same objects.
		grelly_101 = new ArrayList<ListTitleBean>();
		bulletin_102 = new ArrayList<ListTitleBean>();
		affairs_140 = new ArrayList<ListTitleBean>();
		news_111 = new ArrayList<ListTitleBean>();
		demand_131 = new ArrayList<ListTitleBean>();
		live_121 = new ArrayList<ListTitleBean>();
		broke_180 = new ArrayList<ListTitleBean>();
		travel_150 = new ArrayList<ListTitleBean>();
		food_142 = new ArrayList<ListTitleBean>();
		hospital_141 = new ArrayList<ListTitleBean>();
		special_171 = new ArrayList<ListTitleBean>();
		special_item_172 = new ArrayList<ListTitleBean>();
		twice_160 = new ArrayList<ListTitleBean>();
		movie_196 = new ArrayList<ListTitleBean>();
		phone_194 = new ArrayList<ListTitleBean>();
		
		mContentBeans = new ArrayList<ContentBean>();
		bulletinContentBeans = new ArrayList<ContentBean>();
		contentParser = new ContentParser();
		// mjpParser must exist before dealJPush, whose worker thread uses it.
		mjpParser = new JPushParser();		
		findView();
		// Runs only in onCreate, so a pending push is checked once per creation and not on every
		// restart.
		dealJPush();
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every return to the foreground reloads all data, so other screens see fresh lists when
		// they come back.
		mTitleBeans.clear();
		new GetDataAsyncTasksk().execute();
	}
 


	/**
	 * Built during construction on the main thread, so its messages are handled there even when
	 * background threads send them; arg1 picks the action.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// Indicator dots are built from the size of mContentBeans the first time data
				// arrives, and built again when a reload brings another number of items.
				if (!inited || ll_focus_indicator_container.getChildCount() != mContentBeans.size()) {
					ll_focus_indicator_container.removeAllViews();
					preSelImgIndex = 0;
					InitFocusIndicatorContainer(); 
					inited = true;
				}
				// Hands the adapter whatever list object parser last assigned to mContentBeans.
				adapter.setList(mContentBeans);
				adapter.notifyDataSetChanged();
				// Set only after the dots exist, because onItemSelected looks the dots up by id.
				gallery.setOnItemSelectedListener(galleryListener);
				break;
			case 2:
				// Sent once bulletins are parsed; startTimer cancels any earlier timer before
				// scheduling a new one.
				startTimer();
				break;
			case 3:			
				// The timer sets bulletinIndex below the list size just before it sends message 3.
				placardTV.setText(bulletinContentBeans.get(bulletinIndex).getName());
				break;
			case 12:
				ShowToast.Showtoasts(MainActivity.this,"获取数据失败！");
			break;
			}
			super.handleMessage(msg);

		}
	};
  
	/**
	 * Binds the header bar, bulletin text, banner gallery and menu grid, and wires their
	 * listeners.
	 */
	private void findView() {
		back = (ImageButton) findViewById(R.id.top_back);
		back.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.app_name);
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		placardTV = (TextView) findViewById(R.id.main_menu_placard);
		placardTV.setOnClickListener(placardClickListener);

		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		ll_focus_title = (TextView) findViewById(R.id.ll_focus_title); 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width in pixels is passed to the gallery adapter.
		int screenWidth = dm.widthPixels;
		
		gallery = (MyGallery) findViewById (R.id.banner_gallery); 
		adapter = new HomeGalleryAdapter(MainActivity.this,mContentBeans,screenWidth);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(galleryClickListener);
	    
	    
		gridView = (GridView) findViewById(R.id.main_menu_gridview );
		// A transparent selector stops the default highlight from drawing behind grid cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridadAdapter = new HomeGridviewAdapter(MainActivity.this);
		
		gridView.setAdapter(gridadAdapter);		
		gridView.setOnItemClickListener(gridClickListener);
		
	}
	
	private JPushParser mjpParser;
	private List<ContentBean> mJPContentbeans;
	private SharedPreferences preferences;
	
	/** 
	 * 处理jPush的推送的内容
	 */
	private void dealJPush() {
		// A true ISOK flag in this preferences file marks a pending push; the worker clears the
		// file after it handles the push.
		preferences = this.getSharedPreferences("JSPUSHISRIGHT",
				Context.MODE_PRIVATE);
		 
		boolean isok = preferences.getBoolean("ISOK", false);
		System.out.println("--------  isok: " + isok);
		
		if (isok) {
			// The search request runs on its own thread so the network call stays off the main
			// thread.
			new Thread(new Runnable() {
 
				@Override
				public void run() {
					SharedPreferences messagePrefs = getSharedPreferences(
							"message", Context.MODE_PRIVATE);

					// Both values are null if absent; they are posted as the Keyword and articleId
					// form fields.
					String Keyword = messagePrefs.getString("content", null);
					String articleId = messagePrefs.getString("news_id", null);

					Map<String, String> mapgroup = new HashMap<String, String>();
					System.out.println("---- jsPush ----:  ");
					mapgroup.put("Keyword", Keyword);
					mapgroup.put("articleId", articleId);
					System.out.println("---- jsPush ----:" );
					
					
					InputStream inputStream;
 					try {
						inputStream = HttpUntils.getInputStreamByPost(
								"http://m.portal.example:8282/searcher/search?", mapgroup, "UTF-8");
						 
						mJPContentbeans = mjpParser.parserXml(inputStream);
						
						System.out.println("推送信息内容" + mJPContentbeans.size());
						
						// The first search result opens the detail screen; an empty result shows
						// the failure toast through message 12.
						if ( mJPContentbeans.size()!=0) {
							
							Intent intent = new Intent(getApplicationContext(), ShowDetialActivity.class);
	 						// SINGLE_TOP reuses an existing ShowDetialActivity when it is already
	 						// on top.
	 						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 	
	 						
							Bundle b = new Bundle();
							b.putSerializable("SHOWBEAN", mJPContentbeans.get(0));
							intent.putExtras(b);
							startActivity(intent);
							
	 						// Clearing happens only on success; after an empty result or an
	 						// exception the flag stays, so the next onCreate tries again.
	 						preferences.edit().clear().commit();
 
						} else {
 							Message msg = new Message();
							msg.arg1 = 12;
 							handler.sendMessage(msg);
						}

					} catch (Exception e) {

						// Any failure, whether network, parsing or a null result list, ends in the
						// same message-12 toast.
						Message msg = new Message();
						msg.arg1 = 12;
 						handler.sendMessage(msg);
					}
					
				}
			}).start();
		}
	}
	
	
	/**
	 * The selected position is reduced modulo the item count; with 5 items, position 7 gives 2, so
	 * dot 2 lights up, the previous dot is reset, and item 2's name becomes the title.
	 */
	private AdapterView.OnItemSelectedListener galleryListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int selIndex,
				long arg3) {
			if (mContentBeans.size() > 0) {
				int i = selIndex % mContentBeans.size();
	    		// Dot ids equal their positions, so findViewById(index) finds the matching dot.
	    		ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
	    		preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus));
	    		ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(i);
	    		curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_select));
	    		ll_focus_title.setText(mContentBeans.get(i).getName().toString());
	    		// Remembered so the next selection can reset this dot.
	    		preSelImgIndex = i;
			}
				
		}
        @Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}        
	};
	/**
	 * Reduces the tapped position modulo the item count. If piclist entry 1 starts with a newline
	 * and "rtmp:", the video player opens with that path and the trimmed title; otherwise the
	 * detail screen gets the whole bean. Each bean needs at least two piclist entries.
	 */
	private AdapterView.OnItemClickListener galleryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (mContentBeans != null && mContentBeans.size() > 0) {
				int i = position % mContentBeans.size();
				
				ContentBean bean = mContentBeans.get(i);
	    		List<String> piclist = bean.getPiclist();
	    		Intent intent = null;
				String path = piclist.get(1);
				if(path.startsWith("\nrtmp:")) {
					String title = bean.getName().trim();
					intent = new Intent(context,VideoPlayerActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("title", title);
				} else {
					intent = new Intent(context,ShowDetialActivity.class);	
					Bundle b = new Bundle();
					b.putSerializable("SHOWBEAN", bean);
					intent.putExtras(b);
				}
				startActivity(intent);
			}
			
		}
		
	}; 
	private View.OnClickListener placardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the bulletin currently shown in placardTV; before any has loaded, nothing.
			if (bulletinIndex >= bulletinContentBeans.size()) {
				return;
			}
			Intent intent = new Intent(getApplicationContext(), ShowDetialActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("SHOWBEAN", bulletinContentBeans.get(bulletinIndex));
			intent.putExtras(b);
			startActivity(intent);
			// The same slide-in animation is used by the search and grid navigation.
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	};

	/**
	 * Adds one 24×24 px dot with 5 px padding for each banner item, in the unselected drawable,
	 * with the loop index as view id.
	 */
	private void InitFocusIndicatorContainer() {    
		int size = mContentBeans.size() ;
	    for (int i = 0; i < size; i++) {  //创建指示点
	    	
	    	ImageView dot = new ImageView(MainActivity.this);
	    	dot.setId(i);
	    	dot.setScaleType(ImageView.ScaleType.FIT_XY);
	    	dot.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
	    	dot.setPadding(5, 5, 5, 5);
	    	dot.setImageResource(R.drawable.ic_focus);
	    	ll_focus_indicator_container.addView(dot);
	    }		 
	}
	/**********************
	 * 
	 * 开启定时器
	 * 
	 **********************/
	private void startTimer() {
		// Cancelling the old timer stops reloads from stacking several rotations that would all
		// advance the same index.
		if(timer!=null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Each tick publishes the next index through message 3. With 3 bulletins it shows
				// 0, 1, 2, 0 and so on, after a 1-second delay and then every 6 seconds.
				int size = bulletinContentBeans.size();
				if(size>0) {
					// The check also keeps the index in range when a reload brings fewer bulletins
					// than before.
					if(nextBulletinIndex>size-1) {
						nextBulletinIndex= 0;
					}
					bulletinIndex = nextBulletinIndex;
	
					Message msg = new Message();
					msg.arg1 = 3;
					handler.sendMessage(msg);
					nextBulletinIndex++;
				}
			}			
		};
		timer.schedule(task, 1000, 6000);
	}
 
	/**
	 * 快速点击退出 控制
	 */
	private int keyBackClickCount=0;
    
	@Override
	protected void onDestroy() {
		// Stops the gallery and both timer objects so no tick posts to a destroyed screen.
		gallery.destroy();
		if(timer!=null) {
			timer.cancel();
		}
		// The task is cancelled separately, although timer.cancel already drops its scheduled
		// tasks.
		if(task!=null) {
			task.cancel();
		}
		super.onDestroy();
		
	}

	@Override
	protected void onResume() {
		super.onResume();	
		// Reset here so a press made before leaving the screen does not count toward exiting.
		keyBackClickCount=0;
		// Analytics session tracking; the onResume and onPause calls come in pairs.
		MobclickAgent.onResume(this);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	  /**
     * 监听back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back presses always return true, so the system never handles them itself.
    	boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Post-increment: the first press sees 0, shows the hint and schedules a reset; a
        	// second press within 3 seconds sees 1 and finishes. Higher counts do nothing and are
        	// consumed.
        	switch(keyBackClickCount++){
			case 0:
				flag = true;
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show(); 
				// A separate one-shot Timer; its reset runs on the timer thread, not the main
				// thread.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						keyBackClickCount=0;
					}
				}, 3000);
				break;
			case 1:
				flag = true;	
				MainActivity.this.finish();
			}
           return flag;
        }
        return super.onKeyDown(keyCode, event);
    }
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void  onClick(View v) { 
			// Opens the search screen with the same slide-in animation as the other navigation.
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
			R.anim.push_left_out);

		}
	};

	//首页图标点击
	private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent();
			// Maps each grid position to a screen. Screens that need category data get it as
			// INEED, and the web-view entries are told apart only by their tag or flag extras;
			// many positions share the expect tag.
			switch (arg2) {
			case 0:
				intent.setClass(MainActivity.this, NewsActivity.class);
				// The list is cast to Serializable so it can ride in the intent as an extra.
				intent.putExtra("INEED", (Serializable) news_111);
				break;
			case 1:
				intent.setClass(MainActivity.this, LiveActivity.class);
				intent.putExtra("INEED", (Serializable) live_121);
				break;
			case 2:
				intent.setClass(MainActivity.this, DemandActivity.class);
				intent.putExtra("INEED", (Serializable) demand_131);
				break;
			case 3:
				intent.setClass(MainActivity.this, YaoKanActivity.class);
				break;
			case 4:
				intent.setClass(MainActivity.this, WebForumActivity.class);
				intent.putExtra("flag", "train");
				intent.putExtra("url", "http://forum.portal.example/");
				break;
			case 5:
				intent.setClass(MainActivity.this, LatestRevelationsActivity.class);
				intent.putExtra("INEED", (Serializable) broke_180);
				break;
			case 6:
				intent.setClass(MainActivity.this, TravelActivity.class);
				intent.putExtra("INEED", (Serializable) travel_150);
				intent.putExtra("flag", "travel");
				break;
			case 7:
				intent.setClass(MainActivity.this, TravelActivity.class);
				// Travel and food share TravelActivity; the flag extra tells the two modes apart.
				intent.putExtra("INEED", (Serializable) food_142);
				intent.putExtra("flag", "food");
				break;
			case 8:
				intent.setClass(MainActivity.this, WEGWebView.class);
				intent.putExtra("tag", "hospital");
				break;
			case 9:
				intent.setClass(MainActivity.this, WEGWebView.class);
				intent.putExtra("tag", "water");
				break;
			case 10:
				intent.setClass(MainActivity.this, WEGWebView.class);
				intent.putExtra("tag", "electricty");
				break;
			case 11:
				intent.setClass(MainActivity.this, WEGWebView.class);
				intent.putExtra("tag", "gas");
				break;
			case 12:
				intent.setClass(MainActivity.this, WEGWebView.class);
				intent.putExtra("tag", "expect");
				break;
			case 13:
				intent.setClass(MainActivity.this, TwiceActivity.class);
				intent.putExtra("INEED", (Serializable) twice_160);
				intent.putExtra("flag", "twice");
				break;
			case 14:
				intent.setClass(MainActivity.this, ExpectActivity.class);
				break;
			case 15:
				intent.setClass(MainActivity.this, AffairsActivity.class);
				intent.putExtra("INEED", (Serializable) movie_196);
				intent.putExtra("statu", "movie");
				break;
			case 16:
				intent.setClass(MainActivity.this, WEGWebView.class);
				intent.putExtra("tag", "expect");
				break;
			case 17:
				intent.setClass(MainActivity.this, BusActivity.class);
				break;
			case 18:
				intent.setClass(MainActivity.this, WebForumActivity.class);
				intent.putExtra("flag", "traininfo");
				intent.putExtra("url", "http://m.portal.example/train.shtml");
				break;
			case 19:
				intent.setClass(MainActivity.this, WebChoremActivity.class);
				break;
			case 20:
				intent.setClass(MainActivity.this, WEGWebView.class);
				intent.putExtra("tag", "expect");
				break;
			case 21:
				intent.setClass(MainActivity.this, WEGWebView.class);
				intent.putExtra("tag", "expect");
				break;
			case 22:
				intent.setClass(MainActivity.this, WEGWebView.class);
				intent.putExtra("tag", "expect");
				break;
			case 23:
				intent.setClass(MainActivity.this, WEGWebView.class);
				intent.putExtra("tag", "expect");
				break;
			case 24:
				intent.setClass(MainActivity.this, WEGWebView.class);
				intent.putExtra("tag", "expect");
				break;
			case 25:
				intent.setClass(MainActivity.this, WEGWebView.class);
				intent.putExtra("tag", "expect");
				break;
			case 26:
				intent.setClass(MainActivity.this, WEGWebView.class);
				intent.putExtra("tag", "expect");
				break;
			case 27:
				intent.setClass(MainActivity.this, SetupActivity.class);
				intent.putExtra("INEED", (Serializable) phone_194);
				break;
			case 28:
				intent.setClass(MainActivity.this, SpecialTopicActivity.class);
				intent.putExtra("INEED", (Serializable) special_171);
				// The special-topic screen needs two lists: its columns from code 171 and its
				// items from code 172.
				intent.putExtra("INEED_ITEM", (Serializable) special_item_172);
				break;
			}
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	};
	
	//首页图标
	private GridView gridView;
	
	private HomeGridviewAdapter gridadAdapter; 	 
	  
	private ImageButton back;
	private TextView title;
	private ImageButton search;
 
 //重置数据
	private void clearData() {
		 
		grelly_101.clear();
		bulletin_102.clear(); 
		affairs_140.clear();
		news_111.clear();
		demand_131.clear();
		live_121.clear();
		broke_180.clear();
		travel_150.clear();
		food_142.clear();
		hospital_141.clear();
		special_171.clear();
		special_item_172.clear();
		twice_160.clear(); 
		movie_196.clear(); 
		phone_194.clear(); 
	}
 

	//解析xml
	/**
	 * Message状态值说明：1 轮播信息， 2 公告内容
	 */
	private void parser(String upath,final int mark){
		String pathdir_grellys = Urls.getDir + String.valueOf(upath.hashCode())+".xml";//本地缓存xml的路径
		File file2 = new File(pathdir_grellys);
		
      if(file2.exists()){
	      try {
	 	        List<ContentBean> conlist = contentParser.parserXml(pathdir_grellys);
				if(mark==1) {
					// A new list: the gallery adapter keeps showing the old one until message 1
					// hands this one over on the UI thread.
					mContentBeans = new ArrayList<ContentBean>();
					int size = conlist.size();
					if(size>5) {
						for(int j=0;j<5;j++) {
							mContentBeans.add(conlist.get(j));
						}
					} else if(size>0) {
						// An empty parse leaves the fresh empty list, so message 1 clears the
						// banner and its dots.
						mContentBeans = conlist;
					}
				} else if (mark==2) {
					bulletinContentBeans = conlist;
				}
	
 
				Message msg = new Message();
				msg.arg1 = mark;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// A parse failure is only logged and no message is sent, so the screen keeps its
				// previous content.
				e.printStackTrace(); 
			}
		 
		}else{
			    // Any result other than 1 sends nothing, so the banner or bulletins stay as they
			    // were.
			    int result = DownloadXmlTOLocal.downloadXml(upath);
			if (result == 1) {
					try {
						List<ContentBean> conlist = contentParser.parserXml(pathdir_grellys);
						
						if(mark==1) {
							mContentBeans = new ArrayList<ContentBean>();
 							int size = conlist.size();
							if(size>5) {
								for(int j=0;j<5;j++) {
									mContentBeans.add(conlist.get(j));
								}
								Message msg = new Message();
								msg.arg1 = 1;
								handler.sendMessage(msg);
								
							} else {
								mContentBeans = conlist;
								Message msg = new Message();
								msg.arg1 = 1;
								handler.sendMessage(msg);
							}
						} else {
							bulletinContentBeans = conlist;
							Message msg = new Message();
							msg.arg1 = 2;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
		 				e.printStackTrace();
					}

			 }
		}
	}
		
	//读取栏目并加载轮播和公告
	public class GetDataAsyncTasksk extends AsyncTask<Object,Object,String> {
 
		@Override
		protected String doInBackground(Object... arg0) { 
 			// The column list is read only from this cached file; nothing in this task downloads
 			// it.
 			String path = Urls.getDir + String.valueOf(baseUrl.hashCode())+".xml";
 			mFirstXmlParser = new FirstXmlParser();
			try {
				mTitleBeans = mFirstXmlParser.parserXml(path);
 				// Runs only after a successful parse. If the parse throws, the category lists keep
 				// their previous contents.
 				clearData();
				
				for (int i = 0; i < mTitleBeans.size(); i++) {
					// attr must be numeric; a NumberFormatException drops to the catch and leaves
					// later entries unsorted. Codes without a matching branch are ignored.
					int type_vlaue = Integer.parseInt(mTitleBeans.get(i).getAttr());
					if(type_vlaue == 101){
						grelly_101.add(mTitleBeans.get(i));
					}else if(type_vlaue == 102){
						bulletin_102.add(mTitleBeans.get(i));
					}else if(type_vlaue == 140){
						affairs_140.add(mTitleBeans.get(i));
					}else if(type_vlaue == 111){
						news_111.add(mTitleBeans.get(i));
					}else if(type_vlaue == 131){
						demand_131.add(mTitleBeans.get(i));
						System.out.println("demand_131=="+demand_131.size());
					}else if(type_vlaue==121){
						live_121.add(mTitleBeans.get(i));  
					}else if(type_vlaue==180){
						broke_180.add(mTitleBeans.get(i));  
					}else if(type_vlaue==150){
						travel_150.add(mTitleBeans.get(i));  
					}else if(type_vlaue==142){
						food_142.add(mTitleBeans.get(i));  
					}else if(type_vlaue==141){
						hospital_141.add(mTitleBeans.get(i));  
					}else if(type_vlaue==171){
						special_171.add(mTitleBeans.get(i));  
					}else if(type_vlaue==172){
						special_item_172.add(mTitleBeans.get(i));  
					}else if(type_vlaue==160){
						twice_160.add(mTitleBeans.get(i));  
					}else if(type_vlaue==196){
						movie_196.add(mTitleBeans.get(i)); 
					}else if(type_vlaue==194){
						phone_194.add(mTitleBeans.get(i)); 
					}

				}
				
 			} catch (Exception e) {
				e.printStackTrace();
			}   
			// Only the first address of the first banner column is used, with the portal host
			// prefixed.
			if (grelly_101 != null && grelly_101.size() > 0) {
				//主页轮播
				List<String> address = grelly_101.get(0).getAddress();
				if (address != null && address.size() > 0) {
 					String urlgrelly = "http://m.portal.example"+address.get(0).trim();
 					// A fresh copy downloads on another thread while parser reads the cached file
 					// if it already exists, so a cache hit shows the older copy during this load.
 					new Thread(new Runnable() {
						@Override
						public void run() {
 							DownloadXmlTOLocal.downloadXml(urlgrelly);
						}
					}).start();
					if (urlgrelly != null) {
						parser(urlgrelly,1);
					}
				}

			}
			//获取公告的xml
			if (bulletin_102 != null && bulletin_102.size() > 0) {
				List<String> address = bulletin_102.get(0).getAddress();
				if (address != null && address.size() > 0) {
					String bullpath = "http://m.portal.example" + address.get(0).trim();
					new Thread(new Runnable() {
						@Override
						public void run() {
 							DownloadXmlTOLocal.downloadXml(bullpath);
						}
					}).start();
					if (bullpath != null) {
						parser(bullpath,2);
					}
				}
			}

 
			// The result is unused; all outcomes reach the screen through handler messages.
			return null;
		}
	}

}
