/*
 * Shows a ready-made list of search results passed in the RESULT extra, with both pull gestures
 * turned off. Tapping a row opens ShowDetialActivity with that row's ContentBean under SHOWBEAN.
 * Back, by button or by key, finishes the screen with a right-slide animation.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.view.adapter.AffairAdapter;
import com.garvavia.any.phone.view.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 搜索结果Activity
 * 
 */
public class ShowSearchActivity extends Activity {

	private ImageButton back;
	private TextView title;
	private List<ContentBean> list;
	private AffairAdapter adapter;
	private XListView contentListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_rulet);
		// Results come only from the RESULT extra and are never loaded here.
		list = (List<ContentBean>) getIntent().getSerializableExtra("RESULT");
		findView();
	}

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
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);

		title = (TextView) findViewById(R.id.top_title);
		title.setText("搜索结果");
		contentListView = (XListView) findViewById(R.id.content_listview);
		// The adapter gets the same list object that the click listener indexes, so the rows shown
		// and the beans opened line up.
		adapter = new AffairAdapter(this, list);
		contentListView.setAdapter(adapter);
		// Both pull gestures are off, and this screen sets no listener that would fetch more
		// results or refresh them.
		contentListView.setPullLoadEnable(false);
		contentListView.setPullRefreshEnable(false);
		contentListView.setOnItemClickListener(itemClickListener);
	}

	// 详细列表监听事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent(getApplicationContext(),
					ShowDetialActivity.class);
			Bundle b = new Bundle();
			// The click position is one ahead of the list index: position 1 opens list item 0, and
			// position 3 opens item 2.
			b.putSerializable("SHOWBEAN", list.get(position - 1));
			intent.putExtras(b);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same exit and animation as the back key in onKeyDown.
			ShowSearchActivity.this.finish();
			ShowSearchActivity.this.overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The screen finishes with the right-slide animation, and the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
