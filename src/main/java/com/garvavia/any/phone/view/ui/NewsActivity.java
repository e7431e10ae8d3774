/*
 * Shows the news section as six swipeable pages with matching radio tabs. initData splits the
 * INEED list into six columns by exact trimmed name. findView then builds one fragment per column
 * in NAMES order and binds them to the pager. Tabs and pager stay in step: checking a tab moves
 * the pager, and selecting a page clicks its tab. initData must run before findView, because the
 * fragments are built from the columns.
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
import com.garvavia.any.phone.view.fragment.News_AffairFragment;
import com.garvavia.any.phone.view.fragment.News_AnyangFragment;
import com.garvavia.any.phone.view.fragment.News_CommentFragment;
import com.garvavia.any.phone.view.fragment.News_CountiesFragment;
import com.garvavia.any.phone.view.fragment.News_HotspotFragment;
import com.garvavia.any.phone.view.fragment.News_LiterFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻: 六个栏目标签, 每页一个News_*Fragment, 各得其栏目(按名称分开)的INEED条目
 */
public class NewsActivity extends FragmentActivity {
	// 栏目名称, 与标签和页面顺序一致
	private static final String[] NAMES = { "时政", "本地", "热点", "评论", "县区", "文化" };
	/**
	 * Tab ids listed in the same order as NAMES and the fragments, so index i links one tab, one
	 * name and one page.
	 */
	private static final int[] TABS = { R.id.news_muen_affair, R.id.news_muen_anyang,
			R.id.news_muen_hotspot, R.id.news_muen_commentary, R.id.news_muen_counties,
			R.id.news_muen_liter };

	private ImageButton back;
	private ImageButton search;
	private TextView title;

	private RadioGroup radioGroup;
	private ViewPager viewPager;
	private List<RadioButton> rb_pages;
	private List<Fragment> viewlist;

	private List<ListTitleBean> titleBeansList;
	/**
	 * One list per entry in NAMES, so always six lists, any of which may be empty.
	 */
	private List<List<ListTitleBean>> columns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 页面不从保存的状态恢复(恢复出的页面没有栏目), 每次按 INEED 重新建立
		super.onCreate(null);
		this.setContentView(R.layout.news);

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

	private void initData() {
		rb_pages = new ArrayList<RadioButton>();
		viewlist = new ArrayList<Fragment>();
		columns = new ArrayList<List<ListTitleBean>>();
		for (int i = 0; i < NAMES.length; i++) {
			columns.add(new ArrayList<ListTitleBean>());
		}

		titleBeansList = (List<ListTitleBean>) this.getIntent()
				.getSerializableExtra("INEED");

		// A missing or empty extra leaves all six columns empty, and every page is still created.
		if (titleBeansList != null && titleBeansList.size() > 0) {
			for (int i = 0; i < titleBeansList.size(); i++) {
				// Names are compared after trimming. Beans whose name matches no entry in NAMES
				// are dropped, and since the names are distinct, each bean lands in at most one
				// column.
				String name = titleBeansList.get(i).getName().trim();
				for (int j = 0; j < NAMES.length; j++) {
					if (NAMES[j].equals(name)) {
						columns.get(j).add(titleBeansList.get(i));
					}
				}
			}
		}
	}

	private void findView() {
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);

		title = (TextView) findViewById(R.id.top_title);
		title.setText("新闻");

		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);

		radioGroup = (RadioGroup) findViewById(R.id.news_radioGroup);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		for (int i = 0; i < TABS.length; i++) {
			rb_pages.add((RadioButton) findViewById(TABS[i]));
		}

		viewPager = (ViewPager) findViewById(R.id.news_vPager);

		// This fragment order must stay aligned with NAMES and TABS; otherwise one column's items
		// would show under another tab.
		viewlist.add(new News_AffairFragment(columns.get(0)));
		viewlist.add(new News_AnyangFragment(columns.get(1)));
		viewlist.add(new News_HotspotFragment(columns.get(2)));
		viewlist.add(new News_CommentFragment(columns.get(3)));
		viewlist.add(new News_CountiesFragment(columns.get(4)));
		viewlist.add(new News_LiterFragment(columns.get(5)));
		FragmentMainAdapter adapter = new FragmentMainAdapter(
				getSupportFragmentManager(), viewlist);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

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
			// A linear search maps the checked id to its page index; an id outside TABS leaves the
			// pager where it is.
			for (int i = 0; i < TABS.length; i++) {
				if (TABS[i] == checkedId) {
					viewPager.setCurrentItem(i);
				}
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
			// Clicking the page's radio button checks it, and the checked listener then asks for
			// the page that is already showing.
			if (rb_pages != null && rb_pages.size() > position) {
				rb_pages.get(position).performClick();
			}
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(NewsActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back closes the section with the exit animation, and the event is still passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
