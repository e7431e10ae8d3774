/*
 * Registers a user with a phone number, an SMS code and a password. Each request runs on a worker
 * thread that stores the reply's message, status and uid in fields and then posts a what code to
 * mHandler. Each field is written before its message is sent, so the main-thread handler reads
 * values from that same reply. After a successful registration the handler sends the data to a
 * third endpoint and saves the account in the "yaokan" preferences. It then opens an activity in
 * another package and closes this screen.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.util.PostCodeRequest;
import com.garvavia.any.phone.view.util.ShowToast;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇看注册界面
 * 
 *
 */

public class RegisterActivity extends Activity {
	private EditText et_tel, et_code, et_pwd;
	private SharedPreferences sp;
	private Button btn_code, btn_register;
	private String status;
	private String message;
	private PostCodeRequest request;
	private String mobile, code, pwd, uid;
	private Context context;
	private RelativeLayout back;
	private String CodeUrl = "http://yao.cutv.com/plugin.php?id=cutv_shake:api_get_verify_sms";
	private String RegUrl = "http://yao.cutv.com/plugin.php?id=cutv_shake:api_get_verify_register";
	private String CommitUrl = "http://m.news.example:8282/soms4/servlet/YaokanServlet?function=addInfo";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// init creates the request helper and preferences; findView must come before initView
		// because the listeners attach to the found views.
		init();
		findView();
		initView();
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

	private void init() {
		context = getApplicationContext();
		request = new PostCodeRequest();
		sp = getSharedPreferences("yaokan", MODE_PRIVATE);
	}

	/**
	 * Called only after a successful registration, so mobile, uid and pwd hold the values from
	 * that attempt; commit writes synchronously.
	 */
	private void intoSP() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", mobile);
		editor.putString("uid", uid);
		editor.putString("cflag","YOUR_CFLAG");
		editor.putString("mobile", mobile);
		editor.putString("password", pwd);
		editor.commit();
	}

	private void findView() {
		back = (RelativeLayout) findViewById(R.id.back);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	/**
	 * finish removes this screen, so the back key in the opened app does not lead back to
	 * registration.
	 */
	private void toYaokan() {
		Intent intent = new Intent();

		ComponentName name = new ComponentName(
				"com.cutv.shakewatch",
				"com.cutv.shakeshake.MainActivity");
		intent.setComponent(name);
		intent.putExtra("username", mobile);
		intent.putExtra("uid", uid);
		intent.putExtra("mobile", mobile);
		intent.putExtra("cflag","YOUR_CFLAG");
		startActivity(intent);
		finish();
	}
	
	/**
	 * The result of doPostReg is ignored, and it runs alongside saving and the launch.
	 */
	private void commitServer(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			request.doPostReg(mobile, uid, pwd, CommitUrl);
			}
		}).start();
	}
	private void initView() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

	btn_code.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			getCodes();
		}

	});

	btn_register.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			initRegister();
		}
	});
}

	private void getCodes() {
		mobile = et_tel.getText().toString().trim();
		// An empty number only shows a toast, and no request is sent.
		if (mobile != null && !"".equals(mobile)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String input = "&mobile=" + mobile;
					String json = request.postParamDes(CodeUrl, input);
					try {
						JSONObject object = new JSONObject(json);
						message = object.optString("message");
						status = object.optString("status");
						// Both branches show the server's message; "ok" gives what 0, anything
						// else gives what 2.
						if (status != null && status.equals("ok")) {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						// 请求失败时 json 为 null, 也在这里结束
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			ShowToast.Showtoasts(this, "请输入手机号码");
		}

	}

	private void initRegister() {
		mobile = et_tel.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		code = et_code.getText().toString().trim();
		// The first empty field in this order wins: with all three empty, only the phone-number
		// toast appears.
		if(mobile.isEmpty()){
			ShowToast.Showtoasts(this, "手机号码不能为空");
		}else if(pwd.isEmpty()){
			ShowToast.Showtoasts(this, "密码不能为空");
		}else if(code.isEmpty()){
			ShowToast.Showtoasts(this, "短信验证码不能为空");
		}else{
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 每个值都编码, 密码里的 & = + % 才不会改变参数
					String input = "&mobile=" + URLEncoder.encode(mobile)
							+ "&cflag=YOUR_CFLAG&password="
							+ URLEncoder.encode(pwd) + "&code=" + URLEncoder.encode(code);
					String json = request.postParamDes(RegUrl, input);
					if(json!= null){
						try {
							JSONObject object = new JSONObject(json);
							message = object.optString("message");
							status = object.optString("status");
							JSONObject	data = object.optJSONObject("data");
							if(data!=null){
								// uid changes only when the reply has a data object; otherwise it
								// keeps its earlier value.
								uid = data.optString("shakeuid");
							}
							// "ok" gives what 1; a JSON error or a null reply gives what 4 with a
							// fixed failure text.
							if (status != null && status.equals("ok")) {
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 3;
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}
					}else{
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	
	/**
	 * what 0, 2 and 3 show the server's message; 1 finishes the registration; 4 shows a fixed
	 * failure text.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ShowToast.Showtoasts(context, message);
				break;
			case 1:
				// Starts the upload thread, then saves to preferences, shows the toast and leaves
				// through toYaokan.
				commitServer();
				intoSP();
				ShowToast.Showtoasts(context, uid + ":" + message);
				toYaokan();
				break;
			case 2:
				ShowToast.Showtoasts(context, message);
				break;
			case 3:
				ShowToast.Showtoasts(context, message);
				break;
			case 4:
				ShowToast.Showtoasts(context, "注册失败，请检查服务器！");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
		
	}
