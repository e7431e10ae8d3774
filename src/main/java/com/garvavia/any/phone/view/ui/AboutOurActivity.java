/*
 * Shows an about page. It has a top bar with back and search buttons and one image loaded from a
 * fixed address through ImageLoader. Analytics session calls sit in onPause and onResume.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.view.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 更多--->关于我们：显示服务器上的介绍图片
 */
public class AboutOurActivity extends Activity {
	private ImageButton back, search;
	private TextView title;
	private ImageView iv_about_our;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_out);
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The right-slide pair plays in reverse of the left-slide used on the way in, so
				// leaving animates back.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		title = (TextView) findViewById(R.id.top_title);
		title.setText("关于我们");
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutOurActivity.this, SearchActivity.class));
				// Opens search with the left-slide transition.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		iv_about_our = (ImageView) findViewById(R.id.iv_about_our);
		// A new loader is made just for this one image.
		new ImageLoader(this).DisplayImage(Urls.ABOUTOUR, iv_about_our);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume, so the analytics library can time the visit to this
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen with the right-slide transition; the key is still passed on
			// to super afterwards.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
