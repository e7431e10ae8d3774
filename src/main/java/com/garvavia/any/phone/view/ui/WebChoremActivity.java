/*
 * Shows a placeholder screen built on the shared web page layout. The WebView is hidden and the
 * placeholder text view is shown under a fixed title. The top bar's back button and the Back key
 * both finish with a right-slide animation, and the search button opens SearchActivity with a
 * left-slide animation. onPause and onResume report the screen to MobclickAgent.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 违章查询页面：尚无查询网址，如 WEGWebView 的 "expect" 一样显示敬请期待
 */
public class WebChoremActivity extends Activity {
	private TextView title, expect;
	private ImageButton back, search;
	/**
	 * Only hidden in onCreate; no URL is ever loaded into it here.
	 */
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		webView = (WebView) findViewById(R.id.webView1);
		title = (TextView) findViewById(R.id.top_title);
		expect = (TextView) findViewById(R.id.except);
		// Both visibilities are set explicitly instead of relying on the shared layout's defaults.
		webView.setVisibility(View.GONE);
		expect.setVisibility(View.VISIBLE);
		title.setText("违章查询");

		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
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

	/**
	 * Field initialisers run during construction, before onCreate, so both listeners already exist
	 * when onCreate attaches them.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	/**
	 * Starts SearchActivity without finishing this screen, so Back from search returns here.
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WebChoremActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on Back, then still passes the event to the superclass and returns its result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
