/*
 * Displays one ContentBean passed as SHOWBEAN and keeps two XML lists on external storage, both
 * keyed by the bean's trimmed id. The favourites list is toggled by the collect icon, and the
 * browsing history is updated on every open. Both lists go through readList and writeList;
 * readList returns an empty list when the file is absent or unreadable, so the first write creates
 * the file. findView hides any part the bean has no data for (actor line, picture, play button)
 * and wires play, comment and share to other screens.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.util.ContentParser;
import com.garvavia.any.phone.view.util.ImageLoader;
import com.garvavia.any.phone.view.util.ShowToast;
import com.garvavia.any.phone.view.util.WriteToFile;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻/节目详情：标题、时间、编辑、图片、正文；播放、评论、分享、收藏，并记入浏览历史。
 * 收藏存在/Anyang/Collect1/collect.xml(ShowCollectionActivity读)，历史存在/Anyang/History1/history.xml(ShowHistoryActivity读)。
 */
public class ShowDetialActivity extends Activity {
	private ContentBean mContentBean;
	private ImageView iv_collect_content;
	private boolean collected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_detial);
		// The extra is required, because findView and saveHistory dereference the bean without a
		// check.
		mContentBean = (ContentBean) getIntent().getSerializableExtra("SHOWBEAN");
		findView();
		saveHistory();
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
		((TextView) findViewById(R.id.top_title)).setText("详情");
		findViewById(R.id.top_search).setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		((TextView) findViewById(R.id.tv_show_title_detial)).setText(trim(mContentBean.getName()));
		((TextView) findViewById(R.id.tv_show_title_time)).setText(trim(mContentBean.getPubtime()));
		TextView actor = (TextView) findViewById(R.id.tv_show_title_actor);
		// trim turns null into an empty string, so a missing field hides its view instead of
		// showing "null".
		if (trim(mContentBean.getDirector()).length() > 0) {
			actor.setText("主演：" + trim(mContentBean.getDirector()));
		} else {
			actor.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.tv_zebian)).setText("责任编辑：" + trim(mContentBean.getEditor()));

		List<String> pics = mContentBean.getImageurl();
		// Only the first image is used, and a blank first URL counts as no image, which hides the
		// whole picture block.
		if (pics != null && pics.size() > 0 && trim(pics.get(0)).length() > 0) {
			new ImageLoader(this).DisplayImage("http://m.media.example" + trim(pics.get(0)),
					(ImageView) findViewById(R.id.iv_show_image_detial));
		} else {
			findViewById(R.id.rl_pic_show).setVisibility(View.GONE);
		}
		ImageView iv_show_bf = (ImageView) findViewById(R.id.iv_show_bf);
		if (trim(mContentBean.getPlayurls()).length() > 0) {
			iv_show_bf.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ShowDetialActivity.this, RtspActivity.class);
					intent.putExtra("playUrl", mContentBean.getPlayurls());
					startActivity(intent);
				}
			});
		} else {
			iv_show_bf.setVisibility(View.GONE);
		}
		WebView wv_show_html = (WebView) findViewById(R.id.wv_show_html);
		// The body HTML is loaded with a fixed base URL, so relative links and images inside it
		// resolve against that base.
		wv_show_html.loadDataWithBaseURL(Urls.ASSEMBLED, trim(mContentBean.getContent()), "text/html", "utf-8", null);

		((EditText) findViewById(R.id.et_show_detial_ms)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ShowDetialActivity.this, ShowMyComment.class);
				intent.putExtra("COMMENT_URL", mContentBean.getComment_url());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		findViewById(R.id.shiyanshare).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ShowDetialActivity.this, ShareActivity.class);
				intent.putExtra("data", trim(mContentBean.getName()));
				startActivity(intent);
			}
		});
		iv_collect_content = (ImageView) findViewById(R.id.iv_collect_content);
		// The initial icon state comes from the stored favourites at the moment the page opens.
		collected = indexOf(readList("Collect1", "collect.xml")) != -1;
		iv_collect_content.setImageResource(collected ? R.drawable.collect_pack : R.drawable.collect);
		iv_collect_content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 每次都重读文件，收藏页里的改动不会被覆盖
				List<ContentBean> list = readList("Collect1", "collect.xml");
				int i = indexOf(list);
				if (i != -1) {
					list.remove(i);
				} else {
					list.add(mContentBean);
				}
				if (writeList("Collect1", "collect.xml", list)) {
					// The flag and icon change only after a successful write. collected becomes
					// true only when nothing matched before, meaning this tap added the item.
					collected = i == -1;
					iv_collect_content.setImageResource(collected ? R.drawable.collect_pack : R.drawable.collect);
					ShowToast.Showtoasts(ShowDetialActivity.this, collected ? "收藏成功" : "已取消收藏");
				} else {
					ShowToast.Showtoasts(ShowDetialActivity.this, "收藏失败，请检查SD卡");
				}
			}
		});
	}

	/** 浏览历史：本条移到最前 */
	private void saveHistory() {
		// Removing any older entry first keeps one entry per id, with the newest visit at index 0;
		// for example, [B, A, C] opened on A becomes [A, B, C].
		List<ContentBean> list = readList("History1", "history.xml");
		int i = indexOf(list);
		if (i != -1) {
			list.remove(i);
		}
		list.add(0, mContentBean);
		// The write result is ignored, so a failed history write does not stop the page from
		// opening.
		writeList("History1", "history.xml", list);
	}

	/**
	 * Compares trimmed ids, so a null id matches an empty or null id. Returns the index of the
	 * first match, or -1.
	 */
	private int indexOf(List<ContentBean> list) {
		for (int i = 0; i < list.size(); i++) {
			if (trim(list.get(i).getId()).equals(trim(mContentBean.getId()))) {
				return i;
			}
		}
		return -1;
	}

	private List<ContentBean> readList(String dir, String name) {
		// The path is built from the external storage root plus a subfolder; for example, dir
		// History1 gives Anyang/History1/history.xml under that root.
		File file = new File(Environment.getExternalStorageDirectory() + "/Anyang/" + dir, name);
		try {
			if (file.exists()) {
				return new ContentParser().parserXml(file.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<ContentBean>();
	}

	/**
	 * Creates the folder if needed and overwrites the whole file with the given list; any
	 * exception makes it return false.
	 */
	private boolean writeList(String dir, String name, List<ContentBean> list) {
		try {
			File file = new File(Environment.getExternalStorageDirectory() + "/Anyang/" + dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			WriteToFile.writeXML(list, new FileOutputStream(new File(file, name)));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page with the exit animation, and the event still reaches the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
