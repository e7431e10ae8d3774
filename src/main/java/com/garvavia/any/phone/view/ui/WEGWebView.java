/*
 * Opens one of four fixed web pages in a WebView, picked by the "tag" extra, and sets the matching
 * title. The tag "expect" instead hides the WebView and shows the except text view with a blank
 * title. JavaScript is enabled, and links clicked in the page open in the same WebView. The back
 * button closes the screen and the search button opens SearchActivity.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvavia.any.phone.R;

/**
 * 水电气 导医台 Activity页面
 *
 */
public class WEGWebView extends Activity{
		private TextView title ,expect;
		private ImageButton back,search;
		private String hospital = "http://www.city-portal.example/daoyitai/node_732.shtml"; 
		private String Water = "http://www.city-portal.example/fw/shui/index.shtml"; 
		private String Electricity = "http://www.city-portal.example/fw/dian/index.shtml"; 
		private String Gas = "http://www.city-portal.example/fw/qi/index.shtml"; 
		private WebView webView;
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.webview_activity);
			webView = (WebView) findViewById(R.id.webView1);
			title = (TextView)findViewById(R.id.top_title);
			expect = (TextView)findViewById(R.id.except);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.requestFocus();
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
			
			// Tags are compared case-sensitively; a tag that matches none of the five branches
			// loads nothing and leaves the title as the layout set it.
			if(getIntent().getStringExtra("tag").equals("water")){
				webView.loadUrl(Water);
				title.setText("水务");
			}else if (getIntent().getStringExtra("tag").equals("electricty")) {
				webView.loadUrl(Electricity);
				title.setText("电力");
			}else if (getIntent().getStringExtra("tag").equals("gas")) {
				webView.loadUrl(Gas);
				title.setText("燃气");
			}else if (getIntent().getStringExtra("tag").equals("hospital")) {
				webView.loadUrl(hospital);
				title.setText("导医台");
			}else if (getIntent().getStringExtra("tag").equals("expect")) {
				webView.setVisibility(View.GONE);
				expect.setVisibility(View.VISIBLE);
				title.setText("");
			}
			back = (ImageButton)findViewById(R.id.top_back);
			back.setOnClickListener(backClickListener);
			
			
			search = (ImageButton)findViewById(R.id.top_search);
			search.setOnClickListener(searchClickListener);
			
			// Loading the URL here and returning true keeps every clicked link inside this WebView
			// instead of handing it to another app.
			webView.setWebViewClient(new WebViewClient(){
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
		}
		
		private View.OnClickListener backClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Closes with the right-slide animation, the reverse of the left-slide used when
				// SearchActivity is opened.
				WEGWebView.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			
		};
		
		private View.OnClickListener searchClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WEGWebView.this, SearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		};
		
}
