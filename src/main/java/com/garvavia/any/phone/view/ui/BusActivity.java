/*
 * Shows two web pages in a ViewPager, one per radio button, and keeps the buttons and the pager in
 * step. Checking a button moves the pager, and swiping to a page clicks its button. Both WebViews
 * are built once in findView and kept in viewlist, so the pager only attaches and detaches them.
 * The adapter and listeners are fields created with the activity, so they exist before onCreate
 * calls findView.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交客运：市内公交、长途客运两页
 */
public class BusActivity extends Activity {

	// 头部监听控件
	private ImageButton back;
	private ImageButton search;
	private TextView title;

	private RadioGroup radioGroup;
	private ViewPager viewPager;
	/**
	 * Button i belongs with urls[i] and viewlist entry i.
	 */
	private List<RadioButton> rb_pages;
	private List<View> viewlist;
	/**
	 * Page order in the pager follows this array.
	 */
	private String[] urls = new String[] { Urls.CITYBUS, Urls.LONGBUS };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bus);

		// Both lists must exist before findView adds to them.
		rb_pages = new ArrayList<RadioButton>();
		viewlist = new ArrayList<View>();
		findView();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	private void findView() {
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);

		title = (TextView) findViewById(R.id.top_title);
		title.setText("公交客运");

		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);

		radioGroup = (RadioGroup) findViewById(R.id.bus_radioGroup);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

		rb_pages.add((RadioButton) findViewById(R.id.bus_liveon));
		rb_pages.add((RadioButton) findViewById(R.id.bus_broadcast));

		// 每页一个网页
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < urls.length; i++) {
			View page = inflater.inflate(R.layout.bus_item, null);
			WebView webView = (WebView) page.findViewById(R.id.mywebview);
			// JavaScript is turned on for the pages loaded here.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				// Links open inside the same WebView instead of leaving the app, and returning
				// true marks the address as handled.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			// Loading starts at creation, so both pages load even if the second is never shown.
			webView.loadUrl(urls[i]);
			viewlist.add(page);
		}

		viewPager = (ViewPager) findViewById(R.id.bus_vPager);
		viewPager.setAdapter(pagerAdapter);
		// The page listener is attached after this line, so this call fires no page callback.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return viewlist.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view is added again each time its page returns, so its WebView keeps the
			// loaded page and history.
			container.addView(viewlist.get(position));
			return viewlist.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in viewlist for reuse.
			container.removeView((View) object);
		}
	};

	/**
	 * 返回
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Button ids map to fixed pages 0 and 1, so a new button needs its own case.
			switch (checkedId) {
			case R.id.bus_liveon:
				viewPager.setCurrentItem(0);
				break;
			case R.id.bus_broadcast:
				viewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The size check stops a page index that has no button from throwing.
			if (rb_pages != null && rb_pages.size() > position) {
				// Clicking checks the button, which runs checkedChangeListener. That sets the
				// pager to the page it already shows, so the round trip ends there.
				rb_pages.get(position).performClick();
			}
		}
	};

	/**
	 * 搜索
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(BusActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen with the right-slide transition, then the key goes on to
			// super.
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
