/*
 * Reads an account stored in the "yaokan" shared preferences. If a uid is saved, the login button
 * launches the external component named by Urls.SHARE_PACKAGR and Urls.SHARE_CLASS, passing the
 * saved username, uid, mobile and cflag as extras. If no uid is saved, it opens RegisterActivity.
 * The change-account and register links always open RegisterActivity.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.umeng.analytics.MobclickAgent;

/**
 * 摇看入口：已有摇看账号则进入摇看客户端，否则去注册
 */
public class YaoKanActivity extends Activity {
	private Button btn_denglu;
	private TextView tv_change, tv_register;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate; it only has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yaokan);
		sp = getSharedPreferences("yaokan", MODE_PRIVATE);
		btn_denglu = (Button) findViewById(R.id.btn_denglu);
		tv_change = (TextView) findViewById(R.id.tv_change);
		tv_register = (TextView) findViewById(R.id.tv_register);

		btn_denglu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on each click rather than once in onCreate, so a uid saved later is picked
				// up without recreating the screen.
				String uid = sp.getString("uid", "");
				// A missing uid and an empty one both read as "" and lead to registration.
				if ("".equals(uid)) {
					toRegister();
				} else {
					toYaokan(uid);
				}
			}
		});
		// 切换账号和注册: 注册的新账号替换本机保存的摇看账号
		View.OnClickListener register = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toRegister();
			}
		};
		tv_change.setOnClickListener(register);
		tv_register.setOnClickListener(register);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void toRegister() {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	private void toYaokan(String uid) {
		Intent intent = new Intent();
		// Explicit component in another package; if it is not installed, startActivity throws
		// ActivityNotFoundException, and nothing here catches it.
		intent.setComponent(new ComponentName(Urls.SHARE_PACKAGR, Urls.SHARE_CLASS));
		// A missing preference value is sent as an empty string rather than left out.
		intent.putExtra("username", sp.getString("username", ""));
		intent.putExtra("uid", uid);
		intent.putExtra("mobile", sp.getString("mobile", ""));
		intent.putExtra("cflag", sp.getString("cflag", ""));
		startActivity(intent);
	}
}
