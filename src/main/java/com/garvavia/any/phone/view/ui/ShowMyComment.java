/*
 * Lets the user type a comment and send it for the article whose URL arrives in the COMMENT_URL
 * extra. findView wires the back and submit buttons. A submit with non-empty text shows a progress
 * dialog and starts a background task that calls SubmitComment.doGet. The task stores the server
 * reply in the shared code field. onPostExecute turns that reply into message 1 or 2 for mHandler,
 * which dismisses the dialog, shows a toast and closes the screen in both cases.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.util.SubmitComment;
import com.umeng.analytics.MobclickAgent;

public class ShowMyComment extends Activity{
	private ImageButton iv_back_to_content;
	private EditText et_show_my_comment;
	private String comment_url;
	private String comment_my;
	private int length;
	private ContentBean mContentBean;
	private Button ib_submit_comment;
	private String user_name;
	private TextView tv_show_user_id;
	private String code;
	private SubmitComment scget;
	private SharedPreferences msp;
	private ProgressDialog pb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_my_comment);
		// Built once here and reused, so the dialog shown on submit is the same one that mHandler
		// dismisses.
		pb = new ProgressDialog(ShowMyComment.this);
		pb.setMessage("正在提交，请稍候...");
			
		findView();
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
	private void findView(){
		et_show_my_comment = (EditText) findViewById(R.id.et_show_my_comment);
		iv_back_to_content = (ImageButton) findViewById(R.id.top_back);
		iv_back_to_content.setOnClickListener(backClickListener);
		scget = new SubmitComment();
		// The COMMENT_URL extra must be present, because length() is called on it right away. The
		// same string is later cleaned and sent with the comment.
		comment_url = getIntent().getStringExtra("COMMENT_URL");
		length = comment_url.length();
		// Every comment is sent under this fixed anonymous name, and no input on the screen
		// changes it.
		user_name = "匿名发表";
		ib_submit_comment = (Button) findViewById(R.id.top_search);
		ib_submit_comment.setOnClickListener(submitClickListener);
	}
	private View.OnClickListener submitClickListener = new View.OnClickListener(){
		public void onClick(View v) 
		{
			comment_my = et_show_my_comment.getText().toString();
			// Only an exactly empty string is rejected, so text made of spaces or line breaks is
			// still sent. The dialog's single button only closes it.
			if("".equals(comment_my)){
				new AlertDialog.Builder(ShowMyComment.this)
		        .setTitle("提示").setMessage("评论内容不能为空").setNegativeButton("取消", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) 
					{
						
					}
		    	}).show(); 
			}else{
				pb.show();		
				// 向服务端提交我的评论
				new AsyncTask<Void, Void, Void>() {
					
					protected Void doInBackground(Void[] params) {
						String action = "submit";
						String username = user_name;
						// Carriage returns and line feeds are stripped from the URL before it goes
						// into the request.
						String url = comment_url.replaceAll("\r", "").replaceAll(
								"\n", "");
						// Written on the background thread and read in onPostExecute, which
						// AsyncTask runs on the UI thread after this method returns.
						code = scget.doGet(action, username, comment_my, url);
						
						System.out.println("code"+code);
						return null;
					}

					protected void onPostExecute(Void result) {
						// Any reply that contains success anywhere, for example ok:success, gives
						// message 1. A null reply or any other text gives message 2.
						if (code != null) {
							if(code.indexOf("success")!=-1){
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = 2;
								mHandler.sendMessage(msg);
							}

						} else {
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
						super.onPostExecute(result);
					}
				}.execute();
			}
		
		}
	};
	private View.OnClickListener backClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			ShowMyComment.this.finish();
			ShowMyComment.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}		
	};
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Both outcomes close the screen, so after a failed submit the typed text is gone.
			switch (msg.what) {

			case 1:
				pb.dismiss();
				Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_LONG).show();
				ShowMyComment.this.finish();

				break;
			case 2:
				pb.dismiss();
				Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_LONG).show();
				ShowMyComment.this.finish();
				break;

			default:
				break;
			}
		}
	};
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The screen finishes with the right-slide animation, and the key still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
