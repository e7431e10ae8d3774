/*
 * Registration screen: the submit button shows a progress dialog, validates the account, both
 * password fields and the email on the UI thread, and, if every check passes, copies the values
 * into static fields of EnrollAccService and calls its startThread. The outcome comes back through
 * refresh. On code "1" it stores the server address, account and password in the
 * JWZT_Configuration preferences and closes the screen. Other codes cancel the dialog and show a
 * message. pd is created in checkingPro and cancelled by proving and refresh, so both rely on a
 * submit having happened first.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.IWeiboActivity;
import com.garvavia.any.phone.data.bean.TaskInfo;
import com.garvavia.any.phone.data.service.EnrollAccService;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面
 */
public class EnrollAccActivity extends Activity implements IWeiboActivity,
		View.OnClickListener {
	/**
	 * Preferences file used at both ends: checkingPro reads mobileServerIpAddress from it, and
	 * refresh writes that key back together with user_name and password.
	 */
	public static final String PREFERENCES_NAME = "JWZT_Configuration";
	public static final int UI_ENROLLACC_STATUS = 1;

	private EditText accountId;
	private EditText passWordEdi;
	private EditText passWordEdiT;
	private EditText emailBox;

	private ImageView backImg;
	private ImageView submitBut;
	private InputMethodManager imm;
	public ProgressDialog pd;
	/**
	 * Server address read in checkingPro and kept so that refresh saves the same value after a
	 * successful registration.
	 */
	private String address;

	/**
	 * Result of the last proving call. It is reset to true at the start of each call and set false
	 * by any failed check.
	 */
	private boolean state = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enrollacc);
		findView();

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Hides the soft keyboard on a finger press. Activity.onTouchEvent only receives touches that
	 * no view consumed, so taps on empty space close the keyboard while taps on fields do not.
	 */
	public boolean onTouchEvent(android.view.MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			System.out.println("down");

			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
		return super.onTouchEvent(event);
	}

	
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void findView() {
		accountId = (EditText) findViewById(R.id.bankAcc); // 注册帐号
		passWordEdi = (EditText) findViewById(R.id.passW); // 第一次输入密码
		passWordEdiT = (EditText) findViewById(R.id.passWr); // 第二次输入密码
		emailBox = (EditText) findViewById(R.id.mailBox); // 邮箱

		backImg = (ImageView) findViewById(R.id.backRing); // 返回
		submitBut = (ImageView) findViewById(R.id.submit); // 提交按钮
		backImg.setOnClickListener(this);
		submitBut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backRing:
			finish();
			break;

		case R.id.submit:
			checkingPro(); // 注册
			break;

		default:
			break;
		}

	}

	/**
	 * Order matters: the progress dialog is shown first because proving cancels pd on every failed
	 * check. The address falls back to "" when the preference was never saved.
	 */
	private void checkingPro() {
		LoginThread lThread = new LoginThread();
		// run() is called directly, not on a new Thread, so the dialog is built and shown
		// synchronously on the UI thread before validation.
		lThread.run();

		String accNumber = accountId.getText().toString();
		String passWord = passWordEdi.getText().toString();
		String passWordStr = passWordEdiT.getText().toString();
		String email = emailBox.getText().toString();
		address = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).getString(
				"mobileServerIpAddress", "");

		boolean sta = proving(accNumber, passWord, passWordStr, email);

		// The service inputs are set before startThread so that the worker sees this submit's
		// values. The activity is added to allActivity before the thread starts.
		if (sta == true) {
			EnrollAccService.allActivity.add(this);
			EnrollAccService.username = accNumber;
			EnrollAccService.password = passWord;
			EnrollAccService.emailStr = email;
			EnrollAccService.serverAddress = address;

			EnrollAccService.startThread();

		}

	}

	public class LoginThread implements Runnable {

		@Override
		public void run() {
			pd = new ProgressDialog(EnrollAccActivity.this);
			pd.setMessage("正在注册...");
			pd.show();
		}

	}


	/**
	 * All three checks always run, so several failures show several dialogs in turn, and each
	 * failure cancels pd. Example: account "ab" (length 2) fails the 3–15 rule, matching passwords
	 * pass, and an empty email fails, giving two dialogs and a result of false.
	 */
	public boolean proving(String accNumber, String passWord,
			String passWordStr, String email) {
		state = true;
		if(accNumber =="" || "".equals(accNumber)){
			pd.cancel();
			showDialog("提示","账号不能为空!");
			state = false;
		} else {
			System.out.println(accNumber.length()+"-------");
			if(accNumber.length() < 3 || accNumber.length() > 15) {
				pd.cancel();
				showDialog("提示","账号只能由3到15个字符组成");
				state = false;
			}
		}
			
		// Passwords must be equal and non-empty; an empty pair gets the same mismatch message.
		if (!passWord.equals(passWordStr) || passWord == "" || "".equals(passWord)
				 || passWordStr == "" || "".equals(passWordStr)) {
			pd.cancel();
			showDialog("提示","两次输入密码不同!");
			state = false;
		}
	
		if(email != "" && !"".equals(email)){
			if(isEmail(email)){
				
			} else {
				pd.cancel();
				showDialog("提示","邮箱格式不正确!");
				state = false;
			}
		}else{
			pd.cancel();
			showDialog("提示","邮箱不能为空!");
			state = false;
		}
		
		return state;
	}
	
	public boolean isEmail(String email){
		String regex="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/**
	 * 弹出对话框
	 */
	public void showDialog(String title, String mess) {
		// Both buttons only dismiss the dialog; it is informational and nothing runs after it
		// closes.
		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(mess)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();
	}

	@Override
	public void refresh(Object... param) {
		// param[1] carries the result code, compared as text: "1" success, "3" connection failure,
		// "10" name taken, "11" email taken, anything else a generic failure. param must hold at
		// least two entries.
		String result = param[1] + ""; // =1成功,=3连接失败
		System.out.println("#登录认证返回的结果为：" + result);
		if ("1".equals(result)) {
			SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("mobileServerIpAddress", address);
			editor.putString("user_name", accountId.getText().toString());
			editor.putString("password", passWordEdi.getText().toString());

			// commit writes synchronously and returns whether the write succeeded. The result is
			// only logged, and finish runs either way.
			boolean committed = editor.commit(); // 开始生成XML
			System.out.println("XML 生成的结果为：" + committed);

			finish();

		} else if ("3".equals(result)) {
			pd.cancel();
			showDialog("提示","服务器连接失败,请检查您的网络.");
		} else if ("10".equals(result)) {
			pd.cancel();
			showDialog("提示","用户已经存在。换个用户名吧！");
		} else if ("11".equals(result)) {
			pd.cancel();
			showDialog("提示","邮箱已经使用啦。换个邮箱吧！");
		}else {
			System.out.println("redult" + result);
			pd.cancel();
			showDialog("提示","注册失败");
		}

	}

	/**
	 * Required by IWeiboActivity; this screen needs no task setup.
	 */
	@Override
	public void init(TaskInfo taskInfo) {
	
	}
}
