/*
 * Shows the live channel list and starts the video player for the tapped channel. On view creation
 * it reads the cached channel XML, if present, into a TvInfoAdapter. Every onResume starts a task
 * that downloads the list again and reparses it, then posts arg1 1 or 2 to the handler, which
 * updates the adapter and shows a toast on the handler's thread.
 */
package com.garvavia.any.phone.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.DirectoryPlayBean;
import com.garvavia.any.phone.data.util.DirectoryParser;
import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;
import com.garvavia.any.phone.view.adapter.TvInfoAdapter;
import com.garvavia.any.phone.view.ui.VideoPlayerActivity;
import com.garvavia.any.phone.view.util.ShowToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播频道列表
 * 
 */
public class Live_LiveFragment extends Fragment {
	private Context context;
	private View view;
	private TvInfoAdapter adapter;
	private DirectoryParser mparser;
	/**
	 * Filled from the cache, replaced by the background task and read by the click listener.
	 */
	private List<DirectoryPlayBean> mPlayBeans;
	private ListView listView;

	/**
	 * Its hashCode names the cache file, so the task and initLocalData must hash the same string.
	 */
	private String path = "http://m.media.example/manualXml/liveChannel/live.xml";
	/**
	 * arg1 1 hands the newest list to the adapter and toasts; arg1 2 only toasts the failure text
	 * carried in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				adapter.setList(mPlayBeans);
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
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// No player is started while the list is null or empty; otherwise pos is a direct
			// index, since this ListView has no header rows.
			if(mPlayBeans != null && mPlayBeans.size() >0 ){
				String m3u8url = mPlayBeans.get(pos).getAndroid_play_wifi();
				String title = mPlayBeans.get(pos).getName();
				Intent intent = new Intent();
				intent.putExtra("path", m3u8url);
				intent.putExtra("title", title);
				intent.setClass(context, VideoPlayerActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		// The view must exist before findView looks up the list inside it.
		view = inflater.inflate(R.layout.live_lfragment, null);
		initLocalData();
		findView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so each return refreshes the channels.
		new GetDataAsyncTasksk().execute(path);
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
		mparser = new DirectoryParser();
		mPlayBeans = new ArrayList<DirectoryPlayBean>();
		// For a hash of 17 the name ends in 17.xml; a negative hash adds a leading minus sign.
		String pathdir = Urls.getDir + String.valueOf(path.hashCode()) + ".xml";
		File file = new File(pathdir);
		if (file.exists()) {
			try {
				// On a parse failure mPlayBeans keeps the empty list assigned above.
				mPlayBeans = mparser.parserXml(pathdir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 适配数据
	private void findView() {
		listView = (ListView) view.findViewById(R.id.lv_directory_list);
		// The adapter starts with whatever initLocalData left, possibly an empty list.
		adapter = new TvInfoAdapter(context, mPlayBeans);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
	}

	/**
	 * 请求某个频道的xml数据
	 * 
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			String path = (String) params[0];
			int result = DownloadXmlTOLocal.downloadXml(path);
			// A result of 1 means the list is reparsed from the cache name; any other result posts
			// the failure message.
			if (result == 1) {
				String pathdirs = Urls.getDir + String.valueOf(path.hashCode())
						+ ".xml";
				try {
					// Assigned off the main thread; the adapter is only given this list when the
					// handler runs case 1.
					mPlayBeans = mparser.parserXml(pathdirs);
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = "更新完成";
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = "更新失败";
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			} else {
				Message msg = new Message();
				msg.arg1 = 2;
				msg.obj = "更新失败";
				handler.sendMessage(msg);
			}
			// The return value is unused; progress reaches the UI only through handler messages.
			return null;
		}
	}

}
