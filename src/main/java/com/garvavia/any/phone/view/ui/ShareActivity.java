/*
 * Builds a share text around the "data" extra and, when the user picks one of two buttons, hands
 * it to ShareSDK's OnekeyShare for that platform and then finishes. The cancel button only
 * finishes. Umeng analytics is paused and resumed together with the activity.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.view.weibo.ShareContentCustomize;
import com.umeng.analytics.MobclickAgent;

/**
 * 分享类
 * 
 */
public class ShareActivity extends Activity implements View.OnClickListener {
	private Button btn_share_xinlang,btn_share_tencent;
	private String showContent,text;
	private Button btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.populewindow);
		showContent = this.getIntent().getStringExtra("data");
		// If the intent has no "data" extra, the concatenation inserts the text "null" into the
		// message.
		text="视频分享：《" + showContent+ "》智慧安阳，一起关注吧.关注地址: http://www.tv-portal.example/phone/index.shtml";
		findView();
	}
	
	
	/*********************umeng启用和暂停回话*********************/
	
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
		btn_share_xinlang = (Button) findViewById(R.id.btn_share_xinlang);
		btn_share_tencent = (Button) findViewById(R.id.btn_share_tencent);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_share_xinlang.setOnClickListener(this);
		btn_share_tencent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each share button opens the share UI for its platform name and then finishes this
		// activity.
		switch (v.getId()) {
//		分享到新浪微博
		case R.id.btn_share_xinlang:
			showShare(false, "SinaWeibo",text);
			finish();
			break;
//		分享到腾讯微博
		case R.id.btn_share_tencent:
			showShare(false, "TencentWeibo",text);
			finish();
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}

	}
	// 使用集成分享的方法
	 private void showShare(boolean silent, String platform,String content) {
	        // A new OnekeyShare is built on each call. The text, silent flag and platform are set
	        // before show starts the UI.
	        OnekeyShare oks = new OnekeyShare();
	        oks.setNotification(R.drawable.show_top_zyq, getString(R.string.app_name));
	        // text是分享文本，所有平台都需要这个字段
	        oks.setText(content);
	        oks.setSilent(silent);
	        // platform等于null时，此时listview上方只有SSO的快捷分享按钮。所以这里设置为非null时，sso的按钮会显示在九宫格中
	        if (platform != null) {
	                oks.setPlatform(platform);
	        }
	         oks.setShareContentCustomizeCallback(new ShareContentCustomize());
	         // 启动分享GUI
	         oks.show(this);
	  }
}
