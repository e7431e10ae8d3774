/*
 * Lists two sharing platforms and toggles each one's binding on tap. A bound platform has its
 * account removed, and an unbound one starts authorisation. ShareSDK reports results through
 * onComplete, which forwards the action code to a main-thread Handler; the Handler redraws the
 * list and toasts when authorisation finishes. Names, logos and labels are parallel arrays indexed
 * by row position.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.view.util.ShowToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 更多--->账号管理：分享平台的绑定与解绑
 */
public class AccountActivity extends Activity implements PlatformActionListener {
	// 与ShareActivity分享的两个平台一致
	private static final String[] PLATS = { "SinaWeibo", "TencentWeibo" };
	/**
	 * Same order and length as PLATS, and PlatAdapter picks the logo and label by row index.
	 * Adding a platform means adding to all three arrays.
	 */
	private static final int[] LOGOS = { R.drawable.logo_sinaweibo, R.drawable.logo_tencentweibo };
	private static final int[] NAMES = { R.string.sinaweibo, R.string.tencentweibo };

	private ImageButton back, search;
	private TextView title;
	private ListView lvPlats;
	/**
	 * Filled in onCreate in PLATS order, so row i, plats[i] and PLATS[i] are the same platform.
	 */
	private Platform[] plats = new Platform[PLATS.length];
	private PlatAdapter adapter;

	/**
	 * Created while the activity is built on the main thread, so its messages are handled there
	 * whatever thread sends them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			// Only the authorising action shows a toast. The unbind path sends 0, and other
			// completed actions just refresh the list.
			if (msg.what == Platform.ACTION_AUTHORIZING) {
				ShowToast.Showtoasts(AccountActivity.this, "绑定成功");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		for (int i = 0; i < PLATS.length; i++) {
			plats[i] = ShareSDK.getPlatform(this, PLATS[i]);
			// Every platform reports back to this activity, so onComplete serves all of them.
			plats[i].setPlatformActionListener(this);
		}
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		title = (TextView) findViewById(R.id.top_title);
		title.setText("账号管理");
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AccountActivity.this, SearchActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		lvPlats = (ListView) findViewById(R.id.lvPlats);
		adapter = new PlatAdapter();
		lvPlats.setAdapter(adapter);
		lvPlats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes plats directly because the adapter lists them in that
				// order.
				Platform plat = plats[position];
				// 已绑定则解绑，未绑定则授权绑定
				if (plat.isValid()) {
					plat.removeAccount();
					ShowToast.Showtoasts(AccountActivity.this, "已解除绑定");
					// Sends 0 so the row redraws unchecked without the bind toast.
					handler.sendEmptyMessage(0);
				} else {
					// The outcome arrives later in onComplete.
					plat.authorize();
				}
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// 回调可能不在UI线程，交给handler刷新列表
		handler.sendEmptyMessage(action);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PlatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Always PLATS.length, since the array is created at that size.
			return plats.length;
		}

		@Override
		public Object getItem(int position) {
			return plats[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Every field is bound again below for recycled rows, so no holder is kept.
				convertView = View.inflate(AccountActivity.this, R.layout.auth_item, null);
			}
			ImageView ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
			CheckedTextView ctvName = (CheckedTextView) convertView.findViewById(R.id.ctvName);
			Platform plat = plats[position];
			ivLogo.setImageResource(LOGOS[position]);
			// 已绑定显示账号名并打勾，未绑定显示平台名
			boolean bound = plat.isValid();
			ctvName.setChecked(bound);
			// A bound row shows the user name that the platform reports.
			ctvName.setText(bound ? plat.getUserName() : getString(NAMES[position]));
			return convertView;
		}
	}
}
