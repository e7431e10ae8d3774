/*
 * Shows a fixed placeholder page for the weather section, with no data of its own. The top-bar
 * back button closes the page with a right-slide animation, and the search button opens
 * SearchActivity. The hardware back key closes the page the same way.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 天气：敬请期待页面
 */
public class ExpectActivity extends Activity {
	private TextView title;
	private ImageButton back, search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expect);
		title = (TextView) findViewById(R.id.top_title);
		title.setText("天气");
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
	}

	/**
	 * Both lifecycle hooks forward to the analytics agent, so time spent on this page is recorded.
	 */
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
			intent.setClass(ExpectActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	/**
	 * Back finishes with the exit animation, and the event is then still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
