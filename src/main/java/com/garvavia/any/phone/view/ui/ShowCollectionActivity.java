/*
 * Lists the collected items stored in collect.xml on external storage. The user can untick items
 * to remove them, open an item's details, or clear everything. mlistContentBeans is the one shared
 * list: the adapter reads it, the tick listener and the clear dialog change it, and after every
 * change createFile rewrites the whole file from it. Each row's image is loaded through
 * ImageLoader from the path prefix plus the item's first image path.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.util.ContentParser;
import com.garvavia.any.phone.view.util.ImageLoader;
import com.garvavia.any.phone.view.util.WriteToFile;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 */
public class ShowCollectionActivity extends Activity {

	/**
	 * Starts empty and is replaced by the parser's result in findView. If parsing throws, it stays
	 * empty and the screen shows the empty-collection toast.
	 */
	private List<ContentBean> mlistContentBeans;
	private ListView mlistView;
	private Button iv_delete_all;
	private ImageButton iv_show_more;
	private CollectAdapter adapter;
	private ContentParser contentParser;
	private LayoutInflater mInflater;
	private ContentBean mContentBean;
	/**
	 * This is the folder read from. createFile writes to the same folder, spelled without the
	 * trailing slash.
	 */
	private String dir = Environment.getExternalStorageDirectory() + "/Anyang/Collect1/";
	/**
	 * Prefix joined to each item's relative image path in getView.
	 */
	private String path = "http://m.news-portal.example";//用于图片加载
	private ImageLoader mImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection_show);
		mlistContentBeans = new ArrayList<ContentBean>();
		contentParser = new ContentParser();
		mImageLoader = new ImageLoader(this);
		mInflater = LayoutInflater.from(this);
		findView();
	}
	
	/*********************umeng启用和暂停回话*********************/
	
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

	private void findView() {
		iv_show_more = (ImageButton) findViewById(R.id.ib_back_to_more);
		iv_show_more.setOnClickListener(showClickListener);

		iv_delete_all = (Button) findViewById(R.id.ib_delete_all);
		iv_delete_all.setOnClickListener(dellClickListener);
		mlistView = (ListView) findViewById(R.id.lv_collection_list);
		// A missing or unreadable collect.xml reads as an empty collection.
		try {
			mlistContentBeans = contentParser.parserXml(dir + "collect.xml");
		} catch (Exception e) {
		}
		// An empty collection shows a toast but still installs an empty adapter.
		if (mlistContentBeans.size()==0) {
			Toast.makeText(this, "暂无收藏记录", Toast.LENGTH_SHORT).show();
		}else {
			for (ContentBean bean : mlistContentBeans) {
				// Every loaded item starts ticked, with the pack icon. Unticking it removes it
				// from the list and the file.
				bean.setSELECT(true);//首先执行到这里，所以将点击状态值在此处赋值。
			}
		}
		adapter = new CollectAdapter();
		
		mlistView.setAdapter(adapter);
		mlistView.setOnItemClickListener(new MyCollectionOnItemClickListener());
		
		
	}
	
	
	private View.OnClickListener showClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			ShowCollectionActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	private View.OnClickListener dellClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			new AlertDialog.Builder(ShowCollectionActivity.this).setIcon(R.drawable.show_top_zyq)
					.setTitle("提示").setMessage("是否清空收藏？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Empties the list in memory, overwrites collect.xml with the empty
							// list, then refreshes the rows.
							mlistContentBeans.clear();
							createFile();
							adapter.notifyDataSetChanged();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
			
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class CollectAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mlistContentBeans.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handlers read mlistContentBeans by position directly, so getItem and
			// getItemId are never needed here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null==convertView) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.collection_list, null);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.iv_content_list1);
				holder.mContentText = (TextView) convertView.findViewById(R.id.tv_content_content_list2);
				holder.mTextView = (TextView) convertView.findViewById(R.id.tv_content_title_list2);
				holder.mImageView_tack = (ImageView) convertView.findViewById(R.id.iv_list_image);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A new listener is set on every bind, so a recycled row always points at the position
			// it now shows.
			holder.mImageView_tack.setOnClickListener(new ImageViewOnClickListener(position,holder.mImageView_tack));
			
			if (mlistContentBeans.get(position).isSELECT()) {
				holder.mImageView_tack.setImageResource(R.drawable.pack);
			}else {
				holder.mImageView_tack.setImageResource(R.drawable.hold);
			}
			
			// Every item needs a name and at least one image URL; get(0) takes the first image.
			holder.mTextView.setText(mlistContentBeans.get(position).getName().trim());
			holder.mContentText.setText(mlistContentBeans.get(position).getPubtime());
			String loadpath=mlistContentBeans.get(position).getImageurl().get(0).trim();
			String url = path + loadpath;
			mImageLoader.DisplayImage(url, holder.mImageView);
			return convertView;
		}
		
		public class ViewHolder {
			private TextView mTextView;//Txt名
			private ImageView mImageView;//图片
			private ImageView mImageView_tack;//单选框
			private TextView mContentText;//发布时间
		}
	}
	
	private class ImageViewOnClickListener implements View.OnClickListener {
		private ImageView mImageView = null;
		private int position;
		public ImageViewOnClickListener(int p,ImageView iv) {
			position = p;
			mImageView = iv;
		}
		@Override
		public void onClick(View v) {
			// Uses the clicked view itself, which is the tick icon this listener was created for.
			mImageView = (ImageView) v;
			mContentBean = mlistContentBeans.get(position);
			if (mContentBean.isSELECT()) {
				mContentBean.setSELECT(false);
				mImageView.setImageResource(R.drawable.hold);
				// Unticking walks backward so that removing index i-1 does not shift indexes still
				// to visit. It removes every entry whose id parses to the same int, including this
				// bean. For example, ids [3,5,3] with the first 3 unticked go through i=3
				// (removed), i=2 (kept) and i=1 (removed), leaving [5]. Ids that do not parse as
				// ints make parseInt throw NumberFormatException.
				for(int i=mlistContentBeans.size();i>=1;i--){
					if(Integer.parseInt(mlistContentBeans.get(i-1).getId())==Integer.parseInt(mContentBean.getId())){
						mlistContentBeans.remove(i-1);
					}
				}
			}else{
				mContentBean.setSELECT(true);
				mImageView.setImageResource(R.drawable.pack);
				boolean isIn=false;
				// Re-ticking appends the bean only if no entry with the same numeric id is already
				// in the list.
				for(int i=mlistContentBeans.size();i>=1;i--){
					if(Integer.parseInt(mlistContentBeans.get(i-1).getId())==Integer.parseInt(mContentBean.getId())){
						isIn=true;
						System.out.println(mlistContentBeans.get(i-1).getName());
					}
				}
				if(!isIn){
					mlistContentBeans.add(mContentBean);
				}
			}				
			// Refreshes the rows, then rewrites the file so that collect.xml matches the list
			// after each toggle.
			adapter.notifyDataSetChanged();
			createFile();
		}

	}

	
	private class MyCollectionOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			Intent intent = new Intent();
			intent.setClass(ShowCollectionActivity.this, ShowDetialActivity.class);
			Bundle b=new Bundle();
			// The bean at the tapped position goes to ShowDetialActivity as the serializable
			// "SHOWBEAN" extra.
			b.putSerializable("SHOWBEAN", mlistContentBeans.get(position));
			intent.putExtras(b);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
		}
		
	}
	
	
	
	/**
	 * 创建文件
	 */
	private void createFile() {
		// Rebuilds the file from scratch. mkdirs creates the missing parent folders, and any
		// existing collect.xml is deleted before the new one is written. Any exception is printed
		// and swallowed, so the list in memory can then differ from the file.
		String dir = Environment.getExternalStorageDirectory() + "/Anyang/Collect1";
		File file = null;
		FileOutputStream os = null;
		try {
			file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(dir, "collect.xml");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			os = new FileOutputStream(file);
			WriteToFile.writeXML(mlistContentBeans, os);// 写文件
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
