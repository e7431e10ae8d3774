/*
 * Shows a settings screen whose rows each open another activity, except the notice row, which
 * toggles a stored setting and changes its icon. The title list that arrives in the "INEED" extra
 * is held unchanged and passed on in the same extra to PhoneActivity. The notice state is stored
 * in the "tuisong" private preferences under "tuisongkaiguan". findView reads it once, at
 * creation, to choose the icon, and onClick flips it between "guan" and "kai". The Umeng session
 * is paused and resumed together with the activity.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

/**
 * 更多--->设置界面
 */
public class SetupActivity extends Activity implements View.OnClickListener {
	// 布局模块
	private RelativeLayout accLayout, brokeLayout, collectLayout, historyLayout,
			aboutLayout,opinionLayout,teltLayout,noticeLayout;

	/**
	 * Only forwarded to PhoneActivity. It is null when the launching intent carried no "INEED"
	 * extra.
	 */
	private List<ListTitleBean> titleBeansList;

	private TextView title;
	
	private ImageButton back,search;
	
	private ImageView more_pubsh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		titleBeansList = (List<ListTitleBean>) getIntent().getSerializableExtra("INEED");
		findView();
	}
	
	/*********************umeng启用和暂停回话*********************/
	
	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to Umeng analytics. It pairs with the MobclickAgent.onResume call in
		// onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void findView() {
		
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		
		title = (TextView) findViewById(R.id.top_title);
		title.setText("设置");
		
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		
		more_pubsh=(ImageView) findViewById(R.id.more_pubsh);
		// Only a stored "guan" switches the icon to more_close. A null value or "kai" leaves the
		// image the layout sets.
		if("guan".equals(getSharedPreferences("tuisong", MODE_PRIVATE).getString("tuisongkaiguan", null))){
			more_pubsh.setImageResource(R.drawable.more_close);
		}
		
		accLayout = (RelativeLayout) findViewById(R.id.acc_layout);
		accLayout.setOnClickListener(this);
		brokeLayout = (RelativeLayout) findViewById(R.id.broke_layout);
		brokeLayout.setOnClickListener(this);
		collectLayout = (RelativeLayout) findViewById(R.id.collect_layout);
		collectLayout.setOnClickListener(this);
		historyLayout = (RelativeLayout) findViewById(R.id.history_layout);
		historyLayout.setOnClickListener(this);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		aboutLayout.setOnClickListener(this);
		opinionLayout = (RelativeLayout) findViewById(R.id.opinion_layout);
		opinionLayout.setOnClickListener(this);
		teltLayout = (RelativeLayout) findViewById(R.id.telt_layout);
		teltLayout.setOnClickListener(this);
		noticeLayout = (RelativeLayout) findViewById(R.id.notice_layout);
		noticeLayout.setOnClickListener(this);
	}


	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Closes with a right-slide animation, the same as the hardware back key in onKeyDown.
			SetupActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	private View.OnClickListener searchClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent();
			intent.setClass(SetupActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	

	@Override
	public void onClick(View v) {
		// One Intent serves every row. Each case sets its own target, and the notice case never
		// uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.acc_layout:
			intent.setClass(SetupActivity.this, AccountActivity.class);
			startActivity(intent);
			break;
		case R.id.broke_layout:
			intent.setClass(SetupActivity.this, BrokeSetupActivity.class);
			startActivity(intent);
			break;
		case R.id.collect_layout:
			intent.setClass(SetupActivity.this, ShowCollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.history_layout:
			intent.setClass(SetupActivity.this, ShowHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.about_layout:
			intent.setClass(SetupActivity.this, AboutOurActivity.class);
			startActivity(intent);
			break;
		case R.id.opinion_layout:
			intent.setClass(SetupActivity.this, SuggestionActivity.class);
			startActivity(intent);
			break;
		case R.id.telt_layout:
			intent.setClass(SetupActivity.this, PhoneActivity.class);
			// The cast needs a Serializable list at runtime. A null list passes the cast and is
			// sent as a null extra.
			intent.putExtra("INEED", (Serializable) titleBeansList);
			startActivity(intent);
			break;
		case R.id.notice_layout:
			SharedPreferences sp=getSharedPreferences("tuisong", MODE_PRIVATE);
			String pushSwitch=sp.getString("tuisongkaiguan", null);
			SharedPreferences.Editor edit=sp.edit();
			// With no stored value, the first press stores "guan" and shows the more_close icon.
			if(pushSwitch==null){
//				更多里面的推送消息开关状态
				edit.putString("tuisongkaiguan", "guan");
				// commit writes to storage synchronously before the icon changes.
				edit.commit();
				more_pubsh.setImageResource(R.drawable.more_close);
			}else {
				// "kai" becomes "guan" with the more_close icon, and "guan" becomes "kai" with
				// more_open. Any other stored value leaves both the preference and the icon
				// unchanged.
				if(pushSwitch.equals("kai")){
					more_pubsh.setImageResource(R.drawable.more_close);
					edit.putString("tuisongkaiguan", "guan");
					edit.commit();
				}else if (pushSwitch.equals("guan")) {
					edit.putString("tuisongkaiguan", "kai");
					edit.commit();
					more_pubsh.setImageResource(R.drawable.more_open);
				}
			}
			break;
		}
		// Runs after every row, including the notice toggle, which starts no activity.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the right-slide animation. The event still goes to the superclass,
		// and its result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
