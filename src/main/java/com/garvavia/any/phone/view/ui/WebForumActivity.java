/*
 * Shows the web page named by the "url" extra inside the app, under a title chosen from the "flag"
 * extra. onCreate sets the title and wires the top bar buttons. It then enables JavaScript and
 * installs a WebViewClient that keeps followed links in the same WebView, and only then loads the
 * first URL. The back button and the Back key finish with a right-slide animation, search opens
 * SearchActivity, and onPause and onResume report to MobclickAgent.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 政风投诉、列车等网页：加载 "url"，按 "flag" 定标题
 */
public class WebForumActivity extends Activity {
	private TextView title;
	private ImageButton back, search;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webforum);
		String flag = getIntent().getStringExtra("flag");
		String url = getIntent().getStringExtra("url");

		title = (TextView) findViewById(R.id.top_title);
		// Only "train" and "traininfo" set a title; any other value leaves the layout's default
		// text. Because equals is called on the literal, a null flag is also accepted.
		if ("train".equals(flag)) {
			title.setText("政风投诉");
		} else if ("traininfo".equals(flag)) {
			title.setText("列车");
		}

		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);

		webView = (WebView) findViewById(R.id.webView1);
		// JavaScript is off by default in a WebView, so pages that need scripts depend on this
		// line.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		// Scrollbars are drawn over the content inside its padding instead of taking width from
		// it.
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			// 链接在本页内打开
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading tells the WebView that the app has already handled
				// the navigation.
				view.loadUrl(url);
				return true;
			}
		});
		// The client is installed before this first load, so links followed from the first page
		// already stay in this WebView.
		webView.loadUrl(url);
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
			intent.setClass(WebForumActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
}
