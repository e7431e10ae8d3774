/*
 * Two-page screen that switches between a live fragment and a broadcast fragment. A RadioGroup and
 * a ViewPager are kept in step: checking a radio button moves the pager, and swiping the pager
 * clicks the matching button. For this to work, rb_pages and viewlist must list the pages in the
 * same order. Before the views are built, the "INEED" titles are sorted by trimmed name into
 * titleBean_live and titleBean_broadcast.
 */
package com.garvavia.any.phone.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.view.adapter.FragmentMainAdapter;
import com.garvavia.any.phone.view.fragment.Live_BroadcastFragment;
import com.garvavia.any.phone.view.fragment.Live_LiveFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends FragmentActivity {

	// 头部监听控件
	private ImageButton back;
	private ImageButton search;
	private TextView title;

	private RadioGroup radioGroup;
	private ViewPager viewPager;
	private List<RadioButton> rb_pages;
	private List<Fragment> viewlist;

	private List<ListTitleBean> titleBeansList;
	private List<ListTitleBean> titleBean_live;
	private List<ListTitleBean> titleBean_broadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.live);

		initData();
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

	/**
	 * Entries whose trimmed name is neither of the two channel labels are ignored, and a missing
	 * extra leaves both lists empty. getName must not return null, since it is trimmed directly.
	 */
	private void initData() {
		rb_pages = new ArrayList<RadioButton>();
		viewlist = new ArrayList<Fragment>();
		titleBean_live = new ArrayList<ListTitleBean>();
		titleBean_broadcast = new ArrayList<ListTitleBean>();

		titleBeansList = (List<ListTitleBean>) this.getIntent()
				.getSerializableExtra("INEED");

		if (titleBeansList != null && titleBeansList.size() > 0) {
			for (int i = 0; i < titleBeansList.size(); i++) {
				String name = titleBeansList.get(i).getName().trim();
				if ("直播频道".equals(name)) {
					titleBean_live.add(titleBeansList.get(i));
				} else if ("广播频道".equals(name)) {
					titleBean_broadcast.add(titleBeansList.get(i));
				}
			}
		}
	}

	/**
	 * rb_pages index 0 is the live button and index 1 the broadcast button, matching fragments 0
	 * and 1 in viewlist. The pager starts on page 0.
	 */
	private void findView() {
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);

		title = (TextView) findViewById(R.id.top_title);
		title.setText("直播");

		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);

		radioGroup = (RadioGroup) findViewById(R.id.live_radioGroup);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

		rb_pages.add((RadioButton) findViewById(R.id.live_liveon));
		rb_pages.add((RadioButton) findViewById(R.id.live_broadcast));

		viewPager = (ViewPager) findViewById(R.id.live_vPager);

		viewlist.add(new Live_LiveFragment());
		viewlist.add(new Live_BroadcastFragment());
		FragmentMainAdapter adapter = new FragmentMainAdapter(
				getSupportFragmentManager(), viewlist);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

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

	/**
	 * Maps each button id to its page index; unknown ids leave the page unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.live_liveon:
				viewPager.setCurrentItem(0);
				break;
			case R.id.live_broadcast:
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

		// performClick checks the button for the new page, which fires checkedChangeListener and
		// sets that same page again. The size check skips positions that have no button.
		@Override
		public void onPageSelected(int position) {
			if (rb_pages != null && rb_pages.size() > position) {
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
			intent.setClass(LiveActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
	};
	
	/**
	 * Back finishes with the slide-right animation before the event continues to the default
	 * handler.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
